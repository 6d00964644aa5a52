package cn.dradaria.weather.task;

import cn.dradaria.weather.app.Constant.OperationType;
import cn.dradaria.weather.common.UrlConstant;
import okhttp3.HttpUrl;

/**
 * Fuzzy city search: GET LOCATION_SERVER_BASE_URL + "autocomplete" with q={keywords}, that is
 * /locations/v1/cities/autocomplete?apikey=…&language=…&q=…. The body is an array of
 * locations whose names start with or contain the keywords; an empty array makes the caller try
 * PreciseCitySearchTask.
 */
public class CitySearchTask extends WeatherTask {

	private static final String TASK_TYPE = "TYPE_CITY_SEARCH";

	private final String mKeywords;

	public CitySearchTask(String keywords, OperationType type, TaskListener listener) {
		super(TASK_TYPE, "", type, listener);
		mKeywords = keywords == null ? "" : keywords.trim();
	}

	public static String getTaskType() {
		return TASK_TYPE;
	}

	@Override
	protected HttpUrl buildUrl() {
		return newUrlBuilder(UrlConstant.LOCATION_SERVER_BASE_URL)
				.addPathSegment("autocomplete")
				.addQueryParameter("q", mKeywords)
				.build();
	}
}
