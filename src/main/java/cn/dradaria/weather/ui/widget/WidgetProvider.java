/*
 * Abstract AppWidgetProvider base for the weather widgets. onEnabled fetches data through the
 * subclass's getWeatherDate. onAppWidgetOptionsChanged saves each widget's on-screen rectangle
 * under "WID<id>" and colors the widget. onUpdate re-applies colors from those saved rectangles,
 * and onDeleted removes them. These three hand their work to AsyncTask, and so does onEnabled.
 * updateWeather copies the public fields of the WidgetDataCache singleton into RemoteViews, and
 * subclasses supply setWidgetColor.
 */
package cn.dradaria.weather.ui.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import cn.dradaria.weather.R;
import cn.dradaria.weather.utils.CalendarUtil;
import cn.dradaria.weather.utils.ParseUtil;
import cn.dradaria.weather.utils.PreferenceUtils;
import cn.dradaria.weather.utils.WeatherIconUtils;
import cn.dradaria.weather.utils.WeatherStateUtils;
import cn.dradaria.weather.utils.ZLog;

public abstract class WidgetProvider extends AppWidgetProvider {

    private static final String TAG = "WidgetProvider";
    protected static final String DESKCLOCK = "android.intent.action.NUBIA.TIMEMANAGER";
    protected static final String WEATHER_UPDATE = "android.intent.action.NUBIA.WEATHER.UPDATE";
    protected static final int MESSAGE_UPDATE_WEATHER = 0x14000001;
    protected static final int ALARM_CLOCK_TAB = 1;

    protected Context mContext = null;

    /**
     * Subclasses implement this. It runs on an AsyncTask background thread when the first widget
     * is enabled.
     */
    protected abstract void getWeatherDate(Context context);

    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager,
            final int[] appWidgetIds) {
        ZLog.i(TAG, "onUpdate");
        // Colors are restored in the background, and super.onUpdate runs right away without
        // waiting for them.
        new AsyncTask<Void, Void, Void>() {
            
            @Override
            protected Void doInBackground(Void... arg0) {
                reverseWithRecordedLocs(context,appWidgetIds);
                return null;
            }
        }.execute();
        super.onUpdate(context, appWidgetManager, appWidgetIds);

    }

    @Override
    public void onEnabled(final Context context) {
        ZLog.i(TAG, "onEnabled");
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {
                getWeatherDate(context);
                return null;
            }
        }.execute();
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        ZLog.i(TAG, "onDisabled");
        super.onDisabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        ZLog.i(TAG, "onDeleted");
        // Each deleted id's saved rectangle is removed so that stored entries do not outlive their
        // widgets.
        for(int appWidgetId:appWidgetIds){
            ZLog.i(TAG,"DELETE WID"+appWidgetId);
            PreferenceUtils.removePrefString(context,"WID"+appWidgetId);
        }
        super.onDeleted(context, appWidgetIds);
    }
    
    @Override
    public void onAppWidgetOptionsChanged(final Context context, AppWidgetManager appWidgetManager, final int appWidgetId, final Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        new AsyncTask<Void, Void, Void>() {
            
            @Override
            protected Void doInBackground(Void... arg0) {
                int[] point_left_top = null;
                int[] point_right_bottom = null;
                try {
                    // Options that lack these arrays give null, and then nothing is saved.
                    point_left_top = newOptions.getIntArray("point_left_top");
                    point_right_bottom = newOptions.getIntArray("point_right_bottom");
                } catch (Exception e) {
                    ZLog.e(TAG, "exception in getIntArray",e);
                }
                // A rectangle is saved only when both points exist and its width and height are
                // positive. It is stored as "x1 y1 x2 y2", for example "100 200 400 350". The
                // value is committed before coloring, so a later onUpdate can restore it.
                if (point_left_top != null && point_right_bottom != null && point_right_bottom[0] - point_left_top[0] > 0 && point_right_bottom[1] - point_left_top[1] > 0) {
                    PreferenceUtils.setPrefStringByCommit(context,"WID"+appWidgetId,point_left_top[0]+" "+point_left_top[1]+" "+ point_right_bottom[0] + " " + point_right_bottom[1]);
                    ZLog.i(TAG, "WID"+appWidgetId+" "+point_left_top[0]+" "+point_left_top[1]+" onAppWidgetOptionsChanged"+ point_right_bottom[0] + " " + point_right_bottom[1]);
                    setWidgetColor(context, point_left_top, point_right_bottom, appWidgetId); 
                } 
                return null;
           }
         }.execute();
    }

    /**
     * Called on a background thread with two [x, y] points: the left-top and the right-bottom
     * corner.
     */
    protected abstract void setWidgetColor(Context context , int[] pointLeftTop , int[] pointRightBottom , int appWidgetId);
    
    /**
     * Applies the widget color using the locations stored per widget id
     * as "left top right bottom".
     */
    protected void reverseWithRecordedLocs(Context context,int[] appWidgetIds){
        // Parses the stored "x1 y1 x2 y2" string for each widget id back into two points and
        // passes them to setWidgetColor.
        for(int appWidgetId:appWidgetIds){
            String tempLoc = PreferenceUtils.getPrefString(context,"WID"+appWidgetId,"");
            if(tempLoc == null || tempLoc.equals("")){
                ZLog.i(TAG,"setWidgetColor with empty locs for WID"+appWidgetId);
                // With no saved rectangle, two [0, 0] points are passed. This gives zero width and
                // height, and setWidgetColor decides what that means.
                setWidgetColor(context,new int[2],new int[2],appWidgetId);
            }else{
                // For example, "100 200 400 350" gives loc1 {100, 200} and loc2 {400, 350}. Fewer
                // than four tokens or a non-numeric token throws, and the catch leaves the points
                // null.
                String[] eles = tempLoc.split(" ");
                int[] loc1=null,loc2=null;
               try{
                     loc1 = new int[]{Integer.parseInt(eles[0]),Integer.parseInt(eles[1])};
                     loc2 = new int[]{Integer.parseInt(eles[2]),Integer.parseInt(eles[3])};
               }catch(Exception e){
                  ZLog.w(TAG,"parse widget locs failed : "+tempLoc);
               }
               // This applies the same positive-size rule as when saving, so a malformed record
               // leaves the widget's color untouched.
               if(loc1!=null&&loc2!=null&&loc2[0]-loc1[0]>0&&loc2[1]-loc1[1]>0){
                   setWidgetColor(context,loc1,loc2,appWidgetId);
               }else{
                   ZLog.w(TAG,"Invalid locs stored in tempLoc for WID"+appWidgetId);
               }
            }
        }
    }
    
    /**
     * Copies the current cache fields into remoteViews. The caller is responsible for pushing the
     * views to AppWidgetManager.
     */
    protected void updateWeather(Context context, RemoteViews remoteViews) {
        WidgetDataCache WeatherCache = WidgetDataCache.getInstance();
        String city = WeatherCache.mCity;
        String mEllipsis = context.getResources().getString(
                R.string.city_list_ellipsis);
        String weatherType=WeatherCache.mWeatherType;
        // A usable city is non-null, non-empty, not "--" and not the location-error string. Any
        // other city falls through to the no-data layout.
        if (null != city && !city.equals("--") && !city.isEmpty() && !city.equals(context.getString(R.string.ui_error_location_string))) {
            // A missing type, or one equal to the no-information string, returns without touching
            // any view.
            if (weatherType==null || weatherType.isEmpty()||weatherType.equals(context.getResources().getString(
                    R.string.ui_error_no_information_string))){
                return;
            }
            if (weatherType.equals("--")) {
                remoteViews.setViewVisibility(R.id.current_type, View.GONE);
            }
            int city_len=city.length();
            // Converts the numeric type code back to its display text through WeatherStateUtils.
            String _weatherType=WeatherStateUtils.getWeatherState(ParseUtil.parseInt(WeatherCache.mWeatherType));
            int t_len=_weatherType.length();
            // city name and weather type share a line of at most 7 characters
            if (city_len==7){
                remoteViews.setViewVisibility(R.id.current_type, View.GONE);
            }else if(city_len>7){
                city=city.substring(0,7)+ mEllipsis;
                remoteViews.setViewVisibility(R.id.current_type, View.GONE);
            }else if (!weatherType.equals("--")) {
                // For example, a 4-character city with a 5-character type makes 9, which is over
                // 7, so the type keeps 3 characters plus the ellipsis. A 9-character city is cut
                // to 7 characters plus the ellipsis, and the type is hidden.
                if((city_len+t_len)>7){
                    _weatherType=_weatherType.substring(0,7-city_len)+ mEllipsis;
                }
                remoteViews.setViewVisibility(R.id.current_type, View.VISIBLE);
                remoteViews.setTextViewText(R.id.current_type, _weatherType);
            }
            remoteViews.setTextViewText(R.id.city, city);
            String temp = WeatherCache.mCurrentTemp;
            // The placeholder turns into an empty string, and the branch below then hides both the
            // temperature and the type.
            if (temp.equals("--")) {
                temp = "";
            }
            String degree = context.getResources().getString(R.string.centigrade);
            remoteViews.setTextViewText(R.id.current_temp, temp+degree);
            if (!TextUtils.isEmpty(temp)){
                remoteViews.setViewVisibility(R.id.current_temp, View.VISIBLE);
            }else{
                remoteViews.setViewVisibility(R.id.current_type, View.GONE);
                remoteViews.setViewVisibility(R.id.current_temp, View.GONE);
            }
            if (WeatherCache.mWeatherType.equals("--")) {
                // Code -1 is passed when the type is the "--" placeholder.
                remoteViews.setImageViewResource(R.id.weather_img, WeatherIconUtils.getWeatherIcon(-1, CalendarUtil.isTimeNightByTimezone(WeatherCache.mGmtOffset)));
            } else {
                remoteViews.setImageViewResource(R.id.weather_img, WeatherIconUtils.getWeatherIcon(ParseUtil.parseInt(WidgetDataCache.getInstance().mWeatherType),CalendarUtil.isTimeNightByTimezone(WeatherCache.mGmtOffset)));
            }
        } else {
                remoteViews.setTextViewText(R.id.city, context.getString(R.string.no_data_txt));
                //hide the weather type
                remoteViews.setViewVisibility(R.id.current_type, View.GONE);
                remoteViews.setImageViewResource(R.id.weather_img, WeatherIconUtils.getWeatherIcon(-1, CalendarUtil.isTimeNightByTimezone(WeatherCache.mGmtOffset)));
                remoteViews.setViewVisibility(R.id.current_temp, View.GONE);
        }

    }

    /**
     * Returns true only when the named class can be loaded. A null or empty name gives false
     * without a lookup.
     */
    protected boolean isFontClassExisted(String type) {
        boolean result = false;
        if (!TextUtils.isEmpty(type)) {
            try {
                Class.forName(type);
                result = true;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
