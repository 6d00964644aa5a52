package cn.dradaria.weather.task;

import cn.dradaria.weather.app.Constant.OperationType;
import cn.dradaria.weather.common.UrlConstant;
import okhttp3.HttpUrl;

/**
 * Hourly forecast: GET HOURLY_FORECAST_BASE_URL + {area key} with details=true and metric=true
 * (temperatures in degrees Celsius). The body is an array of hours.
 */
public class HourfcTask extends WeatherTask {

	private static final String TASK_TYPE = "TYPE_HOURFC";

	public HourfcTask(String areadID, OperationType type, TaskListener listener) {
		super(TASK_TYPE, areadID, type, listener);
	}

	public static String getTaskType() {
		return TASK_TYPE;
	}

	@Override
	protected HttpUrl buildUrl() {
		return newUrlBuilder(UrlConstant.HOURLY_FORECAST_BASE_URL)
				.addPathSegment(mAreaID)
				.addQueryParameter("details", "true")
				.addQueryParameter("metric", "true")
				.build();
	}
}
