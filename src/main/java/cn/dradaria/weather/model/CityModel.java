/*
 * Builds city records from HuaFeng city JSON, given either as one object or as an array of search
 * results, and carries the names, province, country, parent city key and a timezone name for one
 * area. The array path first drops entries whose supplemental admin areas exceed the allowed count
 * or level. It then converts each remaining CityInfo through the private buildForHuaFeng, which
 * stores the bean, takes the key as the area ID and falls back from localized names to English
 * ones. When attached to a WeatherModel, a city passes on only its timezone, and it never matches
 * another model in equalsByPublishTimeAndID.
 */
package cn.dradaria.weather.model;

import android.text.TextUtils;

import cn.dradaria.weather.jsonbean.CityInfo;
import cn.dradaria.weather.utils.ZLog;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 城市数据模型
 */
public class CityModel extends BaseModel implements Serializable {
    private static final String TAG = "CityModel";
    private static final long serialVersionUID = 1L;
    // 北京市-北京市 行政
    private String city_pinyin;
    private String city_cn;
    private String country;
    private int id;
    private String province;
    private String city_py;
    // 北京市-朝阳区 县级
    private String name_pinyin;
    private String name_cn;
    private String name_py;
    private String mCountryCode;
    private String mParentCityKey;
    /**
     * The builder stores a timezone name such as Asia/Shanghai here, not an offset; null means no
     * zone was found.
     */
    private String mGmtOffSet = null;

    /**
     * 默认构造函数
     */
    public CityModel() {
    }

    /**
     * Fills only the Chinese name and the area ID; every other field stays null or zero.
     */
    public CityModel(String nameCn, String areaId) {
        this.name_cn = nameCn;
        this.mAreaID = areaId;
    }

    /**
     * @param province
     * @param city_cn
     * @param city_pinyin
     * @param city_py
     * @param name_cn
     * @param name_pinyin
     * @param name_py
     * @param areaId
     */
    public CityModel(String province, String city_cn, String city_pinyin, String city_py, String name_cn,
            String name_pinyin, String name_py, String areaId) {
        this.province = province;
        this.city_cn = city_cn;
        this.city_pinyin = city_pinyin;
        this.city_py = city_py;
        this.name_cn = name_cn;
        this.name_pinyin = name_pinyin;
        this.name_py = name_py;
        this.mAreaID = areaId;
    }
    
    public String getGmtOffSet() {
        return mGmtOffSet;
    }

    public void setGmtOffSet(String mGmtOffSet) {
        this.mGmtOffSet = mGmtOffSet;
    }

    /**
     * @return the mCountryCode
     */
    public String getmCountryCode() {
        return mCountryCode;
    }

    /**
     * @param mCountryCode the mCountryCode to set
     */
    public void setmCountryCode(String mCountryCode) {
        this.mCountryCode = mCountryCode;
    }

    /**
     * @return the mParentCityKey
     */
    public String getmParentCityKey() {
        return mParentCityKey;
    }

    /**
     * @param mParentCityKey the mParentCityKey to set
     */
    public void setmParentCityKey(String mParentCityKey) {
        this.mParentCityKey = mParentCityKey;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return
     */
    public String getCountry() {
        return country;
    }

    /**
     * @param country
     */
    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * @return
     */
    public String getProvince() {
        return province;
    }

    /**
     * @param province
     */
    public void setProvince(String province) {
        this.province = province;
    }

    /**
     * @return
     */
    public String getCity_cn() {
        return city_cn;
    }

    /**
     * @param city_cn
     */
    public void setCity_cn(String city_cn) {
        this.city_cn = city_cn;
    }

    /**
     * @return
     */
    public String getCity_pinyin() {
        return city_pinyin;
    }

    /**
     * @param city_pinyin
     */
    public void setCity_pinyin(String city_pinyin) {
        this.city_pinyin = city_pinyin;
    }

    /**
     * @return
     */
    public String getCity_py() {
        return city_py;
    }

    /**
     * @param city_py
     */
    public void setCity_py(String city_py) {
        this.city_py = city_py;
    }

    /**
     * @return
     */
    public String getName_cn() {
        return name_cn;
    }

    /**
     * @param name_cn
     */
    public void setName_cn(String name_cn) {
        this.name_cn = name_cn;
    }

    /**
     * @return
     */
    public String getName_pinyin() {
        return name_pinyin;
    }

    /**
     * @param name_pinyin
     */
    public void setName_pinyin(String name_pinyin) {
        this.name_pinyin = name_pinyin;
    }

    /**
     * @return
     */
    public String getName_py() {
        return name_py;
    }

    /**
     * @param name_py
     */
    public void setName_py(String name_py) {
        this.name_py = name_py;
    }

    @Override
    public String toString() {
        return "City [id=" + id + ", country=" + country + ", province=" + province + ", city_cn=" + city_cn
                + ", city_pinyin=" + city_pinyin + ", city_py=" + city_py + ", name_cn=" + name_cn + ", name_pinyin="
                + name_pinyin + ", name_py=" + name_py + ", areaId=" + mAreaID + "]";
    }

    /**
     * 判断对象是否相等
     * 
     * @param 另一个CityModel对象
     * @return true/false
     */
    @Override
    public boolean equalsByPublishTimeAndID(Object obj) {
        // Always false, so a city is never treated as the same record as another model, not even
        // as itself.
        return false;
    }

    /**
     * 只设置时区到WeatherModel中
     */
    @Override
    public void setToWeatherModel(WeatherModel m) {
        // Passes on only the timezone name; the city's names and IDs are not copied into the
        // weather model.
        m.setGmtOffSet(mGmtOffSet);
    }

    /**
     * Left empty, so mType stays null for every CityModel.
     */
    @Override
    protected void setType() {

    }

    /**
     * Parses one city object. Empty input, a logged syntax error or a null parse result all give
     * null, as does a bean that the private converter rejects. Unlike the array path, this path
     * does not store the raw JSON string on the bean.
     */
    public static CityModel buildForHuaFengWithSingleCity(String jsonStr) {
        CityModel cityModel = null;
        if (TextUtils.isEmpty(jsonStr)) {
            return cityModel;
        }

        CityInfo bean = null;
        Gson gosn = new Gson();
        try {
            bean = gosn.fromJson(jsonStr, CityInfo.class);
        } catch (JsonSyntaxException e) {
            ZLog.e(TAG, "buildForHuaFeng e = " + e.toString());
            e.printStackTrace();
        }

        if (bean != null) {
            cityModel = new CityModel();
            cityModel = CityModel.buildForHuaFeng(bean);
        }
        return cityModel;
    }

    /**
     * Parses an array of city search results. The result is null for empty input, a syntax error,
     * or a filter that leaves nothing. Otherwise the result is a list, which can be empty if the
     * converter rejects every remaining entry.
     */
    public static List<CityModel> buildForHuaFeng(String jsonb) {
        List<CityModel> result = null;
        if (TextUtils.isEmpty(jsonb)) {
            return result;
        }

        CityInfo[] bean = null;
        Gson gosn = new Gson();
        try {
            bean = gosn.fromJson(jsonb, CityInfo[].class);
        } catch (JsonSyntaxException e) {
            ZLog.e(TAG, "buildForHuaFeng e = " + e.toString());
            e.printStackTrace();
        }
        List<CityInfo> cityBeans = getCitySearchResults(bean);
        if (bean != null && cityBeans != null && !cityBeans.isEmpty()) {
            result = new ArrayList<CityModel>();
            for (CityInfo temp : cityBeans) {
                // Every entry receives the JSON of the whole array, not just its own part, so the
                // bean of each model carries the complete response.
                temp.setmJsonStr(jsonb); // 原始数据存入数据库中
                CityModel model = CityModel.buildForHuaFeng(temp);
                if (model != null) {
                    result.add(model);
                }
            }
        }
        return result;
    }

    /**
     * Keeps an entry that has no supplemental admin areas, or exactly one whose level is missing
     * or at most 2. It drops any entry with two or more such areas, or with a single area above
     * level 2; for example, level "2" is kept and "3" is dropped. The level is parsed with
     * Integer.valueOf, so a non-numeric level throws NumberFormatException out to the caller. A
     * null array gives null.
     */
    private static List<CityInfo> getCitySearchResults(CityInfo[] results) {
        List<CityInfo> cityBeans = null;
        if (results == null) {
            return cityBeans;
        }
        cityBeans = new ArrayList<CityInfo>();
        for (CityInfo temp : results) {
            if (temp.getSupplementalAdminAreas() != null) {
                CityInfo.SupplementalAdminAreas[] supAreas = temp
                        .getSupplementalAdminAreas();
                if (supAreas.length > 1) {
                    continue;
                } else {
                    if (supAreas.length > 0
                            && supAreas[0].getLevel() != null) {
                        if (Integer.valueOf(supAreas[0].getLevel()) > 2) {
                            continue;
                        }
                    }
                }
            }
            cityBeans.add(temp);
        }
        return cityBeans;
    }

    /**
     * 将CityJsonBean解析对象转成对应的CityModel对象<br>
     * 同时赋值解析json<br>
     * 原则上，转换失败返回null<br>
     * 
     * @param IndexJsonBean
     * @return
     */
    private static CityModel buildForHuaFeng(CityInfo bean) {
        // Needs a non-empty key, which becomes both the area ID and the default parent key, and a
        // localized or else English name for name_cn; missing either gives null. Province and
        // country follow the same localized-then-English order and stay null when both names are
        // empty. An exception after creation is logged, and the partly filled model is returned
        // rather than null.
        CityModel result = null;
        if (bean != null) {
            try {
                result = new CityModel();
                result.setBean(bean);
                if(TextUtils.isEmpty(bean.getKey())){
                    return null;
                }
                result.setmAreaID(bean.getKey());
                result.mParentCityKey = bean.getKey();
                //中文名-地区名
                if (!TextUtils.isEmpty(bean.getLocalizedName())) {
                    result.name_cn = bean
                            .getLocalizedName();
                } else if (!TextUtils.isEmpty(bean.getEnglishName())) {
                    result.name_cn = bean
                            .getEnglishName();
                } else {
                    return null;
                }
                //地区名-省级行政地区
                if (bean.getAdministrativeArea() != null
                        && !TextUtils.isEmpty(bean.getAdministrativeArea()
                                .getLocalizedName())) {
                    result.province = bean
                            .getAdministrativeArea()
                            .getLocalizedName();
                } else if (bean.getAdministrativeArea() != null
                        && !TextUtils.isEmpty(bean.getAdministrativeArea()
                                .getEnglishName())) {
                    result.province = bean
                            .getAdministrativeArea().getEnglishName();
                }
                //地区名-国家
                if (bean.getCountry() != null
                        && !TextUtils.isEmpty(bean.getCountry()
                                .getLocalizedName())) {
                    result.country = bean.getCountry()
                            .getLocalizedName();
                } else if (bean.getCountry() != null
                        && !TextUtils.isEmpty(bean.getCountry()
                                .getEnglishName())) {
                    result.country = bean.getCountry()
                            .getEnglishName();
                }
                //地区名-市级
                result.city_cn = result.name_cn;
                // city_cn starts as the city's own name. A parent city with a non-empty key
                // replaces the parent key, and the parent's localized name, when present, replaces
                // city_cn. A parent with a key but no localized name leaves the own name in
                // city_cn.
                if (bean.getParentCity() != null&&!TextUtils.isEmpty(bean.getParentCity().getKey())) {
                    result.mParentCityKey =bean.getParentCity().getKey();
                    if(!TextUtils.isEmpty(bean.getParentCity().getLocalizedName())){
                        result.city_cn =bean.getParentCity().getLocalizedName();
                    }
                }
                //时区名,格式：Asia/Shanghai
                if (bean.getTimeZone() != null 
                        && !TextUtils.isEmpty(bean.getTimeZone().getGmtOffset())) {
                    // The non-empty GMT offset only decides whether this branch runs; what gets
                    // stored is the zone's name, not the offset.
                    result.mGmtOffSet = bean.getTimeZone().getName();
                } else {
                    // Without a usable timezone, only the country ID CN gets the fixed zone
                    // Asia/Shanghai; any other country leaves mGmtOffSet null.
                    if (bean.getCountry() != null) {
                        String countryId = bean.getCountry().getID();
                        if (!TextUtils.isEmpty(countryId) 
                                && countryId.equals("CN")) {//当前为中国大陆的时区
                            result.mGmtOffSet = "Asia/Shanghai";
                        }
                    }
                }
            } catch (Exception e) {
                ZLog.e(TAG, "Convert CityInfoBean To CityModel Fail. ", e);
                e.printStackTrace();
            }
        }
        return result;
    }
}
