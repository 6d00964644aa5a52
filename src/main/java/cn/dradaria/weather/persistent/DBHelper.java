/*
 * Builds model lists from content-provider cursors. The two city readers map city-table columns to
 * CityModel objects. The two weather queries ask WeatherProvider's forecast URI with located rows
 * first and pass the cursor to getAllWeathers. getAllWeathers rebuilds one WeatherModel per row
 * from the stored JSON columns. Android Trace sections wrap the weather parsing so it shows up in
 * system traces.
 */
package cn.dradaria.weather.persistent;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Trace;
import android.text.TextUtils;

import cn.dradaria.weather.logic.db.WeatherProvider;
import cn.dradaria.weather.model.AQIModel;
import cn.dradaria.weather.model.AlarmModel;
import cn.dradaria.weather.model.CityModel;
import cn.dradaria.weather.model.Forecast5dModel;
import cn.dradaria.weather.model.HourfcModel;
import cn.dradaria.weather.model.IndexModel;
import cn.dradaria.weather.model.NubiaServerModel;
import cn.dradaria.weather.model.ObserveModel;
import cn.dradaria.weather.model.WeatherModel;
import cn.dradaria.weather.utils.ZLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns provider cursors into model lists. Each reader closes the cursor it is given, so callers
 * must not use that cursor afterwards.
 */
public class DBHelper {

    /**
     * Each row becomes a full CityModel: province, the city name in three forms, the district name
     * in three forms, and areaId. A null cursor gives an empty list.
     */
    public static List<CityModel> getAllCities(Cursor cursor) {
        List<CityModel> citys = new ArrayList<>();
        if (cursor == null) {
            return citys;
        }
        try {
            // An exception on any row ends the loop in the catch below, and the rows already added
            // are still returned.
            while (cursor.moveToNext()) {
                String province = cursor.getString(cursor.getColumnIndex("province"));
                String cityNameCN = cursor.getString(cursor.getColumnIndex("city_cn"));
                String cityNamePinyin = cursor.getString(cursor.getColumnIndex("city_pinyin"));
                String cityNamePY = cursor.getString(cursor.getColumnIndex("city_py"));
                String districtNameCN = cursor.getString(cursor.getColumnIndex("name_cn"));
                String districtNamePinyin = cursor.getString(cursor.getColumnIndex("name_pinyin"));
                String districtNamePY = cursor.getString(cursor.getColumnIndex("name_py"));
                String cityID = cursor.getString(cursor.getColumnIndex("areaId"));
                CityModel item = new CityModel(province, cityNameCN, cityNamePinyin, cityNamePY, districtNameCN, districtNamePinyin, districtNamePY, cityID);
                citys.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return citys;
    }

    /**
     * Hot-city rows carry only name and areaId, so the two-argument CityModel constructor is used.
     */
    public static List<CityModel> getHotCities(Cursor cursor) {
        List<CityModel> citys = new ArrayList<>();
        if (cursor == null) {
            return citys;
        }
        try {
            while (cursor.moveToNext()) {
                String cityName = cursor.getString(cursor.getColumnIndex("name"));
                String areaID = cursor.getString(cursor.getColumnIndex("areaId"));
                CityModel item = new CityModel(cityName, areaID);
                citys.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return citys;
    }

    public static WeatherModel getWeatherModelByID(String cityID, Context context) {
        ContentResolver resolver = context.getContentResolver();
        // The id is bound through the placeholder rather than concatenated. Sorting by is_location
        // DESC puts a located row (1) before a manually added one (0), so when both share an id
        // the located one is returned.
        Cursor cursor = resolver.query(WeatherProvider.WEATHER_FORECAST_CONTENT_URI, null, "area_id = ?", new String[] { cityID }, "is_location DESC ");
        List<WeatherModel> weathers = getAllWeathers(cursor);
        if (!weathers.isEmpty()) {
            return weathers.get(0);
        } else {
            // Null means no stored row for this id. A null cursor from the resolver also ends
            // here, because getAllWeathers handles it.
            return null;
        }
    }

    public static List<WeatherModel> getAllWeatherSync(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // Located rows come first, then the others.
        final Cursor cursor = resolver.query(WeatherProvider.WEATHER_FORECAST_CONTENT_URI, null, null, null, "is_location DESC ");
        List<WeatherModel> weathers = getAllWeathers(cursor);
        if (!weathers.isEmpty()) {
            return weathers;
        } else {
            // Callers get null, not an empty list, when nothing is stored, so they must check for
            // null.
            return null;

        }
    }

    public static List<WeatherModel> getAllWeathers(Cursor cursor) {
        // Sections must balance: the outer one is ended on the early return and in the final
        // finally, and each per-row section in its own finally.
        Trace.beginSection("DB getAllWeathers");
        List<WeatherModel> weathers = new ArrayList<>();
        // An empty result is closed and returned at once, skipping the parse loop.
        if (cursor == null || cursor.getCount() == 0) {
            ZLog.v("getAllWeathers", "getAllWeathers 0");
            if (cursor != null) {
                cursor.close();
            }
            Trace.endSection();
            return weathers;
        }
        try {
            while (cursor.moveToNext()) {
                String areaID = cursor.getString(cursor.getColumnIndex("area_id"));
                int isLocated = cursor.getInt(cursor.getColumnIndex("is_location"));

                String cityName = cursor.getString(cursor.getColumnIndex("city_name"));

                String alarm = cursor.getString(cursor.getColumnIndex("alarm_json"));
                String aqi = cursor.getString(cursor.getColumnIndex("aqi_json"));
                String forecast5d = cursor.getString(cursor.getColumnIndex("forecast5d_json"));
                String hourfc = cursor.getString(cursor.getColumnIndex("hourfc_json"));
                String index = cursor.getString(cursor.getColumnIndex("index_json"));
                cursor.getString(cursor.getColumnIndex("pastday_json"));
                String observe = cursor.getString(cursor.getColumnIndex("observe_json"));
                // The stored time is applied to both the data time and the refresh time below.
                long updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));

                cursor.getColumnIndex("all_data");
                String all = cursor.getString(cursor.getColumnIndex("all_data"));

                String parentCityID = cursor.getString(cursor.getColumnIndex("parent_city_id"));
                String gmtOffSet = cursor.getString(cursor.getColumnIndex("timezone_id"));
                Trace.beginSection("DB WeatherModel");
                try {

                    WeatherModel model = new WeatherModel();
                    model.setmCityName(cityName);
                    model.setmAreaID(areaID);
                    model.setmParentCityID(parentCityID);
                    model.setGmtOffSet(gmtOffSet);
                    // The is_location integer becomes the model's type, so located and manual
                    // cities can be told apart.
                    model.setmType(isLocated);
                    try {
                        if ("TYPE_NWS_SERVER".equals("TYPE_NWS_SERVER")) {
                            // Empty all_data (null or "") means the row keeps each part in its own
                            // JSON column, so every part is built separately with the area id.
                            // Otherwise all_data is parsed by NubiaServerModel, which fills the
                            // model and returns the reference kept from then on.
                            if (TextUtils.isEmpty(all)) {
                                AlarmModel alarmModel = AlarmModel.buildForHuaFeng(areaID, alarm);
                                model.setmAlarm(alarmModel);

                                AQIModel aqiModel = AQIModel.buildForHuaFeng(areaID, aqi);
                                model.setmAQI(aqiModel);

                                Forecast5dModel forecast5dModel = Forecast5dModel.buildForHuaFeng(areaID, forecast5d);
                                model.setmForecast5d(forecast5dModel);

                                HourfcModel hourfcModel = HourfcModel.buildForHuaFeng(areaID, hourfc);
                                model.setmHourfc(hourfcModel);

                                IndexModel indexModel = IndexModel.buildForHuaFeng(areaID, index);
                                model.setmIndex(indexModel);

                                ObserveModel observeModel = ObserveModel.buildForHuaFeng(areaID, observe);
                                model.setmObserve(observeModel);
                            } else {
                                NubiaServerModel nubiaServerModel = NubiaServerModel.build(areaID, all);
                                model = nubiaServerModel.build(model);
                            }
                        } else if ("TYPE_NWS_SERVER".equals("TYPE_NUBIA_SERVER")) {
                            NubiaServerModel nubiaServerModel = NubiaServerModel.build(areaID, all);
                            model = nubiaServerModel.build(model);
                        }
                    } catch (Exception e) {
                        // A parse failure is only logged. The model is still added below with its
                        // name, ids, type and time, but possibly without weather parts.
                        ZLog.e("DBHelper", " ", e);
                    }

                    // Set after parsing, so update_time is the value the model ends with whichever
                    // branch ran.
                    model.setmTime(updateTime);
                    model.setmRefreshTime(updateTime);
                    weathers.add(model);
                } finally {
                    Trace.endSection();
                }
            }
        } catch (Exception e) {
            // An error outside the per-row parse, such as reading a column, stops the loop. The
            // models already built are returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            Trace.endSection();
        }
        return weathers;
    }

}
