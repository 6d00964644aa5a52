package cn.dradaria.weather.persistent;

import cn.dradaria.weather.model.CityModel;
import cn.dradaria.weather.model.WeatherModel;

import java.util.List;

/**
 * callback for query db.
 */
public class QueryCallback {


    /**
     * callback for query db.
     */
    public void onQueryAllWeatherComplete(List<WeatherModel> result) {

    }


    /**
     * callback for query db.
     */
    public void onQueryWeatherByIDComplete(List<WeatherModel> result) {


    }


    /**
     * callback for query db.
     */
    public void onQueryAllCityComplete(List<CityModel> result) {

    }

    /**
     * callback for query db.
     */
    public void onQueryHotCityComplete(List<CityModel> result) {

    }


}
