/*
 * Fills the scene with day clouds from CloudUtil's parallel arrays. The name array sets the count,
 * so the location, speed and alpha arrays must be at least that long.
 */
package cn.dradaria.WeatherAnimation.Weather;

public class WeatherDayCloudy extends Weather {
	
	public WeatherDayCloudy(int width, int height, float widthScale, float heightScale) {
		
		super(width, height, widthScale, heightScale);
		
		int[] cloudNameId = CloudUtil.DAY_CLOUD_NAME;
		float[][] cloudLocation = CloudUtil.DAY_CLOUD_LOCATION;
		float[] cloudSpeed = CloudUtil.DAY_CLOUD_SPEED;
		float[] cloudAlpha = CloudUtil.DAY_CLOUD_ALPHA;
		
		int count = cloudNameId.length;
		for(int i = 0; i < count; ++i) {
			addCloud(cloudNameId[i], cloudLocation[i], cloudSpeed[i], cloudAlpha[i]);
		}
	}
}
