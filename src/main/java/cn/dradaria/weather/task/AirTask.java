package cn.dradaria.weather.task;

import cn.dradaria.weather.app.Constant.OperationType;
import cn.dradaria.weather.common.UrlConstant;
import okhttp3.HttpUrl;

/**
 * Air quality: GET AIR_QUALITY_BASE_URL + {area key}. The body is one object for AQIModel.
 */
public class AirTask extends WeatherTask {

	private static final String TASK_TYPE = "TYPE_AIR";

	public AirTask(String areadID, OperationType type, TaskListener listener) {
		super(TASK_TYPE, areadID, type, listener);
	}

	public static String getTaskType() {
		return TASK_TYPE;
	}

	@Override
	protected HttpUrl buildUrl() {
		return newUrlBuilder(UrlConstant.AIR_QUALITY_BASE_URL)
				.addPathSegment(mAreaID)
				.build();
	}
}
