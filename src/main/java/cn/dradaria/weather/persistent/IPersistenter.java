package cn.dradaria.weather.persistent;

import cn.dradaria.weather.model.WeatherModel;

import java.util.List;

/**
 * interface for storage the cache info.
 */
public interface IPersistenter {
    /***
     * interface for getting all the citys from the db
     *
     * @param queryCallback see{@link QueryCallback }
     */
    void getAllCitys(QueryCallback queryCallback);

    /***
     * interface for getting all the hot citys from the db
     *
     * @param queryCallback see{@link QueryCallback }
     */
    void getHotCitys(QueryCallback queryCallback);

    /***
     * interface for getting the weather info
     *
     * @param cityID the city ID which want to be get
     * @param queryCallback see{@link QueryCallback }
     */
    void getWeatherInfoByID(String cityID, QueryCallback queryCallback);

    /***
     * interface for getting the weather info
     *
     * @param cityID the city ID which want to be get
     * @param queryCallback see{@link QueryCallback }
     */
    void getWeatherInfoByIDV2(String cityID, QueryCallback queryCallback);

    /***
     * interface for getting the weather info for all the city
     *
     * @param queryCallback see{@link QueryCallback }
     */
    void getAllWeatherInfo(QueryCallback queryCallback);


    /**
     * Answers directly instead of through a QueryCallback, so the caller's thread waits until the
     * IDs are ready.
     */
    List<String> getAllCityIDs();

    /***
     * interface for add a city info to the db
     *
     * @param model The entity which want to be add
     */
    void addWeatherInfo(WeatherModel model);


    void addWeatherInfo(WeatherModel model,int index);


    /***
     * interface for update a city info to the db
     *
     * @param model The entity which want to be update
     */
    void updateWeatherInfo(WeatherModel model);

    void updateLocationWeather(WeatherModel model);

    void updateWeatherInfoForNubia(WeatherModel model);

    /***
     * interface for delete the city info from the db
     *
     * @param model The entity which want to be delete
     */
    void removeWeatherInfo(WeatherModel model);

    /***
     * interface for delete all the manually added city info from the db
     */
    void clearManualWeatherInfo();

    void changeIndex(WeatherModel model);

    void setWeatherInfo(List<WeatherModel> weathers);
}
