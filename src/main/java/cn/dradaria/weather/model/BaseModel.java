package cn.dradaria.weather.model;

import cn.dradaria.weather.data.DataCenter;
import cn.dradaria.weather.jsonbean.BaseJsonBean;

import java.io.Serializable;

/**
 * 所有数据模型的基类
 */
public abstract class BaseModel implements Serializable {

    // 模型类型
    protected DataCenter.ModelType mType;

    // 城市ID
    protected String mAreaID;

    // 更新时间
    protected long mUpdateTime = 0;

    // json解析对象，用于更新数据库
    protected BaseJsonBean bean;

    /**
     * 构造函数
     */
    public BaseModel() {
        // The update time defaults to creation time. setType() runs here, before subclass fields
        // are initialized.
        mUpdateTime = System.currentTimeMillis();
        setType();
    }

    /**
     * @return the mType
     */
    public DataCenter.ModelType getmType() {
        return mType;
    }

    /**
     * @param mType the mType to set
     */
    public void setmType(DataCenter.ModelType mType) {
        this.mType = mType;
    }

    /**
     * @return the mAreaID
     */
    public String getmAreaID() {
        return mAreaID;
    }

    /**
     * @param mAreaID the mAreaID to set
     */
    public void setmAreaID(String mAreaID) {
        this.mAreaID = mAreaID;
    }

    /**
     * @return the bean
     */
    public BaseJsonBean getBean() {
        // Never returns null. A new placeholder bean with an empty JSON string is built on each
        // call and is not stored.
        if (bean != null) {
            return bean;
        } else {
            BaseJsonBean base = new BaseJsonBean() {};
            base.setmJsonStr("");
            return base;
        }
    }

    /**
     * @param bean the bean to set
     */
    public void setBean(BaseJsonBean bean) {
        this.bean = bean;
    }

    public long getmUpdateTime() {
        return mUpdateTime;
    }

    public void setmUpdateTime(long mTime) {
        mUpdateTime = mTime;
    }

    /**
     * 判断对象是否相等
     * 
     * @param 另一个BaseModel对象
     * @return true/false
     */
    public abstract boolean equalsByPublishTimeAndID(Object obj);

    /**
     * 设置不同的模型到WeatherModel中
     */
    public abstract void setToWeatherModel(WeatherModel m);

    
    /**
     * 在WeatherModelV2中，传递有实际意义的更新时间
     * @param m
     */
    public void setToWeatherModelV2(WeatherModel m) {
        // The data is copied first, then the model's own update time is passed along.
        setToWeatherModel(m);
        m.updateTime(getmUpdateTime());
    }
    /**
     * 设置每个数据模型类对应的类型
     */
    protected abstract void setType();
}
