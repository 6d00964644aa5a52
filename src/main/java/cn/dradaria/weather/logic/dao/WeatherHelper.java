/*
 * Keeps the weather table of saved locations in step with Weather objects through the app's
 * content provider, keyed by area_id and by the _order column. insert and the two update methods
 * flatten a Weather into ContentValues. The read methods query, walk the cursor and close it in a
 * finally block, turning failures into defaults: 0, null, an empty array or list, or a blank
 * Weather. The row whose _order is -1 is handled apart: updateLocation rewrites it and
 * getNoLocaitionAreaIds leaves it out. initWeather must read the same column names that insert and
 * the updates write.
 */
package cn.dradaria.weather.logic.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import cn.dradaria.weather.logic.app.App;
import cn.dradaria.weather.logic.db.CityProvider;
import cn.dradaria.weather.logic.model.Weather;
import cn.dradaria.weather.logic.utils.L;

import java.util.ArrayList;
import java.util.List;

public class WeatherHelper {
    
    private static final String TAG = "WeatherHelper";
    /**
     * Used by most methods; getWeathers, getWeather and getId instead fetch a resolver from App's
     * context on each call.
     */
    private ContentResolver mContentResolver = App.getContext().getContentResolver();
    
    /**
     * 添加天气
     */
    public Uri insert(Weather weather){
        // Writes _order and auto_location, which the two update methods leave out, but none of the
        // hourfc columns, so a new row has no hourly forecast until updateByAreaId or
        // updateLocation fills it.
        ContentValues values = new ContentValues();
        values.put("area_id", weather.getAreaId());
        values.put("name_cn", weather.getNameCN());
        values.put("name_en", weather.getNameEN());
        values.put("district_cn", weather.getDistrictCN());
        values.put("district_en", weather.getDistrictEN());
        values.put("province_cn", weather.getProvinceCN());
        values.put("province_en", weather.getProvinceEN());
        values.put("nation_cn", weather.getNationCN());
        values.put("nation_en", weather.getNationEN());
        values.put("weather_update_time", weather.getWeatherUpdateTime());
        values.put("release_time", weather.getReleaseTime());
        // _order sets the row's place in getWeathers' sorted list and is the key for delete,
        // getWeather and getId; the value -1 marks the row that updateLocation rewrites.
        values.put("_order", weather.getOrder());
        // Stored once here; neither update method writes this column again.
        values.put("auto_location", weather.getAutoLocation());
        values.put("current_temperature", weather.getCurrentTemperature());
        values.put("current_air_quality", weather.getCurrentAirQuality());
        values.put("current_weather_type", weather.getCurrentWeatherType());
        values.put("day_weather_type", weather.getDayWeatherType());
        values.put("night_weather_type", weather.getNightWeatherType());
        values.put("day_temperature", weather.getDayTemperature());
        values.put("night_temperature", weather.getNightTemperature());
        values.put("day_wind_direction_type", weather.getDayWindDirectionType());
        values.put("night_wind_direction_type", weather.getNightWindDirectionType());
        values.put("day_wind_force", weather.getDayWindForce());
        values.put("night_wind_force", weather.getNightWindForce());
        values.put("sunrise_time", weather.getSunriseTime());
        values.put("sunset_time", weather.getSunsetTime());
        values.put("alarm", weather.getAlarmType());
        values.put("alarm_level", weather.getAlarmLevel());
        values.put("alarm_time", weather.getAlarmTime());
        // Returns the Uri the provider gives back for the new row.
        return mContentResolver.insert(CityProvider.WEATHER_FORECAST_CONTENT_URI, values);
    }
    
    /**
     * 根据AreaID更新天气信息
     */
    public long updateByAreaId(Weather weather){
        // _order and auto_location are not written, so a row keeps its position and location flag
        // across refreshes.
        ContentValues values = new ContentValues();
        values.put("area_id", weather.getAreaId());
        values.put("name_cn", weather.getNameCN());
        values.put("name_en", weather.getNameEN());
        values.put("district_cn", weather.getDistrictCN());
        values.put("district_en", weather.getDistrictEN());
        values.put("province_cn", weather.getProvinceCN());
        values.put("province_en", weather.getProvinceEN());
        values.put("nation_cn", weather.getNationCN());
        values.put("nation_en", weather.getNationEN());
        values.put("weather_update_time", weather.getWeatherUpdateTime());
        values.put("release_time", weather.getReleaseTime());
        values.put("current_temperature", weather.getCurrentTemperature());
        values.put("current_air_quality", weather.getCurrentAirQuality());
        values.put("current_weather_type", weather.getCurrentWeatherType());
        values.put("day_weather_type", weather.getDayWeatherType());
        values.put("night_weather_type", weather.getNightWeatherType());
        values.put("day_temperature", weather.getDayTemperature());
        values.put("night_temperature", weather.getNightTemperature());
        values.put("day_wind_direction_type", weather.getDayWindDirectionType());
        values.put("night_wind_direction_type", weather.getNightWindDirectionType());
        values.put("day_wind_force", weather.getDayWindForce());
        values.put("night_wind_force", weather.getNightWindForce());
        values.put("sunrise_time", weather.getSunriseTime());
        values.put("sunset_time", weather.getSunsetTime());
        // Hourly forecast fields are written here, although insert leaves them out.
        values.put("hourfc_type", weather.getHourfcType());
        values.put("hourfc_temperature", weather.getHourfcTemperature());
        values.put("hourfc_time", weather.getHourfcTime());
        values.put("alarm", weather.getAlarmType());
        values.put("alarm_level", weather.getAlarmLevel());
        values.put("alarm_time", weather.getAlarmTime());
        // Every row whose area_id matches is rewritten. The count of changed rows is widened from
        // int to long, and it is 0 when the area is not stored.
        return mContentResolver.update(CityProvider.WEATHER_FORECAST_CONTENT_URI, values, 
                "area_id" + " = ?", new String[]{weather.getAreaId()});
    }
    
    /**
     * 根据order删除街区
     */
    public void delete(int order){
        // The order is sent as a string argument, so delete(3) removes each row whose _order
        // equals 3; the count of removed rows is discarded.
        mContentResolver.delete(CityProvider.WEATHER_FORECAST_CONTENT_URI, "_order" + "= ?", new String[]{String.valueOf(order)});
    }
    
    /**
     * 更新定位街区
     */
    public long updateLocation(Weather weather){
        // Writes the same columns as updateByAreaId, area_id included, so the row with _order -1
        // can switch to a different area and keep its order.
        ContentValues values = new ContentValues();
        values.put("area_id", weather.getAreaId());
        values.put("name_cn", weather.getNameCN());
        values.put("name_en", weather.getNameEN());
        values.put("district_cn", weather.getDistrictCN());
        values.put("district_en", weather.getDistrictEN());
        values.put("province_cn", weather.getProvinceCN());
        values.put("province_en", weather.getProvinceEN());
        values.put("nation_cn", weather.getNationCN());
        values.put("nation_en", weather.getNationEN());
        values.put("weather_update_time", weather.getWeatherUpdateTime());
        values.put("release_time", weather.getReleaseTime());
        values.put("current_temperature", weather.getCurrentTemperature());
        values.put("current_air_quality", weather.getCurrentAirQuality());
        values.put("current_weather_type", weather.getCurrentWeatherType());
        values.put("day_weather_type", weather.getDayWeatherType());
        values.put("night_weather_type", weather.getNightWeatherType());
        values.put("day_temperature", weather.getDayTemperature());
        values.put("night_temperature", weather.getNightTemperature());
        values.put("day_wind_direction_type", weather.getDayWindDirectionType());
        values.put("night_wind_direction_type", weather.getNightWindDirectionType());
        values.put("day_wind_force", weather.getDayWindForce());
        values.put("night_wind_force", weather.getNightWindForce());
        values.put("sunrise_time", weather.getSunriseTime());
        values.put("sunset_time", weather.getSunsetTime());
        values.put("hourfc_type", weather.getHourfcType());
        values.put("hourfc_temperature", weather.getHourfcTemperature());
        values.put("hourfc_time", weather.getHourfcTime());
        values.put("alarm", weather.getAlarmType());
        values.put("alarm_level", weather.getAlarmLevel());
        values.put("alarm_time", weather.getAlarmTime());
        // Matches on _order -1 rather than on area_id, so it changes that row whatever area it
        // holds now; it returns 0 if no such row exists.
        return mContentResolver.update(CityProvider.WEATHER_FORECAST_CONTENT_URI, values, 
                "_order" + "= ?", new String[]{String.valueOf(-1)});
    }
    
    /**
     * 获取天气表中数据总数
     */
    public int getCount(){
        Cursor cursor = null;
        // Stays 0 if the query fails.
        int result = 0;
        try {
            // With a null projection and selection, every row is counted, the -1 row included.
            cursor = mContentResolver.query(CityProvider.WEATHER_FORECAST_CONTENT_URI, null, null, null, null);
            // cursor.getCount gives the row count without moving through the rows.
            result = cursor.getCount();
        } catch (Exception e) {
            L.e(TAG, e.getMessage());
        }finally{
            if (cursor != null) {
                cursor.close();
            }
        }
        L.i(TAG, "getCount = " + result);
        return result;
    }
    
    /**
     * 获取所有的AreaId
     */
    public String[] getAreaIds(){
        // Collected into a list first because the number of rows is known only after walking the
        // cursor.
        List<String> areaids = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // Only area_id is projected, and no sort order is given, so rows come back in the
            // provider's default order.
            cursor = mContentResolver.query(CityProvider.WEATHER_FORECAST_CONTENT_URI, new String[]{"area_id"}, null, null, null);
            // A failure part-way through keeps the ids already read.
            while (cursor.moveToNext()) {
                areaids.add(cursor.getString(cursor.getColumnIndex("area_id")));
            }
        } catch (Exception e) {
            L.e(TAG, e.getMessage());
        }finally{
            if (cursor != null) {
                cursor.close();
            }
        }
        String[] results = null;
        L.i(TAG, "areaids size = " + areaids.size());
        // Sized from the list, so a failed query yields an empty array, not null; three stored
        // rows give an array of length 3.
        results = new String[areaids.size()];
        areaids.toArray(results);
        return results;
    }
    
    /**
     * 根据Order返回AreaId
     */
    public String getAreadIdByOrder(int order){
        Cursor cursor = null;
        // Stays null when no row has this order; if several do, the last row's area_id wins.
        String result = null;
        try {
            // The order becomes its decimal string, so 5 is passed as "5" for the selection
            // argument.
            cursor = mContentResolver.query(CityProvider.WEATHER_FORECAST_CONTENT_URI, new String[]{"area_id"}, "_order" + "=?", new String[]{""+order}, null);
            while(cursor.moveToNext()){
                result = cursor.getString(cursor.getColumnIndex("area_id"));
            }
        } catch (Exception e) {
            L.e(TAG, e.getMessage());
        }finally{
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
    
    /**
     * 返回所有非定位街区id
     */
    public String[] getNoLocaitionAreaIds(){
        List<String> areaids = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // Excludes the row with _order -1 and keeps every other saved location; the array is
            // then built the same way as in getAreaIds.
            cursor = mContentResolver.query(CityProvider.WEATHER_FORECAST_CONTENT_URI, 
                    new String[]{"area_id"}, 
                    "_order" + "!= ?", 
                    new String[]{"-1"}, 
                    null);
            while (cursor.moveToNext()) {
                areaids.add(cursor.getString(cursor.getColumnIndex("area_id")));
            }
        } catch (Exception e) {
            L.e(TAG, e.getMessage());
        }finally{
            if (cursor != null) {
                cursor.close();
            }
        }
        String[] results = null;
        L.i(TAG, "areaids size = " + areaids.size());
        results = new String[areaids.size()];
        areaids.toArray(results);
        return results;
    }
    
    /**
     * 获取一组天气信息
     */
    public List<Weather> getWeathers(){
        Cursor cursor = null;
        List<Weather> results = new ArrayList<Weather>();
        try {
            // Sorted ascending by _order, so the -1 row, when present, comes first.
            cursor = App.getContext().getContentResolver().query(CityProvider.WEATHER_FORECAST_CONTENT_URI, null, null, null, "_order");
            while (cursor.moveToNext()) {
                // A fresh Weather for each row, so the list entries never share one object.
                Weather weather = new Weather();
                initWeather(cursor, weather);
                results.add(weather);
            }
        } catch (Exception e) {
            // On failure the rows read before the error are still returned.
            L.e(TAG, e.getMessage());
        }finally{
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }
    
    /**
     * 装载数据
     */
    private void initWeather(Cursor cursor, Weather weather ){
        // Reads only the cursor's current row, which the caller has already positioned. Each
        // column is looked up by name, so the query must project all of these columns; getWeathers
        // and getWeather do this by passing a null projection.
        weather.setAreaId(cursor.getString(cursor.getColumnIndex("area_id")));
        weather.setNameCN(cursor.getString(cursor.getColumnIndex("name_cn")));
        weather.setNameEN(cursor.getString(cursor.getColumnIndex("name_en")));
        weather.setDistrictCN(cursor.getString(cursor.getColumnIndex("district_cn")));
        weather.setDistrictEN(cursor.getString(cursor.getColumnIndex("district_en")));
        weather.setProvinceCN(cursor.getString(cursor.getColumnIndex("province_cn")));
        weather.setProvinceEN(cursor.getString(cursor.getColumnIndex("province_en")));
        weather.setNationCN(cursor.getString(cursor.getColumnIndex("nation_cn")));
        weather.setNationEN(cursor.getString(cursor.getColumnIndex("nation_en")));
        weather.setWeatherUpdateTime(cursor.getString(cursor.getColumnIndex("weather_update_time")));
        weather.setReleaseTime(cursor.getString(cursor.getColumnIndex("release_time")));
        weather.setCurrentTemperature(cursor.getString(cursor.getColumnIndex("current_temperature")));
        weather.setCurrentAirQuality(cursor.getString(cursor.getColumnIndex("current_air_quality")));
        // _order and auto_location are the only integer columns read here.
        weather.setOrder(cursor.getInt(cursor.getColumnIndex("_order")));
        weather.setAutoLocation(cursor.getInt(cursor.getColumnIndex("auto_location")));
        weather.setCurrentWeatherType(cursor.getString(cursor.getColumnIndex("current_weather_type")));
        weather.setDayWeatherType(cursor.getString(cursor.getColumnIndex("day_weather_type")));
        weather.setNightWeatherType(cursor.getString(cursor.getColumnIndex("night_weather_type")));
        weather.setDayTemperature(cursor.getString(cursor.getColumnIndex("day_temperature")));
        weather.setNightTemperature(cursor.getString(cursor.getColumnIndex("night_temperature")));
        weather.setDayWindDirectionType(cursor.getString(cursor.getColumnIndex("day_wind_direction_type")));
        weather.setNightWindDirectionType(cursor.getString(cursor.getColumnIndex("night_wind_direction_type")));
        weather.setDayWindForce(cursor.getString(cursor.getColumnIndex("day_wind_force")));
        weather.setNightWindForce(cursor.getString(cursor.getColumnIndex("night_wind_force")));
        weather.setSunriseTime(cursor.getString(cursor.getColumnIndex("sunrise_time")));
        weather.setSunsetTime(cursor.getString(cursor.getColumnIndex("sunset_time")));
        // hourfc values exist only after an update method has written them, since insert does not.
        weather.setHourfcType(cursor.getString(cursor.getColumnIndex("hourfc_type")));
        weather.setHourfcTemperature(cursor.getString(cursor.getColumnIndex("hourfc_temperature")));
        weather.setHourfcTime(cursor.getString(cursor.getColumnIndex("hourfc_time")));
        weather.setAlarmType(cursor.getString(cursor.getColumnIndex("alarm")));
        weather.setAlarmLevel(cursor.getString(cursor.getColumnIndex("alarm_level")));
        weather.setAlarmTime(cursor.getString(cursor.getColumnIndex("alarm_time")));
    }
    
    /**
     * Returns the Weather for one order, filled by initWeather. With no match it returns a Weather
     * from the no-argument constructor rather than null; with several matches, later rows
     * overwrite earlier ones.
     */
    public Weather getWeather(int order){
        Weather result = new Weather();
        Cursor cursor = null;
        try {
            // Same selection as getId; the sort has no effect when a single row matches.
            cursor = App.getContext().getContentResolver().query(CityProvider.WEATHER_FORECAST_CONTENT_URI, null, "_order" + "= ?", new String[]{String.valueOf(order)}, "_order");
            while (cursor.moveToNext()) {
                initWeather(cursor, result);
            }
        } catch (Exception e) {
            L.e(TAG, e.getMessage());
        }finally{
            if (cursor != null) {
                cursor.close();
            }
        }
        return result ;
    }
    
    /**
     * 根据Order返回id
     */
    public int getId(int order){
        Cursor cursor = null;
        // 0 is returned when no row has this order or the query fails.
        int result = 0;
        try {
            // Requests the full projection, although only _id is read.
            cursor = App.getContext().getContentResolver().query(CityProvider.WEATHER_FORECAST_CONTENT_URI, null, "_order" + "= ?", new String[]{String.valueOf(order)}, "_order");
            while (cursor.moveToNext()) {
                // Reads the provider's _id column, which insert never sets itself.
                result = cursor.getInt(cursor.getColumnIndex("_id"));
            }
        } catch (Exception e) {
            L.e(TAG, e.getMessage());
        }finally{
            if (cursor != null) {
                cursor.close();
            }
        }
        return result ;
    }
    
}
