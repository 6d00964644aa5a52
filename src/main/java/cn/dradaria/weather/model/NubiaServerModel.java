/*
 * Holds one area's complete weather response as per-section models (observation, five-day
 * forecast, hourly, AQI, indices, alarms and past day), all parsed from a single
 * NubiaServerJsonBean. The static build parses the JSON string and fills each section through that
 * section's own build factory. The instance build then copies the sections into a WeatherModel and
 * links this object to it. The BaseModel hooks do nothing here, so this model reaches a
 * WeatherModel through build rather than through setToWeatherModel.
 */
package cn.dradaria.weather.model;

import android.text.TextUtils;

import cn.dradaria.weather.jsonbean.NubiaServerJsonBean;
import cn.dradaria.weather.utils.ZLog;

import com.google.gson.Gson;

public class NubiaServerModel extends BaseModel {
    private static final String TAG = "NubiaServerModel";

    // 实时天气
    private ObserveModel mObserve;

    // 未来5天天气
    private Forecast5dModel mForecast5d;

    // 逐小时天气预报
    private HourfcModel mHourfc;

    // AQI
    private AQIModel mAQI;

    // 生活指数
    private IndexModel mIndex;

    // 灾害预警
    private AlarmModel mAlarm;

    // 昨日天气
    private PastDayModel mPastDay;

    public ObserveModel getmObserve() {
        return mObserve;
    }

    public void setmObserve(ObserveModel mObserve) {
        this.mObserve = mObserve;
    }

    public Forecast5dModel getmForecast5d() {
        return mForecast5d;
    }

    public void setmForecast5d(Forecast5dModel mForecast5d) {
        this.mForecast5d = mForecast5d;
    }

    public HourfcModel getmHourfc() {
        return mHourfc;
    }

    public void setmHourfc(HourfcModel mHourfc) {
        this.mHourfc = mHourfc;
    }

    public AQIModel getmAQI() {
        return mAQI;
    }

    public void setmAQI(AQIModel mAQI) {
        this.mAQI = mAQI;
    }

    public IndexModel getmIndex() {
        return mIndex;
    }

    public void setmIndex(IndexModel mIndex) {
        this.mIndex = mIndex;
    }

    public AlarmModel getmAlarm() {
        return mAlarm;
    }

    public void setmAlarm(AlarmModel mAlarm) {
        this.mAlarm = mAlarm;
    }

    public PastDayModel getmPastDay() {
        return mPastDay;
    }

    public void setmPastDay(PastDayModel mPastDay) {
        this.mPastDay = mPastDay;
    }

    /**
     * Reuses the given WeatherModel or creates one, then overwrites every section with this
     * model's values, nulls included, and stamps both time and refresh time with the current
     * clock.
     */
    public WeatherModel build(WeatherModel weather) {
        WeatherModel mRet;
        if(weather == null) {
            mRet = new WeatherModel();
        }else {
            mRet = weather;
        }
        mRet.setmAlarm(this.getmAlarm());
        mRet.setmAQI(this.getmAQI());
        mRet.setmAreaID(this.getmAreaID());
        if (weather != null) {
            mRet.setmParentCityID(weather.getmParentCityID());
        }
        mRet.setmForecast5d(this.getmForecast5d());
        mRet.setmHourfc(this.getmHourfc());
        mRet.setmIndex(this.getmIndex());
        mRet.setmObserve(this.getmObserve());
        mRet.setmPastDay(this.getmPastDay());
        mRet.setmTime(System.currentTimeMillis());
        mRet.setmRefreshTime(System.currentTimeMillis());
        mRet.setmNubiaServerModel(this);
        return mRet;
    }

    /**
     * Returns null for empty input, and Gson syntax errors are not caught here, so they propagate.
     * A JSON null literal yields a model with only the area ID set and no sections.
     */
    public static NubiaServerModel build(String mAreaID, String NubiaServerStr) {

        NubiaServerJsonBean bean;
        NubiaServerModel model;
        if(TextUtils.isEmpty(NubiaServerStr)) {
            model = null;
        }else {
            Gson gson = new Gson();
            bean = gson.fromJson(NubiaServerStr, NubiaServerJsonBean.class);
            model = new NubiaServerModel();
            model.setmAreaID(mAreaID);
            if (bean != null) {
                bean.setmJsonStr(NubiaServerStr);
                model.setBean(bean);
                // Sections are filled in this order. If getData() is null or one build throws, no
                // model is returned.
                try {
                    model.setmObserve(ObserveModel.build(mAreaID, bean.getData().getObserve()));
                    model.setmForecast5d(Forecast5dModel.build(mAreaID, bean.getData().getForecast()));
                    model.setmAQI(AQIModel.build(mAreaID, bean.getData().getAir()));
                    model.setmIndex(IndexModel.build(mAreaID, bean.getData().getIndex()));
                    model.setmHourfc(HourfcModel.build(mAreaID, bean.getData().getHourfc()));
                    model.setmAlarm(AlarmModel.build(mAreaID, bean.getData().getAlarm()));
                } catch (Exception e) {
                    ZLog.e(TAG, "Convert NubiaServerJsonBean To NubiaServerModel Fail. ", e);
                    return null;
                }
                // Past weather is parsed separately, so a non-numeric value only leaves mPastDay
                // null instead of discarding the other sections; for example "-2.5" becomes -2.5f.
                try {
                    if (bean.getData().getPastweather() != null) {
                        model.setmPastDay(PastDayModel.build(mAreaID,
                                Float.parseFloat(bean.getData().getPastweather())));
                    }
                } catch (Exception e) {
                    ZLog.e(TAG, "Convert PastDayJsonBean  To PastDayModel Fail. ", e);
                }

            }
        }
        return model;
    }

    @Override
    public boolean equalsByPublishTimeAndID(Object object) {
        // Always false, so no two instances are ever treated as the same publication.
        return false;
    }

    /**
     * Does nothing; a WeatherModel is filled through build(WeatherModel) instead.
     */
    @Override
    public void setToWeatherModel(WeatherModel m) {

    }

    /**
     * Leaves mType untouched for this model.
     */
    @Override
    protected void setType() {

    }
}
