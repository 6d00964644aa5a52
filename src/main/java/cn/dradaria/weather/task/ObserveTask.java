package cn.dradaria.weather.task;

import cn.dradaria.weather.app.Constant.OperationType;
import cn.dradaria.weather.common.UrlConstant;
import okhttp3.HttpUrl;

/**
 * Current conditions: GET CURRENT_CONDITION_SERVER_BASE_URL + {area key} with details=true, which
 * adds real-feel temperature, UV index, visibility and wind. The body is an array of one entry.
 */
public class ObserveTask extends WeatherTask {

	private static final String TASK_TYPE = "TYPE_OBSERVE";

	public ObserveTask(String areadID, OperationType type, TaskListener listener) {
		super(TASK_TYPE, areadID, type, listener);
	}

	public static String getTaskType() {
		return TASK_TYPE;
	}

	@Override
	protected HttpUrl buildUrl() {
		return newUrlBuilder(UrlConstant.CURRENT_CONDITION_SERVER_BASE_URL)
				.addPathSegment(mAreaID)
				.addQueryParameter("details", "true")
				.build();
	}
}
