/*
 * Carries the version code, checksum, unique key, patch value and version name of an installed
 * package for an upgrade request. getEncryptParams hands the whole object, with the caller's auth
 * id and key, to CommonUtils.initParam and returns its result. If initParam throws one of the two
 * caught exceptions, the failure is logged and an empty string is returned.
 */
package cn.dradaria.upgrade.model;

import cn.dradaria.upgrade.util.CommonUtils;
import cn.dradaria.upgrade.util.Ulog;
import cn.dradaria.upgrade.util.encode.InterceptorClientException;

import java.io.UnsupportedEncodingException;

public class PostApkInfo {
	private static final String TAG = "PostApkInfo";
	private int mVersionCode;
	private String mCheckSum;
	private String mUniqueKey;
	private String mEncryptParams;
	private String mJsonPatchValue;
	private String versionName;
	public int getVersionCode() {
		return mVersionCode;
	}
	public String getCheckSum() {
		return mCheckSum;
	}
	public String getUniqueKey() {
		return mUniqueKey;
	}
	public String getJsonPatchValue() {
		return mJsonPatchValue;
	}
	public void setVersionCode(int mVersionCode) {
		this.mVersionCode = mVersionCode;
	}
	public void setCheckSum(String mCheckSum) {
		this.mCheckSum = mCheckSum;
	}
	public void setUniqueKey(String mUniqueKey) {
		this.mUniqueKey = mUniqueKey;
	}
	public void setPatchValue(String patchValue) {
		this.mJsonPatchValue = patchValue;
	}
	public String getVersionName() {
		return versionName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	/**
	 * 加密
	 * @param authId
	 * @param authKey
	 * @return
	 */
	public String getEncryptParams(String authId, String authKey) {
		
		// This plain query string is built only for the debug log; the returned value comes from
		// initParam, which reads the fields from this object.
		String beforeEncrpt = "version_code="+mVersionCode+"&check_sum="+mCheckSum
				+"&unique_key="+mUniqueKey+"&patch_value="+mJsonPatchValue;
		Ulog.d(TAG, "before Encrypt:"+beforeEncrpt);
		// Stays empty when either exception is caught, so callers get "" rather than null on
		// failure and should check for it before sending.
		String afterEncrpt = "";
		try {
			afterEncrpt = CommonUtils.getInstance().initParam(this, authId, authKey);
			Ulog.d(TAG, "after Encrypt:"+afterEncrpt);
		} catch (InterceptorClientException e) {
			e.printStackTrace();
			Ulog.e(TAG, "PostApkInfo InterceptorClientException");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Ulog.e(TAG, "PostApkInfo UnsupportedEncodingException");
		}
		return afterEncrpt;
	}
	
	public void setEncryptParams(String mEncryptParams) {
		this.mEncryptParams = mEncryptParams;
	}
}
