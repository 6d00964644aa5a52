package cn.dradaria.weather.task;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.dradaria.weather.app.Constant;
import cn.dradaria.weather.app.Constant.OperationType;
import cn.dradaria.weather.common.UrlConstant;
import cn.dradaria.weather.utils.LanguageUtil;
import cn.dradaria.weather.utils.ZLog;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One HTTP GET against the weather server, run on the ThreadPool. The subclass names the URL;
 * this class sends it and reports to the listener on the pool thread:
 * doSuccess for a 2xx response (the listener reads the body), doFail for any other status (the
 * listener closes the response), doException(taskMap, null) when no response could be had.
 * <p>
 * Every request carries the query parameters apikey (UrlConstant.API_KEY) and language
 * ("zh-cn" or "en"). When the Java system property "weather.server" holds scheme://host:port,
 * that scheme, host and port replace the ones of the URL and the path and query are kept.
 */
public abstract class WeatherTask implements Runnable {

	private static final String TAG = "WeatherTask";

	/**
	 * System property naming another server (scheme://host:port) for every task.
	 */
	public static final String SERVER_PROPERTY = "weather.server";

	private static final String LANGUAGE_CN = "zh-cn";
	private static final String LANGUAGE_EN = "en";

	/**
	 * One client for all tasks, so connections and threads are shared.
	 */
	private static final OkHttpClient sHttpClient = new OkHttpClient.Builder()
			.connectTimeout(15, TimeUnit.SECONDS)
			.readTimeout(20, TimeUnit.SECONDS)
			.build();

	public interface TaskListener {
		void doSuccess(Map<String, String> taskMap, Response response);

		void doFail(Map<String, String> taskMap, Response response);

		void doException(Map<String, String> taskMap, Response response);
	}

	private final String mTaskType;
	protected final String mAreaID;
	private final OperationType mOperationType;
	private final TaskListener mListener;

	/**
	 * @param taskType the value the subclass's static getTaskType() returns
	 * @param areaID   area key the task is about; "" for searches
	 */
	protected WeatherTask(String taskType, String areaID, OperationType type, TaskListener listener) {
		mTaskType = taskType;
		mAreaID = areaID == null ? "" : areaID;
		mOperationType = type == null ? OperationType.PASSIVE : type;
		mListener = listener;
	}

	/**
	 * The URL on the task's own server, before any "weather.server" rewrite. Null means the task
	 * has nowhere to go and ends in doException.
	 */
	protected abstract HttpUrl buildUrl();

	/**
	 * Builder on base with the parameters every request carries. Path segments added to it
	 * replace the base's trailing empty segment, so base "…/alerts/v1/" plus "101" gives
	 * "…/alerts/v1/101".
	 */
	protected static HttpUrl.Builder newUrlBuilder(String base) {
		return HttpUrl.get(base).newBuilder()
				.addQueryParameter("apikey", UrlConstant.API_KEY)
				.addQueryParameter("language", getLanguage());
	}

	private static String getLanguage() {
		try {
			return LanguageUtil.isChinese() ? LANGUAGE_CN : LANGUAGE_EN;
		} catch (Exception e) {
			// No application resources yet.
			return LANGUAGE_CN;
		}
	}

	/**
	 * Points url at the server named by the "weather.server" property, keeping path and query.
	 * Unset, empty or unparsable values leave url unchanged.
	 */
	static HttpUrl applyServerSetting(HttpUrl url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.trim().isEmpty()) {
			return url;
		}
		HttpUrl serverUrl = HttpUrl.parse(server.trim());
		if (serverUrl == null) {
			ZLog.w(TAG, "ignore bad " + SERVER_PROPERTY + " = " + server);
			return url;
		}
		return url.newBuilder()
				.scheme(serverUrl.scheme())
				.host(serverUrl.host())
				.port(serverUrl.port())
				.build();
	}

	/**
	 * A new map for each run, holding the task type, the area key and the operation type name.
	 */
	private Map<String, String> buildTaskMap() {
		Map<String, String> taskMap = new HashMap<String, String>();
		taskMap.put(Constant.KEY_MAP_TYPE, mTaskType);
		taskMap.put(Constant.KEY_MAP_AREAID, mAreaID);
		taskMap.put(Constant.KEY_MAP_OPERATION_TYPE, mOperationType.name());
		return taskMap;
	}

	@Override
	public void run() {
		Map<String, String> taskMap = buildTaskMap();
		if (mListener == null) {
			ZLog.w(TAG, mTaskType + " has no listener, skipped");
			return;
		}

		Response response;
		try {
			HttpUrl url = buildUrl();
			if (url == null) {
				ZLog.w(TAG, mTaskType + " has no url");
				mListener.doException(taskMap, null);
				return;
			}
			url = applyServerSetting(url);
			ZLog.d(TAG, mTaskType + " GET " + url);
			Request request = new Request.Builder().url(url).get().build();
			response = sHttpClient.newCall(request).execute();
		} catch (Exception e) {
			ZLog.e(TAG, mTaskType + " request fail", e);
			notifyException(taskMap);
			return;
		}

		if (response.isSuccessful()) {
			try {
				mListener.doSuccess(taskMap, response);
			} catch (Exception e) {
				// A body the models cannot digest must not kill the pool thread; it is reported
				// like any other failure to get data.
				ZLog.e(TAG, mTaskType + " doSuccess fail", e);
				notifyException(taskMap);
			} finally {
				response.close();
			}
		} else {
			ZLog.w(TAG, mTaskType + " response code " + response.code());
			try {
				mListener.doFail(taskMap, response);
			} catch (Exception e) {
				ZLog.e(TAG, mTaskType + " doFail fail", e);
				response.close();
			}
		}
	}

	private void notifyException(Map<String, String> taskMap) {
		try {
			mListener.doException(taskMap, null);
		} catch (Exception e) {
			ZLog.e(TAG, mTaskType + " doException fail", e);
		}
	}
}
