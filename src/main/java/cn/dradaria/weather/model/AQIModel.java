/*
 * Holds one air-quality reading for an area: PM2.5, PM10, an index and the time it was published.
 * It is built from JSON in either of two source formats. Each factory decodes the JSON with Gson,
 * stores the raw string on the bean, and then parses the bean's string fields into floats and a
 * Date. Fields that are absent or empty keep their defaults, and a parse failure leaves the fields
 * after it at their defaults. The model attaches itself to a WeatherModel through
 * setToWeatherModel and is matched to other readings by area and publish time.
 */
package cn.dradaria.weather.model;

import android.text.TextUtils;

import cn.dradaria.weather.data.DataCenter;
import cn.dradaria.weather.jsonbean.AQIJsonBean;
import cn.dradaria.weather.jsonbean.huafeng.AirQualityJsonBean;
import cn.dradaria.weather.utils.TimeUtils;
import cn.dradaria.weather.utils.ZLog;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Date;

public class AQIModel extends BaseModel{

    private static final String TAG = "AQIModel";
    
    private float mPM25;
    private float mPM10;
    /**
     * The PM values default to 0, and mAQI stays -1 when no index was parsed.
     */
    private float mAQI = -1;
    /**
     * Defaults to the moment the model is constructed, until a source date replaces it.
     */
    private Date mPublishTime = new Date();
    
    
    public float getmPM25() {
        return mPM25;
    }


    public void setmPM25(float mPM25) {
        this.mPM25 = mPM25;
    }


    public float getmPM10() {
        return mPM10;
    }


    public void setmPM10(float mPM10) {
        this.mPM10 = mPM10;
    }


    public float getmAQI() {
        return mAQI;
    }


    public void setmAQI(float mAQI) {
        this.mAQI = mAQI;
    }


    public Date getmPublishTime() {
        return mPublishTime;
    }


    public void setmPublishTime(Date mPublishTime) {
        this.mPublishTime = mPublishTime;
    }


    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }


    @Override
    public String toString() {
        return "AQIModel [mPM25=" + mPM25 + ", mPM10=" + mPM10 + ", mAQI=" + mAQI
                + ", mPublishTime=" + mPublishTime + "]";
    }

    /**
     * Returns null when the JSON is empty, when it is malformed (the syntax error is logged) or
     * when it decodes to null; otherwise the private overload fills the model.
     */
    public static AQIModel buildForHuaFeng(String areadID, String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        Gson gson = new Gson();
        AirQualityJsonBean bean = null;
        try {
            bean = gson.fromJson(json, AirQualityJsonBean.class);
        } catch (JsonSyntaxException e) {
            ZLog.e(TAG, "buildForHuaFeng e = " + e.toString());
            e.printStackTrace();
        }
        AQIModel result = null;
        if (bean != null) {
            // 将Json字符串保存到bean对象中
            bean.setmJsonStr(json);
            result = buildForHuaFeng(areadID, bean);
        }
        return result;
    }


    /**
     * Fields are parsed in the order PM10, PM2.5, index, date, and an exception stops at the
     * failing field. An Index of "n/a" leaves both PM values set, mAQI at -1 and mPublishTime at
     * construction time.
     */
    private static AQIModel buildForHuaFeng(String areadID, AirQualityJsonBean bean) {
        AQIModel result = new AQIModel();
        if (bean != null) {
            result.setmAreaID(areadID);
            result.setBean(bean);

            try {
                if (bean != null) {
                    if (!TextUtils.isEmpty(bean.ParticulateMatter10)) {
                        result.mPM10 = Float.parseFloat(bean.ParticulateMatter10);
                    }

                    if (!TextUtils.isEmpty(bean.ParticulateMatter2_5)) {
                        result.mPM25 = Float.parseFloat(bean.ParticulateMatter2_5);
                    }

                    if (!TextUtils.isEmpty(bean.Index)) {
                        result.mAQI = Float.parseFloat(bean.Index);
                    }

                    if (!TextUtils.isEmpty(bean.Date)) {
                        // The HuaFeng date is read through the ISO parser, whereas the other
                        // format uses a fixed pattern.
                        result.mPublishTime = TimeUtils.getISODateByStr(bean.Date);
                    }
                }
            } catch (NumberFormatException e) {
                ZLog.e(TAG, "Convert AirQualityJsonBean  To AQIModel Fail. ", e);
                e.printStackTrace();
            } catch (Exception e) {
                ZLog.e(TAG, "Convert AirQualityJsonBean  To AQIModel Fail. ", e);
                e.printStackTrace();
            }
        }
        return result;
    }
    
    /**
     * JSON that Gson decodes to null yields an empty model here rather than null, and a
     * JsonSyntaxException from Gson propagates to the caller.
     */
    public static AQIModel build(String areadID, String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        Gson gson = new Gson();
        AQIJsonBean bean = gson.fromJson(json, AQIJsonBean.class);
        AQIModel result = new AQIModel();
        if (bean != null) {
            //将Json字符串保存到bean对象中
            bean.setmJsonStr(json);
            result = build(areadID, bean);
        }
        return result;
    }

    public static AQIModel build(String areadID, AQIJsonBean bean) {
        AQIModel result = new AQIModel();
        if (bean != null) {
            result.setmAreaID(areadID);
            result.setBean(bean);

            try {
                // The nested P object uses coded keys: P5 feeds PM10, P1 feeds PM2.5, P2 feeds the
                // index, and P9 is the time in the pattern yyyyMMddHHmm.
                if (bean.getP() != null) {
                    if (bean.getP().getP5() != null && !bean.getP().getP5().isEmpty()) {
                        result.mPM10 = Float.parseFloat(bean.getP().getP5());
                    }

                    if (bean.getP().getP1() != null && !bean.getP().getP1().isEmpty()) {
                        result.mPM25 = Float.parseFloat(bean.getP().getP1());
                    }

                    if (bean.getP().getP2() != null && !bean.getP().getP2().isEmpty()) {
                        result.mAQI = Float.parseFloat(bean.getP().getP2());
                    }

                    if (bean.getP().getP9() != null && !bean.getP().getP9().isEmpty()) {
                        result.mPublishTime = TimeUtils.getDateByStr(bean.getP().getP9(), "yyyyMMddHHmm");
                    }
                }
            } catch (Exception e) {
                ZLog.e(TAG, "Convert AQIJsonBean  To AQIModel Fail. ", e);
            }
        }
        return result;
    }

    @Override
    protected void setType() {
        mType = DataCenter.ModelType.AQI;
    }


    @Override
    public void setToWeatherModel(WeatherModel m) {
        // The weather model receives this reading through its AQI setter.
        m.setmAQI(this);
    }

    @Override
    public boolean equalsByPublishTimeAndID(Object obj) {
        if (obj == null) {
            return false;
        } else if (this == obj) {
            return true;
        } else if (obj instanceof AQIModel) {
            AQIModel info = (AQIModel) obj;
            // This model's area ID must be non-null. Two readings match when both the area ID and
            // the publish time are equal.
            if (getmAreaID().equals(info.getmAreaID()) 
                    && getmPublishTime().equals(info.getmPublishTime())) {
                return true;
            }
        }

        return false;
    }
}
