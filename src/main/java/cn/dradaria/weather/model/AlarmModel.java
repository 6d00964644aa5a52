/*
 * Turns alert JSON from two feed layouts into an AlarmModel that holds a list of AlarmInfoModel
 * entries for one area. The static build and buildForHuaFeng entry points parse the string with
 * Gson and keep the parsed bean on the model through setBean. They then convert each parsed entry
 * with the matching AlarmInfoModel factory, and a single null or invalid entry makes the whole
 * model null. The finished model attaches to a WeatherModel through setToWeatherModel, and its
 * type is fixed to ALARM by setType, which the BaseModel constructor calls.
 */
package cn.dradaria.weather.model;

import android.text.TextUtils;

import cn.dradaria.weather.data.DataCenter;
import cn.dradaria.weather.jsonbean.AlarmJsonBean;
import cn.dradaria.weather.jsonbean.huafeng.AlertJsonBean;
import cn.dradaria.weather.utils.TimeUtils;
import cn.dradaria.weather.utils.ZLog;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 预警模型类
 */
public class AlarmModel extends BaseModel {
    private static final String TAG = "AlarmModel";
    private static final long serialVersionUID = 1L;

    // 预警发布时间
    private Date mPublishTime;
    // 预警信息列表
    private List<AlarmInfoModel> mAlarms;

    /**
     * 判断预警对象是否相同
     * 
     * @param 预警对象
     * @return true/false
     */
    @Override
    public boolean equalsByPublishTimeAndID(Object obj) {
        // Compares content rather than identity. The result is true for the same instance, or for
        // another AlarmModel with an equal area ID and an equal publish time; null or any other
        // type gives false. The area ID and publish time of this model must be non-null, because
        // equals is called on them.
        boolean bEqual = false;
        if (obj != null) {
            if (this == obj) {
                bEqual = true;
            } else if (obj instanceof AlarmModel) {
                AlarmModel info = (AlarmModel) obj;
                if (getmAreaID().equals(info.getmAreaID())
                        && getmPublishTime().equals(info.getmPublishTime())) {
                    bEqual = true;
                }
            }
        }
        return bEqual;
    }

    /**
     * equals and hashCode keep the identity semantics that BaseModel inherits from Object, so two
     * models with the same area and time are still distinct in hash collections;
     * equalsByPublishTimeAndID is the content comparison.
     */
    @Override
    public boolean equals(Object object) {
        return super.equals(object);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * @return the mPublishTime
     */
    public Date getmPublishTime() {
        return mPublishTime;
    }

    /**
     * @param mPublishTime the mPublishTime to set
     */
    public void setmPublishTime(Date mPublishTime) {
        this.mPublishTime = mPublishTime;
    }

    /**
     * @return the mAlarms
     */
    public List<AlarmInfoModel> getmAlarms() {
        return mAlarms;
    }

    /**
     * @param mAlarms the mAlarms to set
     */
    public void setmAlarms(List<AlarmInfoModel> mAlarms) {
        this.mAlarms = mAlarms;
    }

    @Override
    public String toString() {
        return "AlarmModel [mPublishTime=" + mPublishTime + ", mAlarms=" + mAlarms + "]";
    }

    /**
     * Parses a JSON array of alerts in the HuaFeng layout, and an empty or null string gives null.
     * Gson returns null for input such as the literal null, which also yields null here. On a
     * syntax error the exception is only logged, and the partly filled bean is still passed to the
     * private overload, which decides the result from whatever alert list the bean then holds.
     */
    public static AlarmModel buildForHuaFeng(String areadID, String jsonStr){
        AlarmModel weatherModel = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            AlertJsonBean alertJsonBean = new AlertJsonBean();
            Gson gson = new Gson();
            try {
                AlertJsonBean.AlertInfo[] cityInfos = gson.fromJson(jsonStr, AlertJsonBean.AlertInfo[].class);
                if (cityInfos == null) {
                    return weatherModel;
                }
                // Arrays.asList wraps the parsed array as a fixed-size list, and the raw string is
                // kept on the same bean.
                alertJsonBean.setmAlertInfos(Arrays.asList(cityInfos));
                alertJsonBean.setmJsonStr(jsonStr);
            } catch (JsonSyntaxException e) {
                ZLog.e(TAG, "buildForHuaFeng e = " + e.toString());
                e.printStackTrace();
            }
            weatherModel = buildForHuaFeng(areadID, alertJsonBean);
        }
        return weatherModel;
    }
    
    /**
     * Converts the parsed alerts in order. A null entry, or one that fails isValid, discards the
     * whole model and returns null instead of skipping that entry. If a conversion throws, the
     * error is logged and the model keeps the entries converted before it. An empty alert list
     * gives a model whose mAlarms is an empty, non-null list.
     */
    private static AlarmModel buildForHuaFeng(String areadID, AlertJsonBean alertJsonBean){
        AlarmModel result = null;
        if (alertJsonBean != null && alertJsonBean.getmAlertInfos() != null) {
            result = new AlarmModel();
            result.setmAreaID(areadID);
            result.setBean(alertJsonBean);
            List<AlarmInfoModel> alarmInfoModels = new ArrayList<AlarmInfoModel>();
            try {
                for (AlertJsonBean.AlertInfo alertInfo : alertJsonBean
                        .getmAlertInfos()) {
                    if(alertInfo == null || !alertInfo.isValid()){
                        return null;
                    }
                    AlarmInfoModel alarmInfoModel = AlarmInfoModel
                            .buildForHuaFeng(areadID,alertInfo);
                    if (alarmInfoModel != null) {
                        alarmInfoModels.add(alarmInfoModel);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ZLog.e(TAG,
                        "buildForHuaFeng Convert AlertJsonBean To AlarmModel Fail. ",
                        e);
            }
            // This assignment sits outside the try, so mAlarms is set even when the loop stopped
            // on an exception.
            result.mAlarms = alarmInfoModels;
        }
        return result;
    }

    /**
     * 构造函数
     * 
     * @param AlarmJsonBean 预警解析类
     * @return AlarmModel 预警对象
     */
    public static AlarmModel build(String areadID,String jsonb) {
        // Parses the other feed layout, a single JSON object, into an AlarmJsonBean. Empty input
        // or a null parse result gives null, and a JsonSyntaxException is not caught here but
        // reaches the caller. Otherwise the raw string is stored on the bean and conversion is
        // handed to the bean overload.
        AlarmModel result = null;
        if (TextUtils.isEmpty(jsonb)) {
            return result;
        }

        AlarmJsonBean bean = null;
        Gson gosn = new Gson();
        bean = gosn.fromJson(jsonb, AlarmJsonBean.class);
        if (bean != null) {
            bean.setmJsonStr(jsonb);
        }
        if (bean != null) {
            result = new AlarmModel();
            result = AlarmModel.build(areadID,bean);
        }
        return result;
    }

    /**
     * 构造函数
     * 
     * @param AlarmJsonBean 预警解析类
     * @return AlarmModel 预警对象
     */
    public static AlarmModel build(String areadID,AlarmJsonBean bean) {
        // Creates a model carrying the area ID even for a null bean, in which case mAlarms stays
        // null. Every alarm from getW must pass isValid, or the whole call returns null. If getW
        // returns null or an entry is null, the exception is caught and logged and mAlarms again
        // stays null, whereas the HuaFeng path keeps a partial list.
        AlarmModel result = new AlarmModel();
        result.setmAreaID(areadID);
        if (bean != null) {
            result.setBean(bean);
            try {
                List<AlarmInfoModel> alarmInfoModels = new ArrayList<AlarmInfoModel>();
                for (AlarmJsonBean.AlarmInfo alarmInfo : bean.getW()) {
                	if(!alarmInfo.isValid()){
                        return null;
                    }
                    alarmInfoModels.add(AlarmInfoModel.build(areadID,alarmInfo));
                }
                // This assignment runs only after the loop finishes, so mAlarms is either the
                // complete list or left unset.
                result.mAlarms = alarmInfoModels;
            } catch (Exception e) {
                ZLog.e(TAG,
                        "Convert IndexJsonBean  To IndexModel Fail. ",
                        e);
            }
        }
        return result;
    }

    @Override
    public void setToWeatherModel(WeatherModel m) {
        // Hands this model to the weather model as its alarm data. BaseModel.setToWeatherModelV2
        // calls this method and then also passes the update time.
        m.setmAlarm(this);
    }

    @Override
    protected void setType() {
        // Runs from the BaseModel constructor, so every AlarmModel is typed ALARM from creation
        // without any setter call.
        this.mType = DataCenter.ModelType.ALARM;
    }

    /**
     * 预警信息数据模型
     */
    public static class AlarmInfoModel implements Serializable {
        private static final long serialVersionUID = 1L;
        // 预警省
        private String mAlarmProvince;
        // 预警城市
        private String mAlarmCity;
        // 预警地区
        private String mAlarmDristrit;
        // 预警类型代码
        private String mAlarmClassCode;
        // 预警类型
        private String mAlarmClassName;
        // 预警级别代码
        private String mAlarmLevelCode;
        // 预警级别
        private String mAlarmLevelName;
        // 预警发布时间
        private String mAlarmPublishTime;
        // 预警内容
        private String mAlarmContent;
        // 预警唯一ID
        private String mAlarmInfoID;

        /**
         * Holds W11 from the first feed, or the alert's MobileLink from the HuaFeng feed.
         */
        private String mAlarmHtml;

        /**
         * @return the mAlarmProvince
         */
        public String getmAlarmProvince() {
            return mAlarmProvince;
        }

        /**
         * @param mAlarmProvince the mAlarmProvince to set
         */
        public void setmAlarmProvince(String mAlarmProvince) {
            this.mAlarmProvince = mAlarmProvince;
        }

        /**
         * @return the mAlarmCity
         */
        public String getmAlarmCity() {
            return mAlarmCity;
        }

        /**
         * @param mAlarmCity the mAlarmCity to set
         */
        public void setmAlarmCity(String mAlarmCity) {
            this.mAlarmCity = mAlarmCity;
        }

        /**
         * @return the mAlarmDristrit
         */
        public String getmAlarmDristrit() {
            return mAlarmDristrit;
        }

        /**
         * @param mAlarmDristrit the mAlarmDristrit to set
         */
        public void setmAlarmDristrit(String mAlarmDristrit) {
            this.mAlarmDristrit = mAlarmDristrit;
        }

        /**
         * @return the mAlarmClassCode
         */
        public String getmAlarmClassCode() {
            return mAlarmClassCode;
        }

        /**
         * @param mAlarmClassCode the mAlarmClassCode to set
         */
        public void setmAlarmClassCode(String mAlarmClassCode) {
            this.mAlarmClassCode = mAlarmClassCode;
        }

        /**
         * @return the mAlarmClassName
         */
        public String getmAlarmClassName() {
            return mAlarmClassName;
        }

        /**
         * @param mAlarmClassName the mAlarmClassName to set
         */
        public void setmAlarmClassName(String mAlarmClassName) {
            this.mAlarmClassName = mAlarmClassName;
        }

        /**
         * @return the mAlarmLevelCode
         */
        public String getmAlarmLevelCode() {
            return mAlarmLevelCode;
        }

        /**
         * @param mAlarmLevelCode the mAlarmLevelCode to set
         */
        public void setmAlarmLevelCode(String mAlarmLevelCode) {
            this.mAlarmLevelCode = mAlarmLevelCode;
        }

        /**
         * @return the mAlarmLevelName
         */
        public String getmAlarmLevelName() {
            return mAlarmLevelName;
        }

        /**
         * @param mAlarmLevelName the mAlarmLevelName to set
         */
        public void setmAlarmLevelName(String mAlarmLevelName) {
            this.mAlarmLevelName = mAlarmLevelName;
        }

        /**
         * @return the mAlarmPublishTime
         */
        public String getmAlarmPublishTime() {
            return mAlarmPublishTime;
        }

        /**
         * @param mAlarmPublishTime the mAlarmPublishTime to set
         */
        public void setmAlarmPublishTime(String mAlarmPublishTime) {
            this.mAlarmPublishTime = mAlarmPublishTime;
        }

        /**
         * @return the mAlarmContent
         */
        public String getmAlarmContent() {
            return mAlarmContent;
        }

        /**
         * @param mAlarmContent the mAlarmContent to set
         */
        public void setmAlarmContent(String mAlarmContent) {
            this.mAlarmContent = mAlarmContent;
        }

        /**
         * @return the mAlarmInfoID
         */
        public String getmAlarmInfoID() {
            return mAlarmInfoID;
        }

        /**
         * @param mAlarmInfoID the mAlarmInfoID to set
         */
        public void setmAlarmInfoID(String mAlarmInfoID) {
            this.mAlarmInfoID = mAlarmInfoID;
        }

        /**
         * @return the mAlarmHtml
         */
        public String getmAlarmHtml() {
            return mAlarmHtml;
        }

        /**
         * @param mAlarmHtml the mAlarmHtml to set
         */
        public void setmAlarmHtml(String mAlarmHtml) {
            this.mAlarmHtml = mAlarmHtml;
        }

        /**
         * 构造函数
         * 
         * @param AlarmJsonBean.AlarmInfo 一条预警信息解析类
         * @return AlarmInfoModel 预警信息数据模型
         */
        public static AlarmInfoModel build(String areadID,AlarmJsonBean.AlarmInfo bean) {
            // Copies the positional fields W1 to W11 of the parsed alarm into the model in
            // declared field order, from W1 as the province through W11 as the HTML field. A null
            // bean makes the first getter throw. The exception is logged, and a model with every
            // field null is returned rather than null.
            AlarmInfoModel result = new AlarmInfoModel();
            try {
                result.mAlarmProvince = bean.getW1();
                result.mAlarmCity = bean.getW2();
                result.mAlarmDristrit = bean.getW3();
                result.mAlarmClassCode = bean.getW4();
                result.mAlarmClassName = bean.getW5();
                result.mAlarmLevelCode = bean.getW6();
                result.mAlarmLevelName = bean.getW7();
                result.mAlarmPublishTime = bean.getW8();
                result.mAlarmContent = bean.getW9();
                result.mAlarmInfoID = bean.getW10();
                result.mAlarmHtml = bean.getW11();
            } catch (Exception e) {
                ZLog.e(TAG,
                        "Convert AlarmInfo  To AlarmInfoModel Fail. ",
                        e);
            }
            return result;
        }

        public static AlarmInfoModel buildForHuaFeng(String areadID,AlertJsonBean.AlertInfo alertInfo) {
            // Maps one HuaFeng alert. Only the first Area entry is read, and its Name fills
            // province, city and district alike, so these three fields are equal on this path. Its
            // Text becomes the content, and its StartTime is reformatted through TimeUtils to the
            // pattern yyyy-MM-dd HH:mm. With no areas, those five fields stay null. The level code
            // is not filled here, only the level name. A failure is logged and the partly filled
            // model is returned.
            AlarmInfoModel result = new AlarmInfoModel();
            try {
                AlertJsonBean.AlertInfo.Area[] area = alertInfo.Area;
                if (area != null && area.length > 0) {
                    result.mAlarmProvince = area[0].Name;
                    result.mAlarmCity = area[0].Name;
                    result.mAlarmDristrit = area[0].Name;
                    result.mAlarmContent = area[0].Text;
                    result.mAlarmPublishTime = TimeUtils.formatISOStyleTimeStr(area[0].StartTime, "yyyy-MM-dd HH:mm");
                }
                result.mAlarmClassCode = alertInfo.TypeID;
                result.mAlarmClassName = alertInfo.Type;
                result.mAlarmLevelName = alertInfo.Level;
                result.mAlarmHtml = alertInfo.MobileLink;
                result.mAlarmInfoID = alertInfo.AlertID;
            } catch (Exception e) {
                ZLog.e(TAG,
                        "Convert AlarmInfo  To AlarmInfoModel Fail. ",
                        e);
            }
            return result;
        }
    }
}
