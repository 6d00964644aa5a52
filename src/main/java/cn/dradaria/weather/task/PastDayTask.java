package cn.dradaria.weather.task;

/**
 * Past-day weather. No endpoint serves it and nothing queues it; only its task type is known, so
 * that a result of this type can be recognised and dropped.
 */
public class PastDayTask {

	private static final String TASK_TYPE = "TYPE_PAST_DAY";

	public static String getTaskType() {
		return TASK_TYPE;
	}
}
