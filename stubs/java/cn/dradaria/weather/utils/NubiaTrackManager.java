// Stand-in for the device maker's analytics client NubiaTrackManager (a vendor service binding, not
// published). It does not bind to any service: every event is written to the log (tag
// "NubiaTrackManager") with the app name, the event and its values.
package cn.dradaria.weather.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public class NubiaTrackManager {
	private static final String TAG = "NubiaTrackManager";

	private static NubiaTrackManager sInstance;

	private Context mContext;

	private NubiaTrackManager() {
	}

	public static synchronized NubiaTrackManager getInstance() {
		if (sInstance == null) {
			sInstance = new NubiaTrackManager();
		}
		return sInstance;
	}

	/**
	 * Keeps the application context; events sent before init are still logged, marked as such.
	 */
	public synchronized void init(Context context) {
		mContext = context == null ? null : context.getApplicationContext();
		Log.i(TAG, "init " + (mContext == null ? "null" : mContext.getPackageName()));
	}

	public void sendEvent(String appName, String event) {
		log(appName, event, "");
	}

	public void sendEvent(String appName, Bundle bundle) {
		if (bundle == null) {
			log(appName, null, "");
			return;
		}
		StringBuilder values = new StringBuilder();
		// Sorted so the same bundle always logs the same line.
		for (String key : new TreeSet<String>(bundle.keySet())) {
			if ("event".equals(key)) {
				continue;
			}
			values.append(' ').append(key).append('=').append(bundle.get(key));
		}
		log(appName, bundle.getString("event"), values.toString());
	}

	public void sendEvent(String appName, String event, String key, boolean value) {
		log(appName, event, " " + key + "=" + value);
	}

	public void sendEvent(String appName, String event, String key, String value) {
		log(appName, event, " " + key + "=" + value);
	}

	/**
	 * Drops the context; later events are logged as sent without init.
	 */
	public synchronized void unbindServiceInvoked() {
		Log.i(TAG, "unbind");
		mContext = null;
	}

	private synchronized void log(String appName, String event, String values) {
		Log.i(TAG, (mContext == null ? "(not initialised) " : "") + "app=" + appName + " event=" + event + values);
	}
}
