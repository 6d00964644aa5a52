package cn.dradaria.weather.task;

import cn.dradaria.weather.app.Constant.OperationType;
import okhttp3.HttpUrl;

/**
 * All-in-one request to the vendor's own weather server (the "TYPE_NUBIA_SERVER" branch of
 * OverAllControl, which Constant.TYPE_SERVER never selects). No address of that server is known,
 * so the task has no URL and always ends in doException.
 */
public class NubiaServerTask extends WeatherTask {

	private static final String TASK_TYPE = "TYPE_NUBIA_SERVER";

	public NubiaServerTask(String areadID, OperationType type, TaskListener listener) {
		super(TASK_TYPE, areadID, type, listener);
	}

	public static String getTaskType() {
		return TASK_TYPE;
	}

	@Override
	protected HttpUrl buildUrl() {
		return null;
	}
}
