package cn.dradaria.weather.jsonbean;

import java.io.Serializable;

/**
 * One day of the old forecast format. Must stay Serializable because ForecastListJsonBean keeps a
 * list of these in a serialized field.
 */
public class ForecastJsonBean implements Serializable {
	private static final long serialVersionUID = 1L;
	// Field names match the keys of the server JSON
	private String fa;
	private String fb;
	private String fc;
	private String fd;
	private String fe;
	private String ff;
	private String fg;
	private String fh;

	/**
	 * True when the night weather and night temperature are present; the daytime values may be
	 * missing once the day is over.
	 */
	public boolean isValid() {
		return fb != null && fd != null;
	}

	public String getFa() {
		return fa;
	}

	public String getFb() {
		return fb;
	}

	public String getFc() {
		return fc;
	}

	public String getFd() {
		return fd;
	}

	public String getFe() {
		return fe;
	}

	public String getFf() {
		return ff;
	}

	public String getFg() {
		return fg;
	}

	public String getFh() {
		return fh;
	}

	@Override
	public String toString() {
		return "ForecastJsonBean [fa=" + fa + ", fb=" + fb + ", fc=" + fc + ", fd=" + fd + ", fe=" + fe
				+ ", ff=" + ff + ", fg=" + fg + ", fh=" + fh + "]";
	}
}
