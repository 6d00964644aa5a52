/*
 * Turns hourly forecast JSON into an HourfcModel that holds a list of HourfcInfoModel rows, by two
 * parallel paths. build parses an HourfcJsonBean whose fc entries carry the ja to jf fields, while
 * buildForHuaFeng parses a bare JSON array of HourlyForecastInfo objects. Each String entry point
 * parses with Gson, stores the raw JSON on the bean, then hands the bean to an overload that
 * converts entries one at a time through the matching HourfcInfoModel factory. Both paths reject
 * the whole model when an entry fails its check, and setToWeatherModel attaches the result to a
 * WeatherModel.
 */
package cn.dradaria.weather.model;

import android.text.TextUtils;

import cn.dradaria.weather.data.DataCenter;
import cn.dradaria.weather.jsonbean.HourfcJsonBean;
import cn.dradaria.weather.jsonbean.huafeng.HourlyForecastJsonBean;
import cn.dradaria.weather.utils.CommonUtil;
import cn.dradaria.weather.utils.IconCodeUtils;
import cn.dradaria.weather.utils.TimeUtils;
import cn.dradaria.weather.utils.ZLog;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class HourfcModel extends BaseModel {

    private static final String TAG = "HourfcModel";
    /**
     * Set only through setmPublishTime; equalsByPublishTimeAndID compares it together with the
     * area ID.
     */
    private Date mPublishTime; // 发布时间。

    @Override
    public boolean equalsByPublishTimeAndID(Object object) {
        boolean result = false;
        // The same instance matches without comparing fields; a null or a different type never
        // matches.
        if (null != object) {
            if (this == object) {
                result = true;
            } else {
                if (object instanceof HourfcModel) {
                    HourfcModel theInfo = (HourfcModel) object;
                    result = (getmAreaID().equals(theInfo.getmAreaID()) && getmPublishTime()
                            .equals(theInfo.getmPublishTime()));

                }
            }
        }
        return result;
    }

    /**
     * Holds one row per converted entry, in source order; stays null when conversion throws
     * partway.
     */
    private List<HourfcInfoModel> mHours; // 逐小时预报列表。

    @Override
    public boolean equals(Object o) {
        // Delegates to BaseModel; matching by area and publish time lives in
        // equalsByPublishTimeAndID instead.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        return "HourfcModel [mPublishTime=" + mPublishTime + ", mHours=" + mHours + "]";
    }

    public Date getmPublishTime() {
        return mPublishTime;
    }

    public void setmPublishTime(Date mPublishTime) {
        this.mPublishTime = mPublishTime;
    }

    public List<HourfcInfoModel> getmHours() {
        return mHours;
    }

    public void setmHours(List<HourfcInfoModel> mHours) {
        this.mHours = mHours;
    }

    @Override
    public void setToWeatherModel(WeatherModel weatherModel) {
        // Registers this model as the hourly section of the given WeatherModel.
        weatherModel.setmHourfc(this);
    }

    /**
     * Returns null for null or empty json. A syntax error is logged and swallowed, which leaves
     * the bean without a forecast list, so the private overload then returns null; a JSON null
     * literal likewise leaves the list unset.
     */
    public static HourfcModel buildForHuaFeng(String areaId, String json) {
        if (TextUtils.isEmpty(json))
            return null;

        HourlyForecastJsonBean bean = new HourlyForecastJsonBean();
        Gson gson = new Gson();
        try {
            HourlyForecastJsonBean.HourlyForecastInfo[] hourInfos = gson.fromJson(json, HourlyForecastJsonBean.HourlyForecastInfo[].class);
            if (hourInfos != null) {
                // Arrays.asList gives a fixed-size list backed by the parsed array.
                bean.setmHourlyForecastInfos(Arrays.asList(hourInfos));
            }
            bean.setmJsonStr(json);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            ZLog.e(TAG, "buildForHuaFeng e = " + e.toString());
        }
        return buildForHuaFeng(areaId, bean);
    }

    /**
     * 把Bean转换为HourfcModel 对象。任一条数据无效时返回null。
     *
     */
    private static HourfcModel buildForHuaFeng(String areaId, HourlyForecastJsonBean hourlyForecastJsonBean) {
        HourfcModel ret = null;
        // 仅当Bean 及其中的预报数组都不为空时才构建。
        if (hourlyForecastJsonBean != null && hourlyForecastJsonBean.getmHourlyForecastInfos() != null) {
            // 以Bean构建HourfcModel 对象。
            ret = new HourfcModel();
            ret.setmAreaID(areaId);
            // The model keeps the bean, which also carries the raw JSON string.
            ret.setBean(hourlyForecastJsonBean);
            List<HourfcInfoModel> infoModelList = new ArrayList<>();
            try {
                for (HourlyForecastJsonBean.HourlyForecastInfo hourlyForecastInfo : hourlyForecastJsonBean.getmHourlyForecastInfos()) {
                    // 当该条数据存在，且 isValid 为true 的时候，才去构建一个HourfcInfoModel。
                    if (null != hourlyForecastInfo && hourlyForecastInfo.isValid()) {
                        HourfcInfoModel model = HourfcInfoModel.buildForHuaFeng(areaId, hourlyForecastInfo);
                        if (model != null) {
                            infoModelList.add(model);
                        }
                    } else {
                        // A single null or invalid entry discards any rows already converted and
                        // yields null for the whole model, whereas IndexModel's matching path
                        // skips such entries.
                        return null;
                    }
                }
                // Assigned only after the loop finishes, so an exception leaves mHours null while
                // ret, with its area ID and bean, is still returned.
                ret.mHours = infoModelList;
            } catch (Exception e) {
                ZLog.e(TAG, "buildForHuaFeng convert HourlyForecastJsonBean to HourfcModel e = " + e);
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 把json字符串转换为HourfcModel 对象。
     *
     */
    public static HourfcModel build(String areaId, String json) {

        // Gson syntax errors are not caught here and propagate to the caller; a JSON null literal
        // yields null.
        if (TextUtils.isEmpty(json))
            return null;

        HourfcJsonBean mHourfcJsonBean = null;
        HourfcModel mHourfcModel = null;

        // 构建Bean。
        Gson gson = new Gson();
        mHourfcJsonBean = gson.fromJson(json, HourfcJsonBean.class);
        if (null != mHourfcJsonBean) {
            mHourfcModel = new HourfcModel();
            mHourfcJsonBean.setmJsonStr(json);
            mHourfcModel = build(areaId, mHourfcJsonBean);
        }
        return mHourfcModel;
    }

    /**
     * For a null bean this returns a model with only the area ID set and mHours null. It returns
     * null if any fc entry fails isValid. A null fc list or a null entry throws inside the try, is
     * logged, and the model comes back with mHours null.
     */
    public static HourfcModel build(String mAreaID, HourfcJsonBean mHourfcJsonBean) {
        HourfcModel mRet = new HourfcModel();
        // 设置 AreaID
        mRet.setmAreaID(mAreaID);
        if (null != mHourfcJsonBean) {
            mRet.setBean(mHourfcJsonBean);
            // 转换逐小时的预报数据
            try {
                List<HourfcInfoModel> mHourfcInfoList = new ArrayList<HourfcInfoModel>();
                for (HourfcJsonBean.HourJsonBean h : mHourfcJsonBean.getFc()) {
                    if (h.isValid()) {
                        HourfcInfoModel mModel = HourfcInfoModel.build(mAreaID, h);
                        mHourfcInfoList.add(mModel);
                    } else {
                        return null;
                    }
                }
                // Set only when every entry converted, so a partial list is never stored.
                mRet.mHours = mHourfcInfoList;
            } catch (Exception e) {
                ZLog.e(TAG, "Convert HourfcJsonBean  To HourfcModel Fail. ", e);
            }
        }
        return mRet;
    }

    @Override
    protected void setType() {
        // Tags this model as the HOURFC section type used by DataCenter.
        mType = DataCenter.ModelType.HOURFC;
    }

    /**
     * One hour's forecast. Every value is kept as a string as received, except the publish time,
     * which is parsed into a Date.
     */
    public static class HourfcInfoModel implements Serializable {
        private static final long serialVersionUID = 1L;
        // ja 天气现象代码
        private String mHourfcType;

        public String getmHourfcType() {
            return mHourfcType;
        }

        public void setmHourfcType(String mHourfcType) {
            this.mHourfcType = mHourfcType;
        }

        // jb 气温
        private String mHourfcTemp;

        public String getmHourfcTemp() {
            return mHourfcTemp;
        }

        public void setmHourfcTemp(String mHourfcTemp) {
            this.mHourfcTemp = mHourfcTemp;
        }

        // jc 风向
        private String mHourfcWindType;

        public String getmHourfcWindType() {
            return mHourfcWindType;
        }

        public void setmHourfcWindType(String mHourfcWindType) {
            this.mHourfcWindType = mHourfcWindType;
        }

        // jd 风速
        private String mHourfcWindSpeed;

        public String getmHourfcWindSpeed() {
            return mHourfcWindSpeed;
        }

        public void setmHourfcWindSpeed(String mHourfcWindSpeed) {
            this.mHourfcWindSpeed = mHourfcWindSpeed;
        }

        // je 相对湿度
        private String mHourfcRelativeHumidity;

        public String getmHourfcRelativeHumidity() {
            return mHourfcRelativeHumidity;
        }

        public void setmHourfcRelativeHumidity(String mHourfcRelativeHumidity) {
            this.mHourfcRelativeHumidity = mHourfcRelativeHumidity;
        }

        // jf 发布时间
        private Date mHourfcPublishTime;

        public Date getmHourfcPublishTime() {
            return mHourfcPublishTime;
        }

        public void setmHourfcPublishTime(Date mHourfcPublishTime) {
            this.mHourfcPublishTime = mHourfcPublishTime;
        }

        /**
         * Copies ja through je unchanged and parses jf with the pattern yyyyMMddHHmm, twelve
         * digits running from year to minute. A throw leaves the fields after the failing one
         * null, but the row is still returned.
         */
        public static HourfcInfoModel build(String mAreaID, HourfcJsonBean.HourJsonBean h) {
            HourfcInfoModel mRet = new HourfcInfoModel();
            try {
                mRet.mHourfcType = h.getJa();
                mRet.mHourfcTemp = h.getJb();
                mRet.mHourfcWindType = h.getJc();
                mRet.mHourfcWindSpeed = h.getJd();
                mRet.mHourfcRelativeHumidity = h.getJe();
                mRet.mHourfcPublishTime = TimeUtils.getDateByStr(h.getJf(), "yyyyMMddHHmm");
            } catch (Exception e) {
                ZLog.e(TAG, "Convert HourJsonBean  To HourfcInfoModel Fail. ", e);
            }
            return mRet;
        }


        /**
         * Fills only type, temperature and publish time; wind direction, wind speed and humidity
         * stay null on this path. WeatherIcon is mapped to a weather code by IconCodeUtils, the
         * temperature Value is rounded by CommonUtil.getRoundUpNumber, and DateTime goes through
         * TimeUtils.getISODateByStr. A missing icon or temperature only skips that field.
         */
        public static HourfcInfoModel buildForHuaFeng(String mAreaID, HourlyForecastJsonBean.HourlyForecastInfo h){
            HourfcInfoModel mRet = new HourfcInfoModel();
            try {
                if (h.WeatherIcon != null) {
                    mRet.mHourfcType = String.valueOf(IconCodeUtils.getWeatherCode(h.WeatherIcon));
                }
                if (h.Temperature != null) {
                    mRet.mHourfcTemp = CommonUtil.getRoundUpNumber(h.Temperature.Value);
                }
                mRet.mHourfcPublishTime = TimeUtils.getISODateByStr(h.DateTime);
            } catch (Exception e){
                ZLog.e(TAG,"buildForHuaFeng Convert HourJsonBean  To HourfcInfoModel Fail. ", e);
            }
            return mRet;
        }
    }
}
