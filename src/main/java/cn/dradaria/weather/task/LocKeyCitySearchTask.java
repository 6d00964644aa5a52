package cn.dradaria.weather.task;

import cn.dradaria.weather.app.Constant.OperationType;
import cn.dradaria.weather.common.UrlConstant;
import okhttp3.HttpUrl;

/**
 * Location by key: GET LOCATION_SERVER_LOC_KEY_BASE_URL + {area key}. The body is one location object,
 * whose time zone is what the city model lacks.
 */
public class LocKeyCitySearchTask extends WeatherTask {

	private static final String TASK_TYPE = "TYPE_LOC_KEY_CITY";

	public LocKeyCitySearchTask(String areadID, OperationType type, TaskListener listener) {
		super(TASK_TYPE, areadID, type, listener);
	}

	public static String getTaskType() {
		return TASK_TYPE;
	}

	@Override
	protected HttpUrl buildUrl() {
		return newUrlBuilder(UrlConstant.LOCATION_SERVER_LOC_KEY_BASE_URL)
				.addPathSegment(mAreaID)
				.build();
	}
}
