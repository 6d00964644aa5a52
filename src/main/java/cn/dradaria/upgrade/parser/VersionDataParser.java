/*
 * Turns the server's upgrade-check JSON into a VersionData. The top-level "code" decides the
 * result: 0 reads the "data" object, 2004 gives an empty VersionData with update false, and any
 * other code logs the message and returns null. Inside "data" the other fields are read only when
 * "update" is true, and each one only if its key is present. Null or empty input, or any
 * JSONException, also gives null. For example, {"code":0,"data":{"update":false}} yields a
 * VersionData with isUpdate false and every other field left at its default.
 */
package cn.dradaria.upgrade.parser;

import android.text.TextUtils;

import cn.dradaria.upgrade.model.VersionData;
import cn.dradaria.upgrade.util.Ulog;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionDataParser {
	
	public static final String TAG = "VersionDataParser";
	
	public static VersionData parse(String jsonStr) {
		VersionData versionData = null;
		// Returns before parsing, so callers must treat null as "no result" rather than as "no
		// update".
		if (jsonStr == null || TextUtils.isEmpty(jsonStr)) {
			Ulog.e(TAG, "Json Null or Empty!!!");
			return null;
		}
		try {
			JSONObject json = new JSONObject(jsonStr);
			// A missing or non-numeric "code" throws JSONException, which sends control to the
			// catch block and yields null.
			int code = json.getInt("code");
			if (code == 0) {
				JSONObject data = json.getJSONObject("data");
				versionData = new VersionData();
				boolean update = false;
				if (data.has("update")) {
					update = data.getBoolean("update");	
				}
				versionData.setUpdate(update);
				// With update false, the remaining keys are ignored even if present.
				if (update) {
					if (data.has("upgrade_time")) {
						String upgradeTime = data.getString("upgrade_time");
						versionData.setUpgradeTime(upgradeTime);
					}
					if (data.has("upgrade_content")) {
						String upgradeContent = data.getString("upgrade_content");
						versionData.setUpgradeContent(upgradeContent);
					}
					// A missing apk_url is only logged; parsing goes on and the URL stays null.
					boolean has = data.has("apk_url");
					if (has) {
						String apkurl = data.getString("apk_url");
						versionData.setApkUrl(apkurl);
						// An empty URL is still stored, so a caller must check it before
						// downloading.
						if (apkurl == null || TextUtils.isEmpty(apkurl)) {
							Ulog.e(TAG, "versionData no apk_url empty");
						}
					}else {
						Ulog.e(TAG, "versionData no apk_url error!");
					}
					if (data.has("version")) {
						String version = data.getString("version");
						versionData.setVersion(version);
					}
					if (data.has("check_sum_new")) {
						String checkSumNew = data.getString("check_sum_new");
						versionData.setCheckSumNew(checkSumNew);
					}
					if (data.has("from_version_code")) {
						String fromVersionCode = data.getString("from_version_code");
						versionData.setFromVersionCode(fromVersionCode);
					}
					if (data.has("to_version_code")) {
						String toVersionCode = data.getString("to_version_code");
						versionData.setToVersionCode(toVersionCode);
					}
					if (data.has("is_force")) {
						boolean isForce = data.getBoolean("is_force");
						versionData.setIsForce(isForce);
					}
					if (data.has("check_sum_patch")) {
						String checkSumPatch = data.getString("check_sum_patch");
						versionData.setCheckSumPatch(checkSumPatch);
					}
					if (data.has("file_size")) {
						long fileSize = data.getLong("file_size");
						versionData.setFileSize(fileSize);
					}
					if (data.has("package_name")) {
						versionData.setPackageName(data.getString("package_name"));
					}
					if (data.has("silent_flag")) {
						versionData.setSilentFlag(data.getInt("silent_flag"));
					}
				}
			}else if (code == 2004) {
				// 2004: no update available
				versionData = new VersionData();
				versionData.setUpdate(false);
			}else {
				// If "message" is absent, getString throws JSONException; the result is null
				// either way.
				Ulog.e(TAG, "code is "+code+","+json.getString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Ulog.e(TAG, "ParseJson Error!!!");
			// Discards any partly filled object, e.g. when apk_url was already set but "is_force"
			// is malformed, so a failed parse never returns half the fields.
			versionData = null;
		}
		return versionData;
	}
}
