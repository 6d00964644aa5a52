/*
 * Keeps one shared, process-wide set of display values for the home-screen weather widgets: the
 * current temperature, the weather type code, high/low, wind, alarm, day/night values and a
 * six-slot forecast taken every two hours. initWeatherDataSync picks the source. When DataCenter
 * is not initialised and the caller is off the main thread, it restores only the type and
 * temperature from the "widget_Cache_Info" preference. When DataCenter is not prepared, it reads
 * the first ordered city from DBHelper. Otherwise it reloads from the first DataCenter model once
 * the time|city tag or the hour has changed, then broadcasts an update. initWeatherData resets
 * every field to placeholders before filling it, and calls setHours for the forecast arrays. Two
 * static helpers return a gray value of the wallpaper through methods looked up by reflection.
 */
package cn.dradaria.weather.ui.widget;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.dradaria.weather.app.WeatherApplication;
import cn.dradaria.weather.data.CityOrderCenter;
import cn.dradaria.weather.data.DataCenter;
import cn.dradaria.weather.model.WeatherModel;
import cn.dradaria.weather.persistent.DBHelper;
import cn.dradaria.weather.persistent.IPersistenter;
import cn.dradaria.weather.persistent.QueryCallback;
import cn.dradaria.weather.persistent.WeatherStore;
import cn.dradaria.weather.utils.CalendarUtil;
import cn.dradaria.weather.utils.PreferenceUtils;
import cn.dradaria.weather.utils.TimeUtils;
import cn.dradaria.weather.utils.WeatherIconUtils;
import cn.dradaria.weather.utils.WeatherUtils;
import cn.dradaria.weather.utils.ZLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WidgetDataCache {

    public static final String TAG = "WidgetDataCache";
    /**
     * Created lazily by getInstance. Because the constructor runs initWeatherDataSync, the first
     * getInstance call does preference and data reads on the calling thread.
     */
    private static WidgetDataCache mInstance;
    public static final String ACTION_WIDGET = "android.intent.action.WIDGET";
    public static final int GRAY_MID_VALUE = 190;


    /**
     * These fields are public and are read directly by WidgetProvider.updateWeather. "--" and
     * "--/--" mark missing values. mWeatherType holds a numeric type code as text, which
     * updateWeather turns back into a number with ParseUtil.parseInt.
     */
    public String     mWeatherType;
    public String     mCity;
    public String     mHightLowTemp;
    public String     mCurrentTemp;
    public String     mWindForce;
    public String     mWindDirectionType;
    public String     mAlarmType;
    public String     mAlarmLevel;
    public String    mAlarmTime;
    public String mDayType;
    public String mNightType;
    public String mDayTemp;
    public String mNightTemp;
    /**
     * These three arrays have six slots each and are filled together by setHours. A slot whose
     * hour has no temperature or type stays null in mTempArray and 0 in mHourWeatherIcon, while
     * mSixDates still holds its date.
     */
    public Integer []  mTempArray;    
    public Date[] mSixDates;
    public int[] mHourWeatherIcon;
    /**
     * Copied from the model and passed to CalendarUtil.isTimeNightByTimezone to choose day or
     * night icons. It is null whenever no up-to-date model has been applied.
     */
    public String mGmtOffset;
    
    /**
     * Holds the "time|city" tag of the last full reload, mirrored in the "widget_Cache_Time"
     * preference so it survives a process restart. An empty value means the preference has not
     * been read yet.
     */
    private String mLastTAG;

    /**
     * The placeholders set here are the same ones initWeatherData uses for a null model, so
     * widgets show dashes until real data arrive.
     */
    private WidgetDataCache() {
        mWeatherType = "--";
        mCity = "--";
        mHightLowTemp = "--/--";
        mCurrentTemp = "--";
        mWindForce = "--/--";
        mWindDirectionType = "--/--";
        mAlarmType = "--";
        mAlarmLevel = "--";
        mAlarmTime = "--";
        mDayType = "";
        mNightType = "";
        mDayTemp = "";
        mNightTemp = "";
        mTempArray = null;
        mSixDates = null;
        mHourWeatherIcon = null;
        mGmtOffset = null;

        mLastTAG = "";
        initWeatherDataSync(WeatherApplication.getInstance().getContext());
    }

    /**
     * Synchronized so that concurrent first calls still construct only one instance.
     */
    public static synchronized WidgetDataCache getInstance() {
        if (mInstance == null) {
            mInstance = new WidgetDataCache();
        }
        return mInstance;
    }

    /*
     * Refreshes the cached widget data. Off the main thread and before the
     * DataCenter is initialised, the last cached "type;temp" pair is used.
     * When the DataCenter is not prepared yet, the data is read from the db.
     * Otherwise the data is reloaded and an update broadcast is sent whenever
     * the weather tag changed or the last refresh was in another hour.
     */
    public boolean initWeatherDataSync(Context context) {
        // ret stays true except when the database path finds no city. The early off-main-thread
        // path returns false on its own.
        boolean ret = true;
        // Written by setCache as "type;temp". It is read here both for the fallback and to tell
        // whether any cache exists yet.
        String settingCache = PreferenceUtils.getPrefString(context,
                "widget_Cache_Info", null);
        // This fallback restores only two fields. For example, "3;18" sets mWeatherType to "3" and
        // mCurrentTemp to "18". A value without exactly one ';' is ignored, and the fields keep
        // their placeholders.
        if ((!DataCenter.isInited()) && Looper.myLooper() != Looper.getMainLooper()) {
            ZLog.i(TAG, "use last cache:" + settingCache);
            if (settingCache != null) {
                String[] cache_info = settingCache.split(";");
                if (cache_info != null && cache_info.length == 2) {
                    mWeatherType = cache_info[0];
                    mCurrentTemp = cache_info[1];
                }
            }
            return false;
        }
        // Index 0 is the first city. Its model is fetched before the prepare check, but only the
        // prepared branch uses it.
        WeatherModel model = DataCenter.getInstance(context).getWeather(0);
        String tag = "";
        if (!DataCenter.getInstance(context).ismIsPrepare()) {
            ret = initWeatherDataFromDB(context);
            if (!ret) {
                ZLog.i(TAG, "Datacenter not ready, check db");
            }
        } else {
            if (model != null) {
                // For example, a model time of "1200" and a city of "X" give the tag "1200|X". A
                // null model leaves the tag empty.
                tag = tag + model.getmTime() + "|" + model.getmCityName();
            } else {
                ZLog.d(TAG, "initWeatherDataSync: MODEL IS NULL");
            }
            // The persisted tag is loaded only while the in-memory copy is empty, so normally once
            // per process.
            if (TextUtils.isEmpty(mLastTAG) || mLastTAG.equals("")) {
                mLastTAG = PreferenceUtils.getPrefString(context,
                        "widget_Cache_Time", "");
            }
            Calendar mCal = Calendar.getInstance();
            Date dataDate = new Date(); // current time
            // When no init time has been stored yet, the default is now, so the first comparison
            // counts as the same hour.
            long lastTime = PreferenceUtils.getPrefLong(context,"widget_cache_init_time_long", System.currentTimeMillis());
            Date preDataDate = new Date(lastTime);
            // A reload is skipped only when the tag is unchanged and the last init fell in the
            // same hour. For example, with the last init at 10:05, a call at 10:50 reuses the
            // data, while a call at 11:01 reloads and broadcasts. Inside the skip branch, a
            // temperature still at "--", as after the constructor's placeholders, forces a quiet
            // reload without a broadcast.
            if (mLastTAG.equals(tag) && TimeUtils.isSameHour(preDataDate, dataDate)) {
                if (mCurrentTemp != null && mCurrentTemp.equals("--")
                        && model != null) {
                        initWeatherData(context, model);
                        setCache(context);
                } else if (settingCache == null){
                    setCache(context);
                }
            } else {
                ZLog.i(TAG, "initWeatherData: tag " + tag + " mLastTAG"
                        + mLastTAG);
                // initWeatherData stamps a new init time, which is what lets the next call in this
                // hour take the skip branch.
                initWeatherData(context, model);
                setCache(context);
                // The tag is persisted so that the comparison above still holds after a process
                // restart.
                PreferenceUtils.setPrefString(context,
                        "widget_Cache_Time", tag);
                mLastTAG = tag;
                // This is the same action string that WidgetProvider declares as WEATHER_UPDATE.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.NUBIA.WEATHER.UPDATE");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.sendBroadcast(intent);
            }
        }
        return ret;
    }
    
    /**
     * It uses the same instance lock as initWeatherData, so it cannot pair a type and a
     * temperature from two different updates.
     */
    private synchronized void setCache(Context context) {
        String settingCache = mWeatherType + ";" + mCurrentTemp;
        if (settingCache != null && context != null) {
            ZLog.i(TAG, "set cache:" + settingCache);
            PreferenceUtils.setPrefString(context,
                    "widget_Cache_Info", settingCache);
        }
    }
    
    /**
     * Looks up the first ordered city and queries WeatherStore. The callback fills the fields from
     * the first model and then notifies the listener. If there is no city or the area id is empty,
     * the listener is never called. An empty result list still calls the listener, with the fields
     * unchanged.
     */
    public void initWeatherDataAsync(final Context context, final onDataQueryComplete listener) {

        List<CityOrderCenter.CityOrderUnit> list = CityOrderCenter.getInstance(context).getCitysOrder();
        String areaid = null;
        if (!list.isEmpty()) {
            areaid = list.get(0).getmAreaID();
        }

        if (areaid != null && !areaid.isEmpty()) {
            final IPersistenter mStore = WeatherStore.getInstance(context);
            mStore.getWeatherInfoByIDV2(areaid,new QueryCallback() {
                @Override
                public void onQueryWeatherByIDComplete(List<WeatherModel> models) {
                    if (!models.isEmpty()) {
                        WeatherModel model = models.get(0);
                        initWeatherData(context, model);
                    }
                    
                    listener.onDataQueryComplete(context);
                    
                }
            });
        }

    }

  
    /**
     * Reads the first city's model synchronously through DBHelper. It returns true once an area id
     * exists, even when the model is null; in that case initWeatherData resets every field to
     * placeholders.
     */
    public boolean initWeatherDataFromDB(Context context) {
        List<CityOrderCenter.CityOrderUnit> list = CityOrderCenter.getInstance(context).getCitysOrder();
        String areaid = null;
        boolean ret = false;
        if (!list.isEmpty()) {
            areaid = list.get(0).getmAreaID();
        }

        if (areaid != null && !areaid.isEmpty()) {
            final IPersistenter mStore = WeatherStore.getInstance(context);
            final WeatherModel model = DBHelper.getWeatherModelByID(areaid,context);
            ZLog.i(TAG, "getWeatherInfoByID from db areaid = " + areaid);
            initWeatherData(context, model);
            ret = true;
        }
        return ret;
    }

    /**
     * Stamps "widget_cache_init_time_long", resets all fields and then fills them from the model's
     * values for the current hour. When TimeUtils.isDataUpToDate rejects the model, only mCity is
     * kept and everything else stays a placeholder. Callers do not need to hold any lock, because
     * this method is synchronized on the instance.
     */
    public synchronized void initWeatherData(final Context context, WeatherModel model) {
        Calendar mCal = Calendar.getInstance();
        int currentHour = mCal.get(Calendar.HOUR_OF_DAY);
        // keep the commit off the main thread
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread the stamp is written later by the task, so a read made right
            // after this call can still see the previous time.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... arg0) {
                    PreferenceUtils.setSettingLongByCommit(context,"widget_cache_init_time_long",System.currentTimeMillis());
                    return null;
                }
            }.execute();
        }else{
            PreferenceUtils.setSettingLongByCommit(context,"widget_cache_init_time_long",System.currentTimeMillis());
        }
        if (model != null) {
            mCity = model.getmCityName();
            if (mCity == null) {
                mCity = "--";
            }
            Date dataDate = new Date();
            // The time is truncated to the top of the hour, so 14:37:12 becomes 14:00:00, and the
            // lookup matches an hourly forecast entry.
            dataDate.setMinutes(0);
            dataDate.setSeconds(0);
            WeatherUtils.HourTempAndWeather hourTempAndWeather = WeatherUtils.getHourTempAndWeather(dataDate, model);
            // Fields are cleared before filling so that values from a previous city or model do
            // not linger when this hour's entry lacks them.
            mCurrentTemp = "--";
            mWeatherType = "--";
            mHightLowTemp = "--/--";
            mWindForce = "--/--";
            mWindDirectionType = "--/--";
            mAlarmType = "--";
            mAlarmLevel = "--";
            mAlarmTime = "--";

            mDayType = "";
            mNightType = "";
            mDayTemp = "";
            mNightTemp = "";
            mTempArray = null;
            mSixDates = null;
            mHourWeatherIcon = null;
            
            mGmtOffset = null;
           
            if (TimeUtils.isDataUpToDate(model)) {
                
                if (hourTempAndWeather.getmTemp() != null) {
                    mCurrentTemp = String.valueOf(hourTempAndWeather.getmTemp());
                }
                if (hourTempAndWeather.getmType() != null) {
                    mWeatherType = String.valueOf(hourTempAndWeather.getmType());
                }
                if (hourTempAndWeather.getmHightLowTemp() != null) {
                    mHightLowTemp = hourTempAndWeather.getmHightLowTemp();
                }
                if (hourTempAndWeather.getmWindForce() != null) {
                    mWindForce = hourTempAndWeather.getmWindForce();
                }
                if (hourTempAndWeather.getmWindDirectionType() != null) {
                    mWindDirectionType = hourTempAndWeather.getmWindDirectionType();
                }
                if (hourTempAndWeather.getmAlarmType() != null) {
                    mAlarmType = hourTempAndWeather.getmAlarmType();
                }
                if (hourTempAndWeather.getmAlarmTime() != null) {
                    mAlarmTime = hourTempAndWeather.getmAlarmTime();
                }
                if (hourTempAndWeather.getmAlarmLevel() != null) {
                    mAlarmLevel = hourTempAndWeather.getmAlarmLevel();
                }

                if (hourTempAndWeather.getmDayType() != null) {
                    mDayType = hourTempAndWeather.getmDayType();
                }
                if (hourTempAndWeather.getmNightType() != null) {
                    mNightType = hourTempAndWeather.getmNightType();
                }
                if (hourTempAndWeather.getmDayTemp() != null) {
                    mDayTemp = hourTempAndWeather.getmDayTemp();
                }
                if (hourTempAndWeather.getmNightTemp() != null) {
                    mNightTemp = hourTempAndWeather.getmNightTemp();
                }
                // This must be set before setHours, which reads mGmtOffset to decide whether each
                // slot is at night.
                mGmtOffset = model.getGmtOffSet();
                setHours(model);
            }
        } else {
            // With a null model, every field returns to the constructor's placeholders.
            mDayType = "";
            mNightType = "";
            mDayTemp = "";
            mNightTemp = "";
            mWeatherType = "--";
            mCity = "--";
            mHightLowTemp = "--/--";
            mCurrentTemp = "--";
            mCurrentTemp = "--";
            mWeatherType = "--";

            mWindForce = "--/--";
            mWindDirectionType = "--/--";
            mAlarmType = "--";
            mAlarmLevel = "--";
            mAlarmTime = "--";
            mTempArray = null;
            mSixDates = null;
            mHourWeatherIcon = null;
            mGmtOffset = null;
        }
    }

    /**
     * Called by initWeatherDataAsync after its query finishes, whether or not a model was found.
     */
    public interface onDataQueryComplete {
        public void onDataQueryComplete(Context context);
    }

    /**
     * Both methods are found by reflection. Any failure, such as a missing method or class, a
     * WallpaperManager that cannot load, or a failed invoke, is caught and yields 0, so 0 also
     * means no result.
     */
    public static int getWallColor(Context context) {
        Integer color = null;
        try {
            // 壁纸管理器
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
            // 取得高斯模糊后的壁纸图片
            Method getBlurWallPagerMethod = WallpaperManager.class.getMethod("clipBlurWallpaper", Context.class,
                    Rect.class, int.class);

            // The clip rectangle covers the whole display in pixels.
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            Rect rect = new Rect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
            Bitmap bitmap = (Bitmap) getBlurWallPagerMethod.invoke(wallpaperManager, context, rect, 90);

            // 取得底色
            Class<?> bitmapGrayUtilClass = Class.forName("nubia.util.BitmapGrayUtil");
            Method getGrayMethod = bitmapGrayUtilClass.getMethod("getGray", Bitmap.class, int.class);
            // getGray is called as a static method. A null result is turned into 0 at the return.
            color = (Integer) getGrayMethod.invoke(bitmapGrayUtilClass, bitmap, 1);
        } catch (Exception | LinkageError e) {
            e.printStackTrace();
        }
        return color == null ? 0 : color.intValue();
    }
    
    /**
     * Crops the current wallpaper bitmap to the rectangle between two [x, y] points and returns
     * the gray value of the crop. For example, (100, 200) and (400, 350) give a 300×150 crop
     * starting at (100, 200). A null point or a non-positive width or height returns 0. A
     * non-bitmap drawable or a crop outside the bitmap throws an Exception, which is caught and
     * also yields 0. Unlike getWallColor, LinkageError is not caught here.
     */
    public static int getWallColorWithCoordinates(Context context,int[] ponitLeftTopPonit,int[] pointBottomPoint) {
        Integer color = null;
        try {
            // 壁纸管理器
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
            Bitmap bitmap = ((BitmapDrawable)wallpaperManager.getDrawable()).getBitmap();
            
            if(ponitLeftTopPonit == null || pointBottomPoint == null){
            	return 0;
            }
            
            int w = pointBottomPoint[0] - ponitLeftTopPonit[0];
            int h= pointBottomPoint[1] - ponitLeftTopPonit[1];
            
            if(w > 0 && h > 0){
            	Bitmap wallpaper2 = Bitmap.createBitmap(bitmap, ponitLeftTopPonit[0], ponitLeftTopPonit[1], w, h);
            	// 取得底色
            	Class<?> bitmapGrayUtilClass = Class.forName("nubia.util.BitmapGrayUtil");
            	Method getGrayMethod = bitmapGrayUtilClass.getMethod("getGray", Bitmap.class, int.class);
                color = (Integer) getGrayMethod.invoke(bitmapGrayUtilClass, wallpaper2, 1);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color == null ? 0 : color.intValue();
    }
    
    /**
     * Needs both the hourly forecast and the observation, and otherwise returns early; the arrays
     * then keep the nulls that initWeatherData set.
     */
    public void setHours(WeatherModel model){
        if(null == model.getmHourfc() || null == model.getmHourfc().getmHours() || null == model.getmObserve()){
            return;
        }
        
        final int display_hour_count = 6;
        List<WeatherUtils.HourTempAndWeather> hourTempAndWeathers = new ArrayList<WeatherUtils.HourTempAndWeather>(display_hour_count);
        Date[] six_dates = new Date[display_hour_count];
        
        long current_time = System.currentTimeMillis();
        Date currentTime = new Date(current_time);
        currentTime.setMinutes(0);
        currentTime.setSeconds(0);
        // one entry every two hours
        for( int i = 0; i< six_dates.length; ++i){
            // This is int arithmetic. The largest offset is 3,600,000 × 5 × 2 = 36,000,000, which
            // fits in an int.
            six_dates[i] = new Date(current_time +(60 * 60 * 1000*i*2));
            six_dates[i].setMinutes(0);
            six_dates[i].setSeconds(0);
            WeatherUtils.HourTempAndWeather hourTempAndWeather = WeatherUtils.getHourTempAndWeather(six_dates[i],model);
            
            hourTempAndWeathers.add(hourTempAndWeather);
        }
        int[] hourWeatherIcon = new int[display_hour_count];
        Integer [] temp_array = new Integer[display_hour_count];
        for( int i = 0; i< hourTempAndWeathers.size(); ++i){
            
            if(null != hourTempAndWeathers.get(i).getmTemp() && null != hourTempAndWeathers.get(i).getmType()){
                int type = hourTempAndWeathers.get(i).getmType();
                Date date = hourTempAndWeathers.get(i).getmDate();
                // The icon depends on the weather type and on whether the entry's own date is
                // night in the mGmtOffset zone.
                int weatherIcon = WeatherIconUtils.getWeatherPressIcon(type, CalendarUtil.isTimeNightByTimezone(date,mGmtOffset));
                hourWeatherIcon[i] = weatherIcon;
                temp_array[i] = hourTempAndWeathers.get(i).getmTemp(); 
            }
        }
        // The arrays are assigned only after they are complete, so readers never see a partly
        // filled set.
        mHourWeatherIcon = hourWeatherIcon;
        mTempArray = temp_array;
        mSixDates = six_dates;
    }
}
