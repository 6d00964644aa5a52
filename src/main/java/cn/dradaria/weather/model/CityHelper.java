/*
 * Checks a name against a hot-city list.
 */
package cn.dradaria.weather.model;

import android.text.TextUtils;

import java.util.List;

public class CityHelper {
    /**
     * Returns true only when some non-null entry's name_cn equals the key exactly, and the scan
     * stops at the first match. An empty key, a null or empty list, or no match gives false.
     */
    public boolean isHotCity(String key, List<CityModel> hotCityInfos) {
        boolean result = false;
        if (TextUtils.isEmpty(key)) {
            return result;
        }
        
        if(hotCityInfos == null || hotCityInfos.isEmpty()){
            return result;
        }
        for (CityModel city : hotCityInfos) {
            if (city == null) {
                continue;
            }
            String name = city.getName_cn();
            if (!TextUtils.isEmpty(name) && key.equals(name)) {
                result = true;
                break;
            }
        }
        return result;
    }

}
