package cn.dradaria.weather.task;

import android.text.TextUtils;

import cn.dradaria.weather.app.Constant.OperationType;
import cn.dradaria.weather.common.UrlConstant;
import okhttp3.HttpUrl;

/**
 * Life indices: GET INDICES_BASE_URL + {parent city key}, or + {area key} when no parent is set.
 * The task map keeps the area key, since the result is stored under that area.
 */
public class IndexTask extends WeatherTask {

	private static final String TASK_TYPE = "TYPE_INDEX";

	private String mParentId;

	public IndexTask(String areadID, OperationType type, TaskListener listener) {
		super(TASK_TYPE, areadID, type, listener);
	}

	public static String getTaskType() {
		return TASK_TYPE;
	}

	public void setmParentId(String parentId) {
		this.mParentId = parentId;
	}

	@Override
	protected HttpUrl buildUrl() {
		String key = TextUtils.isEmpty(mParentId) ? mAreaID : mParentId;
		return newUrlBuilder(UrlConstant.INDICES_BASE_URL)
				.addPathSegment(key)
				.build();
	}
}
