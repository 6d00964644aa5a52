package cn.dradaria.weather.task;

import cn.dradaria.weather.app.Constant.OperationType;
import cn.dradaria.weather.common.UrlConstant;
import okhttp3.HttpUrl;

/**
 * Daily forecast: GET DAILY_FORECAST_BASE_URL + {area key} with details=true (sun times, wind) and
 * metric=true. The body is one object holding DailyForecasts.
 */
public class Forecast5dTask extends WeatherTask {

	private static final String TASK_TYPE = "TYPE_FORECAST5D";

	public Forecast5dTask(String areadID, OperationType type, TaskListener listener) {
		super(TASK_TYPE, areadID, type, listener);
	}

	public static String getTaskType() {
		return TASK_TYPE;
	}

	@Override
	protected HttpUrl buildUrl() {
		return newUrlBuilder(UrlConstant.DAILY_FORECAST_BASE_URL)
				.addPathSegment(mAreaID)
				.addQueryParameter("details", "true")
				.addQueryParameter("metric", "true")
				.build();
	}
}
