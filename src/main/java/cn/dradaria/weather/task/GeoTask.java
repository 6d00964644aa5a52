package cn.dradaria.weather.task;

import java.util.Locale;

import cn.dradaria.weather.app.Constant.OperationType;
import cn.dradaria.weather.common.UrlConstant;
import okhttp3.HttpUrl;

/**
 * Location of a position: GET LOCATION_SERVER_BASE_URL + "geoposition/search" with
 * q={latitude},{longitude}, each with three decimals and a dot, latitude first, that is
 * /locations/v1/cities/geoposition/search?apikey=…&language=…&q=39.915,116.404. The body
 * is one location object.
 */
public class GeoTask extends WeatherTask {

	private static final String TASK_TYPE = "TYPE_GEO";

	private final double mLongitude;
	private final double mLatitude;

	public GeoTask(double longitude, double latitude, OperationType type, TaskListener listener) {
		super(TASK_TYPE, "", type, listener);
		mLongitude = longitude;
		mLatitude = latitude;
	}

	@Override
	protected HttpUrl buildUrl() {
		return newUrlBuilder(UrlConstant.LOCATION_SERVER_BASE_URL)
				.addPathSegments("geoposition/search")
				.addQueryParameter("q", String.format(Locale.US, "%.3f,%.3f", mLatitude, mLongitude))
				.build();
	}
}
