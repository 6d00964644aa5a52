package cn.dradaria.weather.jsonbean;

import java.io.Serializable;

/**
 * City part ("c") of the old forecast format. Must stay Serializable because Forecast5dJsonBean
 * holds it in a serialized field.
 */
public class CityJsonBean implements Serializable {
	private static final long serialVersionUID = 1L;
	// Field names match the keys of the server JSON
	private String c1;
	private String c2;
	private String c3;
	private String c4;
	private String c5;
	private String c6;
	private String c7;
	private String c8;
	private String c9;
	private int c10;
	private String c11;
	private String c12;
	private double c13;
	private double c14;
	private float c15;

	public String getC1() {
		return c1;
	}

	public String getC2() {
		return c2;
	}

	public String getC3() {
		return c3;
	}

	public String getC4() {
		return c4;
	}

	public String getC5() {
		return c5;
	}

	public String getC6() {
		return c6;
	}

	public String getC7() {
		return c7;
	}

	public String getC8() {
		return c8;
	}

	public String getC9() {
		return c9;
	}

	public int getC10() {
		return c10;
	}

	public String getC11() {
		return c11;
	}

	public String getC12() {
		return c12;
	}

	public double getC13() {
		return c13;
	}

	public double getC14() {
		return c14;
	}

	public float getC15() {
		return c15;
	}

	@Override
	public String toString() {
		return "CityJsonBean [c1=" + c1 + ", c3=" + c3 + ", c5=" + c5 + ", c7=" + c7 + ", c9=" + c9 + "]";
	}
}
