/*
 * Turns a multi-day forecast JSON payload into a model of per-day entries plus a publish time,
 * with two independent parse paths: build for payloads deserialized into Forecast5dJsonBean, and
 * buildForHuaFeng for DailyForecastJsonBean. Each public entry takes the raw JSON string,
 * deserializes it with Gson, stores the string on the bean, then hands the bean to an overload
 * that converts every day through the matching Forecast1dModel factory. In both paths a single
 * rejected day makes the whole model null. Only the build path fills city information, from the
 * bean's C part; a finished model attaches itself to a WeatherModel through setToWeatherModel.
 */
package cn.dradaria.weather.model;

import android.text.TextUtils;

import cn.dradaria.weather.data.DataCenter;
import cn.dradaria.weather.jsonbean.CityJsonBean;
import cn.dradaria.weather.jsonbean.Forecast5dJsonBean;
import cn.dradaria.weather.jsonbean.ForecastJsonBean;
import cn.dradaria.weather.jsonbean.huafeng.DailyForecastJsonBean;
import cn.dradaria.weather.utils.CommonUtil;
import cn.dradaria.weather.utils.IconCodeUtils;
import cn.dradaria.weather.utils.TimeUtils;
import cn.dradaria.weather.utils.ZLog;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 多天预报信息模型
 * 
 */
public class Forecast5dModel extends BaseModel {

    private static final long   serialVersionUID = 1L;
    private static final String TAG              = "Forecast5dModel";

    /**
     * Read-only holder for city metadata with no setters, so its fields are filled only by build
     * from a CityJsonBean.
     */
    public static class CityInfoModel implements Serializable {
        /**
         * 地区ID
         */
        private String            mAreaId;
        /**
         * 英文地区名
         */
        private String            mAreaNameEN;
        /**
         * 中文地区名
         */
        private String            mAreaNameCN;

        /**
         * 英文城市名
         */
        private String            mCityNameEN;

        /**
         * 中文城市名
         */
        private String            mCityNameCN;
        /**
         * 省份英文名称
         */
        private String            mProvinceEN;
        /**
         * 省份中文名称
         */
        private String            mProvinceCN;

        /**
         * 国家英文名称
         */
        private String            mCountryEN;
        /**
         * 国家中文名称
         */
        private String            mCountryCN;
        /**
         * 城市级别
         */
        private int               mCityLevel;

        /**
         * 城市区号
         */
        private String            mAreaCode;

        /**
         * 地区邮编
         */
        private String            mPostCode;
        /**
         * 地区经度
         */
        private double            mLongitude;
        /**
         * 地区纬度
         */
        private double            mLatitude;
        /**
         * 扩展属性，此处表示地区海拔高度
         */
        private float             mElevation;

        /**
         * 地区所属雷达站编号
         */
        private String            mRadarStationNo;

        public String getmAreaId() {
            return mAreaId;
        }

        public String getmAreaNameEN() {
            return mAreaNameEN;
        }

        public String getmAreaNameCN() {
            return mAreaNameCN;
        }

        public String getmCityNameEN() {
            return mCityNameEN;
        }

        public String getmCityNameCN() {
            return mCityNameCN;
        }

        public String getmProvinceEN() {
            return mProvinceEN;
        }

        public String getmProvinceCN() {
            return mProvinceCN;
        }

        public String getmCountryEN() {
            return mCountryEN;
        }

        public String getmCountryCN() {
            return mCountryCN;
        }

        public int getmCityLevel() {
            return mCityLevel;
        }

        public String getmAreaCode() {
            return mAreaCode;
        }

        public String getmPostCode() {
            return mPostCode;
        }

        public double getmLongitude() {
            return mLongitude;
        }

        public double getmLatitude() {
            return mLatitude;
        }

        public float getmElevation() {
            return mElevation;
        }

        public String getmRadarStationNo() {
            return mRadarStationNo;
        }

        /**
         * Copies C1 to C15 positionally into the fields in declaration order, C1 into the area ID
         * through C15 into elevation. Any exception while reading, a null bean included, is logged
         * and the partly filled instance is still returned. The result is therefore never null,
         * and fields after the failing getter keep their defaults (null, 0 or 0.0).
         */
        public static CityInfoModel build(String areadID, CityJsonBean bean) {
            CityInfoModel result = new CityInfoModel();
            try {
                result.mAreaId = bean.getC1();
                result.mAreaNameEN = bean.getC2();
                result.mAreaNameCN = bean.getC3();
                result.mCityNameEN = bean.getC4();
                result.mCityNameCN = bean.getC5();
                result.mProvinceEN = bean.getC6();
                result.mProvinceCN = bean.getC7();
                result.mCountryEN = bean.getC8();
                result.mCountryCN = bean.getC9();
                result.mCityLevel = bean.getC10();
                result.mAreaCode = bean.getC11();
                result.mPostCode = bean.getC12();
                result.mLongitude = bean.getC13();
                result.mLatitude = bean.getC14();
                result.mElevation = bean.getC15();
            } catch (Exception e) {
                ZLog.e(TAG, "Convert CityJsonBean  To CityInfoModel Fail. ", e);
            }
            return result;
        }

    }

    /**
     * One forecast day split into daytime and night halves. Temperatures are boxed Float so that a
     * missing value stays null rather than reading as 0.
     */
    public static class Forecast1dModel implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * 白天天气现象
         */
        private String            mDaytimeWeather;
        /**
         * 夜间天气现象
         */
        private String            mNightWeather;
        /**
         * 白天温度
         */
        private Float             mDaytimeTemperature;
        /**
         * 夜间温度
         */
        private Float             mNightTemperature;
        /**
         * 白天风向
         */
        private String            mDaytimeWindDirection;
        /**
         * 夜间风向
         */
        private String            mNightWindDirection;
        /**
         * 白天风力
         */
        private String            mDaytimeWindPower;
        /**
         * 夜间风力
         */
        private String            mNightWindPower;
        
        /**
         * 该天日出时间
         */
        private Date           mSunriseTime;

        /**
         * 该天日落时间
         */
        private Date           mSunsetTime;
        
        /**
         * 该天详细预报链接
         */
        private String            mLink;
        public String getmLink() {
            return mLink;
        }

        public void setmLink(String mLink) {
            this.mLink = mLink;
        }

        public String getmDaytimeWeather() {
            return mDaytimeWeather;
        }

        public String getmNightWeather() {
            return mNightWeather;
        }

        public Float getmDaytimeTemperature() {
            return mDaytimeTemperature;
        }

        public Float getmNightTemperature() {
            return mNightTemperature;
        }

        public String getmDaytimeWindDirection() {
            return mDaytimeWindDirection;
        }

        public String getmNightWindDirection() {
            return mNightWindDirection;
        }

        public String getmDaytimeWindPower() {
            return mDaytimeWindPower;
        }

        public String getmNightWindPower() {
            return mNightWindPower;
        }
        
        /**
         * @return the mSunriseTime
         */
        public Date getmSunriseTime() {
            return mSunriseTime;
        }
        
        /**
         * @return the mSunsetTime
         */
        public Date getmSunsetTime() {
            return mSunsetTime;
        }

        /**
         * Converts one daily entry of the DailyForecastJsonBean payload. It returns null when the
         * entry is null or has no Night section, while a missing Day section is tolerated and
         * leaves the daytime fields null.
         */
        public static Forecast1dModel buildForHuaFeng (String areadID, DailyForecastJsonBean.DailyForecasts dailyForecast) {
            Forecast1dModel result = new Forecast1dModel();
            
            if (dailyForecast != null) {
                if (dailyForecast.Day != null) {
                    // LocalSource takes precedence; only without it is the code derived from the
                    // Icon string through IconCodeUtils.getWeatherCode and stored as text.
                    if(dailyForecast.Day.LocalSource != null)
                        result.mDaytimeWeather = dailyForecast.Day.LocalSource.WeatherCode;
                    else if (dailyForecast.Day.Icon != null) {
                        String dayIcon = dailyForecast.Day.Icon;
                        result.mDaytimeWeather = String.valueOf(IconCodeUtils.getWeatherCode(dayIcon));
                    } 
                }
                // Night is mandatory: without it the day is rejected, unlike Day, which is
                // optional.
                if (dailyForecast.Night != null) {
                    if(dailyForecast.Night.LocalSource != null)
                        result.mNightWeather = dailyForecast.Night.LocalSource.WeatherCode;
                    else if (dailyForecast.Night.Icon != null) {
                        String nightIcon = dailyForecast.Night.Icon;
                        result.mNightWeather = String.valueOf(IconCodeUtils.getWeatherCode(nightIcon));
                    } 
                } else 
                    return null;
                
                // Maximum feeds the daytime temperature and Minimum the night one, each passed
                // through CommonUtil.getRoundUpNumber before Float.parseFloat. A bad maximum only
                // leaves mDaytimeTemperature null, while a bad minimum rejects the whole day.
                // Without a Temperature section both stay null and the day is still accepted.
                if (dailyForecast.Temperature != null) {
                    try {
                        result.mDaytimeTemperature = Float.parseFloat(CommonUtil.getRoundUpNumber(dailyForecast.Temperature.Maximum.Value));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        ZLog.e(TAG, "buildForHuaFeng mDaytimeTemperature e = " + e);
                    }
                    try {
                        result.mNightTemperature = Float.parseFloat(CommonUtil.getRoundUpNumber(dailyForecast.Temperature.Minimum.Value));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        ZLog.e(TAG, "buildForHuaFeng mNightTemperature e = " + e);
                        return null;
                    }
                }
                // Wind power keeps the raw speed string and direction the localized text. Day and
                // Night are checked again here because either half may be absent at this point.
                if (dailyForecast.Day != null && dailyForecast.Day.Wind != null) {
                    result.mDaytimeWindDirection = dailyForecast.Day.Wind.Direction.Localized;
                    result.mDaytimeWindPower = dailyForecast.Day.Wind.Speed.Value;
                }
                if (dailyForecast.Night != null && dailyForecast.Night.Wind != null) {
                    result.mNightWindDirection = dailyForecast.Night.Wind.Direction.Localized;
                    result.mNightWindPower = dailyForecast.Night.Wind.Speed.Value;
                }
                
                // Sunrise and sunset are parsed as ISO date strings; without a Sun section both
                // stay null.
                if (dailyForecast.Sun != null) {
                    result.mSunriseTime = TimeUtils.getISODateByStr(dailyForecast.Sun.Rise);
                    result.mSunsetTime = TimeUtils.getISODateByStr(dailyForecast.Sun.Set);
                }
                
                result.mLink = dailyForecast.MobileLink;
            } else 
                result = null;
            return result;
        }
        
        /**
         * Maps the getters Fa to Fh onto the day fields. Only the daytime weather and daytime
         * temperature are optional, each in its own try that stores null. Any exception from the
         * remaining steps reaches the outer catch, is logged, and turns the whole day into null.
         * For example, an empty Fc makes Float.parseFloat throw, so only the daytime temperature
         * is null, whereas the same value in Fd rejects the day.
         */
        public static Forecast1dModel build(String areadID, ForecastJsonBean bean) {
            Forecast1dModel result = new Forecast1dModel();
            try {
                try {
                    result.mDaytimeWeather = bean.getFa();
                } catch (Exception e) {
                    result.mDaytimeWeather = null;
                }
                result.mNightWeather = bean.getFb();
                try {
                    result.mDaytimeTemperature = Float.parseFloat(bean.getFc());
                } catch (Exception e) {
                    result.mDaytimeTemperature = null;
                }
                result.mNightTemperature = Float.parseFloat(bean.getFd());
                result.mDaytimeWindDirection = bean.getFe();
                result.mNightWindDirection = bean.getFf();
                result.mDaytimeWindPower = bean.getFg();
                result.mNightWindPower = bean.getFh();
            } catch (Exception e) {
                ZLog.e(TAG, "Convert ForecastJsonBean  To Forecast1dModel Fail. ",  e);
                result = null;
            }
            return result;
        }
    }

    /**
     * 预报发布时间
     */
    private Date             mPublishTime;

    /**
     * 城市信息
     */
    private CityInfoModel    mCityInfo;
    /**
     * 逐天预测值
     */
    private List<Forecast1dModel> mForecasts;

    public Date getmPublishTime() {
        return mPublishTime;
    }

    public void setmPublishTime(Date mPublishTime) {
        this.mPublishTime = mPublishTime;
    }

    public CityInfoModel getmCityInfo() {
        return mCityInfo;
    }

    public void setmCityInfo(CityInfoModel mCityInfo) {
        this.mCityInfo = mCityInfo;
    }

    public List<Forecast1dModel> getmForecasts() {
        return mForecasts;
    }

    public void setmForecasts(List<Forecast1dModel> mForecasts) {
        this.mForecasts = mForecasts;
    }
    

    @Override
    public String toString() {
        return "Forecast5dModel [mPublishTime=" + mPublishTime
                + ", mCityInfo=" + mCityInfo + ", mForecasts=" + mForecasts
                + "]";
    }

    /*
     * (non-Javadoc)
     * @see cn.dradaria.weather.model.BaseModel#equalsByPublishTimeAndID(java.lang.Object)
     */
    @Override
    public boolean equalsByPublishTimeAndID(Object o) {

        if (o == null)
            return false;

        if (this == o)
            return true;

        if (o instanceof Forecast5dModel) {
            Forecast5dModel other = (Forecast5dModel) o;

            // Two forecasts match when their area IDs are equal and this model's publish time is
            // non-null and equal to the other's. A null publish time therefore matches nothing but
            // the same instance, which the earlier identity check catches.
            if (this.getmAreaID().equals(other.getmAreaID())
                    && this.getmPublishTime() != null
                    && this.getmPublishTime().equals(other.getmPublishTime()))
                return true;
        }

        return false;
    }

    /**
     * Returns null for null or empty input and for JSON syntax errors, which are logged rather
     * than thrown. The raw string is stored on the bean before conversion, so it travels with the
     * bean attached to the model.
     */
    public static Forecast5dModel buildForHuaFeng(String areadID, String json) {
        Forecast5dModel result = null;
        if (TextUtils.isEmpty(json)) {
            return result;
        }
        Gson gson = new Gson();
        DailyForecastJsonBean bean = null;
        try {
            bean = gson.fromJson(json, DailyForecastJsonBean.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            ZLog.e(TAG, "buildForHuaFeng e = " + e);
        }
        if (bean != null) {
            bean.setmJsonStr(json);
            result = Forecast5dModel.buildForHuaFeng(areadID, bean);
        }
        return result;
    }

    /**
     * Rejects the whole forecast with null if any entry is null, fails isValid or fails
     * Forecast1dModel.buildForHuaFeng. A null DailyForecasts yields null, and so does an empty
     * array, because the publish-time step below needs at least one entry.
     */
    private static Forecast5dModel buildForHuaFeng(String areadID, DailyForecastJsonBean bean) {
        Forecast5dModel result = null;
        if (bean != null && bean.DailyForecasts != null){
            result = new Forecast5dModel();
            result.setmAreaID(areadID);
            result.setBean(bean);

            List<Forecast1dModel> forecast1dModels = new ArrayList<Forecast1dModel>();
            for (DailyForecastJsonBean.DailyForecasts dailyForecast : bean.DailyForecasts) {
                if (dailyForecast == null || !dailyForecast.isValid())
                {
                    return null;
                }
                Forecast1dModel model = Forecast1dModel.buildForHuaFeng(areadID, dailyForecast);
                if (model == null)
                    return null;
                else
                    forecast1dModels.add(model);
            }
            result.mForecasts = forecast1dModels;
            // The publish time is the first day's Date parsed as ISO. If it cannot be parsed the
            // model is discarded, because equalsByPublishTimeAndID cannot match a model with no
            // publish time.
            if (bean.DailyForecasts != null && bean.DailyForecasts.length > 0 && bean.DailyForecasts[0] != null) {
                result.mPublishTime = TimeUtils.getISODateByStr(bean.DailyForecasts[0].Date);
                if (result.mPublishTime == null) {
                    return null;
                }
            } else
                return null;
        }
        return result;
    }
    /**
     * Returns null for empty input; otherwise it deserializes into Forecast5dJsonBean, stores the
     * raw JSON on it and delegates to the bean overload.
     */
    public static Forecast5dModel build(String areadID, String json) {
        Forecast5dModel result = null;
        if (TextUtils.isEmpty(json)) {
            return result;
        }
        Gson gson = new Gson();
        Forecast5dJsonBean bean = gson.fromJson(json, Forecast5dJsonBean.class);
        if (bean != null) {
            result = new Forecast5dModel();
            bean.setmJsonStr(json);

            result = Forecast5dModel.build(areadID, bean);
        }
        return result;
    }

    /**
     * Unlike buildForHuaFeng, a null bean yields a model that carries only the area ID rather than
     * null. Each entry of getF().getF1() must pass isValid and convert through
     * Forecast1dModel.build, or the whole result is null. Other exceptions, such as a null F part,
     * are logged, and the model is returned with whatever was set before the throw.
     */
    public static Forecast5dModel build(String areadID, Forecast5dJsonBean bean) {
        Forecast5dModel result = new Forecast5dModel();
        result.setmAreaID(areadID);
        if (bean != null) {
            result.setBean(bean);
            try {
                List<Forecast1dModel> f = new ArrayList<Forecast1dModel>();
                for (ForecastJsonBean b : bean.getF().getF1()) {
                    if (!b.isValid()) {
                        return null;
                    }
                    Forecast1dModel model = Forecast1dModel.build(areadID, b);
                    if (model != null)
                        f.add(model);
                    else
                        return null;
                }
                result.mForecasts = f;
                // A missing F0 rejects the model even though the days are already set. A present
                // F0 is parsed with the pattern yyyyMMddHHmm: twelve digits giving year, month,
                // day, hour and minute.
                if (bean.getF().getF0() == null) {
                    return null;
                }
                result.mPublishTime = TimeUtils.getDateByStr(bean.getF().getF0(), "yyyyMMddHHmm");
                // CityInfoModel.build never returns null, so mCityInfo is set whenever this line
                // is reached, even when the C part is missing.
                result.mCityInfo = CityInfoModel.build(areadID, bean.getC());
            } catch (Exception e) {
                ZLog.e(TAG, "Convert Forecast5dJsonBean  To Forecast5dModel Fail. ", e);
            }
        }
        return result;
    }

    /**
     * Hands this very instance to WeatherModel.setmForecast5d.
     */
    @Override
    public void setToWeatherModel(WeatherModel weatherModel) {
        weatherModel.setmForecast5d(this);
    }

    /**
     * Tags the model with DataCenter.ModelType.FORECAST5D in the inherited mType field.
     */
    @Override
    protected void setType() {
        this.mType = DataCenter.ModelType.FORECAST5D;
    }
}
