package cn.dradaria.weather.task;

import cn.dradaria.weather.app.Constant.OperationType;
import cn.dradaria.weather.common.UrlConstant;
import okhttp3.HttpUrl;

/**
 * Exact city search, the fallback when the fuzzy search finds nothing: GET
 * LOCATION_SERVER_BASE_URL + "search" with q={keywords}, that is
 * /locations/v1/cities/search?apikey=…&language=…&q=…. The body is an array of locations
 * whose name equals the keywords.
 */
public class PreciseCitySearchTask extends WeatherTask {

	private static final String TASK_TYPE = "TYPE_PRECISE_CITY_SEARCH";

	private final String mKeywords;

	public PreciseCitySearchTask(String keywords, OperationType type, TaskListener listener) {
		super(TASK_TYPE, "", type, listener);
		mKeywords = keywords == null ? "" : keywords.trim();
	}

	public static String getTaskType() {
		return TASK_TYPE;
	}

	@Override
	protected HttpUrl buildUrl() {
		return newUrlBuilder(UrlConstant.LOCATION_SERVER_BASE_URL)
				.addPathSegment("search")
				.addQueryParameter("q", mKeywords)
				.build();
	}
}
