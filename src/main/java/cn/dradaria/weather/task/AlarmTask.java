package cn.dradaria.weather.task;

import cn.dradaria.weather.app.Constant.OperationType;
import cn.dradaria.weather.common.UrlConstant;
import okhttp3.HttpUrl;

/**
 * Weather alerts: GET WEATHER_ALERT_BASE_URL + {area key} with details=true. The body is an array, empty when there are no alerts.
 */
public class AlarmTask extends WeatherTask {

	private static final String TASK_TYPE = "TYPE_ALARM";

	public AlarmTask(String areadID, OperationType type, TaskListener listener) {
		super(TASK_TYPE, areadID, type, listener);
	}

	public static String getTaskType() {
		return TASK_TYPE;
	}

	@Override
	protected HttpUrl buildUrl() {
		return newUrlBuilder(UrlConstant.WEATHER_ALERT_BASE_URL)
				.addPathSegment(mAreaID)
				.addQueryParameter("details", "true")
				.build();
	}
}
