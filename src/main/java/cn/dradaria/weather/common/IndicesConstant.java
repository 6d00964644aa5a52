/*
 * String IDs of the daily life indices the app requests, one shared constant per index.
 */
package cn.dradaria.weather.common;

public class IndicesConstant {
	
	public static final String CLOTHING_INDICES_ID = "101";
	public static final String ULTRAVIOLET_RAYS_INDICES_ID = "106";
	public static final String COMFORTNESS_INDICES_ID = "103";
	public static final String SPORTS_INDICES_ID = "125";
	
}
