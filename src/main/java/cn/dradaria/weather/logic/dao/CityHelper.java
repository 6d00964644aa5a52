/*
 * Reads city and saved-location data from content-provider cursors and turns it into model
 * objects. getAreaId runs its own query against the city table by Chinese name. The three list
 * builders instead take a cursor the caller already queried, walk it row by row, and close it
 * before returning, so the caller hands the cursor over on the call. Each method catches
 * exceptions and returns whatever it had built so far; at worst that is an empty string or an
 * empty list.
 */
package cn.dradaria.weather.logic.dao;

import android.content.ContentResolver;
import android.database.Cursor;

import cn.dradaria.weather.logic.app.App;
import cn.dradaria.weather.logic.db.CityProvider;
import cn.dradaria.weather.logic.model.City;
import cn.dradaria.weather.logic.model.Weather;
import cn.dradaria.weather.logic.utils.L;

import java.util.ArrayList;
import java.util.List;

public class CityHelper {

    private static final String TAG = "CityHelper";
    /**
     * Taken once, when the helper is built, from the application-wide context; getAreaId queries
     * through it, while the list builders only read cursors passed in.
     */
    private ContentResolver mContentResolver = App.getContext().getContentResolver();

    /**
     * 根据城市名称查询城市的AreaId
     */
    public String getAreaId(String name){
        Cursor cursor = null;
        // Stays empty when no row matches or the query throws, so callers get an empty string
        // rather than null.
        String areaId = "";
        L.i(TAG, "name = " + name);
        L.i(TAG, "CityHelper");
        try {
            cursor = mContentResolver.query(CityProvider.CITY_CONTENT_URI, null, 
                    "name_cn" + "=?", 
                    new String[]{name}, null);
            L.i(TAG, "cursor = " + cursor);
            // If several rows share the name, each one overwrites the previous value, so the last
            // row's areaId is returned.
            while (cursor.moveToNext()) {
                areaId = cursor.getString(cursor.getColumnIndex("areaId"));
            }
        } catch (Exception e) {
            L.e(TAG, e.getMessage());
        }finally{
            if (cursor != null) {
                cursor.close();
            }
        }
        L.i(TAG, "result = " + areaId);
        return areaId;
    }
    
    /**
     * 获取所有城市信息 
     */
    public List<City> getAllCities(Cursor cursor){
        List<City> cities = new ArrayList<City>();
        // A null cursor gives an empty list instead of an exception.
        if (cursor == null) {
            return cities;
        }
        try {
            // An exception part-way through keeps the cities already read, and that partial list
            // is still returned.
            while (cursor.moveToNext()) {
                String province = cursor.getString(cursor.getColumnIndex("province"));
                String city_cn = cursor.getString(cursor.getColumnIndex("city_cn"));
                String city_pinyin = cursor.getString(cursor.getColumnIndex("city_pinyin"));
                String city_py = cursor.getString(cursor.getColumnIndex("city_py"));
                String name_cn = cursor.getString(cursor.getColumnIndex("name_cn"));
                String name_pinyin = cursor.getString(cursor.getColumnIndex("name_pinyin"));
                String name_py = cursor.getString(cursor.getColumnIndex("name_py"));
                String areaId = cursor.getString(cursor.getColumnIndex("areaId"));
                City city = new City(province, city_cn, city_pinyin, city_py, name_cn, name_pinyin, name_py, areaId);
                cities.add(city);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            // The cursor is closed here, so the caller must not use it after this call returns.
            if (cursor != null) {
                cursor.close();
            }
        }
        return cities;
    }
    
    /**
     * 获取热门城市 
     */
    public List<City> getHotCities(Cursor cursor){
        List<City> cities = new ArrayList<City>();
        if (cursor == null) {
            return cities;
        }
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String areaId = cursor.getString(cursor.getColumnIndex("areaId"));
                // Only name and areaId are read for hot cities, using the two-argument City
                // constructor.
                City city = new City(name, areaId);
                cities.add(city);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if (cursor != null) {
                cursor.close();
            }
        }
        return cities;
    }
    
    /**
     * 获取已添加街区的天气信息
     */
    public List<Weather> getAddCityWeather(Cursor cursor){
        List<Weather> weathers = new ArrayList<Weather>();
        if (cursor == null) {
            return weathers;
        }
        try {
            while (cursor.moveToNext()) {
                String name_cn = cursor.getString(cursor.getColumnIndex("name_cn"));//cn
                String day_temperature = cursor.getString(cursor.getColumnIndex("day_temperature"));
                String night_temperature = cursor.getString(cursor.getColumnIndex("night_temperature"));
                String current_weather_type = cursor.getString(cursor.getColumnIndex("current_weather_type"));
                // The weather table names this column area_id, unlike the areaId column read from
                // the city rows above.
                String areaId = cursor.getString(cursor.getColumnIndex("area_id"));
                // auto_location is read as an int flag and passed to Weather unchanged.
                int autoLocation = cursor.getInt(cursor.getColumnIndex("auto_location"));
                Weather weather = new Weather(name_cn, areaId,day_temperature, night_temperature, current_weather_type,autoLocation);
                weathers.add(weather);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if (cursor != null) {
                cursor.close();
            }
        }
        return weathers;
    }
}
