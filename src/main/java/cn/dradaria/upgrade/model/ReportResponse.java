package cn.dradaria.upgrade.model;

import android.text.TextUtils;

import cn.dradaria.upgrade.util.Ulog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of service/upgrade_report.do, already decrypted: {"code":0,...} means the report was
 * taken.
 */
public class ReportResponse {
	private static final String TAG = "ReportResponse";

	/**
	 * @param json the decrypted reply body, may be null
	 * @return true only for a JSON object whose "code" is 0; false for null, empty, "server_busy",
	 *         malformed JSON or any other code
	 */
	public static boolean isOK(String json) {
		if (json == null || TextUtils.isEmpty(json.trim())) {
			return false;
		}
		try {
			JSONObject object = new JSONObject(json.trim());
			int code = object.optInt("code", -1);
			if (code != 0) {
				Ulog.w(TAG, "report refused code:" + code + " message:" + object.optString("message"));
			}
			return code == 0;
		} catch (JSONException e) {
			Ulog.w(TAG, "report reply not json:" + e.getMessage());
			return false;
		}
	}
}
