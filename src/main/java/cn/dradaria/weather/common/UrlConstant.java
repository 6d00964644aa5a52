/*
 * Base URLs for the weather web service's location, current condition, forecast, alert, index and
 * air quality endpoints, together with the key and secret values sent with requests.
 */
package cn.dradaria.weather.common;

public class UrlConstant {
	
	/**
	 * Each base URL ends in a slash, so callers append a path segment such as a city or location
	 * key directly, with no separator.
	 */
	public static final String LOCATION_SERVER_BASE_URL = "https://api.weathercn.com/locations/v1/cities/";
	public static final String LOCATION_SERVER_LOC_KEY_BASE_URL = "https://api.weathercn.com/locations/v1/";
	public static final String CURRENT_CONDITION_SERVER_BASE_URL = "https://api.weathercn.com/currentconditions/v1/";
	public static final String HOURLY_FORECAST_BASE_URL = "https://api.weathercn.com/forecasts/v1/hourly/24hour/";
	public static final String DAILY_FORECAST_BASE_URL = "https://api.weathercn.com/forecasts/v1/daily/10day/";
	public static final String WEATHER_ALERT_BASE_URL = "https://api.weathercn.com/alerts/v1/";
	public static final String INDICES_BASE_URL = "https://api.weathercn.com/indices/v1/daily/1day/";
	public static final String AIR_QUALITY_BASE_URL = "https://api.weathercn.com/airquality/v1/global/observations/";
	
	public static final String API_KEY = "YOUR_API_KEY";
	public static final String SECRET = "YOUR_SECRET";
	
}
