/*
 * Holds a tree of public-field types under CurrentConditionInfo, in which most nested types pair a
 * Metric and an Imperial class, each carrying Value, Unit and UnitType strings. The outer bean
 * only stores and returns that info object. It inherits a string slot from BaseJsonBean, which
 * Java serialization skips because that base is not Serializable. Apart from accessors, the only
 * logic is CurrentConditionInfo.isValid, which checks the observation time, humidity, UV index,
 * wind speed and direction, temperature, and a weather code or icon, and reports whether all are
 * present. Every leaf is a String, so callers parse numbers themselves.
 */
package cn.dradaria.weather.jsonbean.huafeng;

import cn.dradaria.weather.jsonbean.BaseJsonBean;

import java.io.Serializable;

public class CurrentConditionJsonBean extends BaseJsonBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Null until setmCurrentConditionInfo runs. The getter returns the same object, not a copy, so
	 * changes made through it show up in this bean.
	 */
	private CurrentConditionInfo mCurrentConditionInfo;

	public CurrentConditionInfo getmCurrentConditionInfo() {
		return mCurrentConditionInfo;
	}

	public void setmCurrentConditionInfo(
			CurrentConditionInfo mCurrentConditionInfo) {
		this.mCurrentConditionInfo = mCurrentConditionInfo;
	}

	/**
	 * Has a fixed serialVersionUID of 1, while its nested types declare none and get one derived
	 * by Java from their structure. Editing a nested type's fields therefore changes its id.
	 */
	public static class CurrentConditionInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * All direct values are Strings, including EpochTime, IsDayTime, RelativeHumidity and
		 * UVIndex, so isValid can only test them for null.
		 */
		public String LocalObservationDateTime;
		public String EpochTime;
		public String WeatherText;
		public String WeatherIcon;
		public String IsDayTime;
		/**
		 * Each field here shares its type's name. In an expression such as
		 * Temperature.Metric.Value, the name resolves to the field, because a variable takes
		 * precedence over a type.
		 */
		public Temperature Temperature;
		public RealFeelTemperature RealFeelTemperature;
		public RealFeelTemperatureShade RealFeelTemperatureShade;
		public String RelativeHumidity;
		public DewPoint DewPoint;
		public Wind Wind;
		public WindGust WindGust;
		public String UVIndex;
		public String UVIndexText;
		public Visibility Visibility;
		public String ObstructionsToVisibility;
		public Ceiling Ceiling;
		public String CloudCover;
		public Pressure Pressure;
		public PressureTendency PressureTendency;
		public Past24HourTemperatureDeparture Past24HourTemperatureDeparture;
		public ApparentTemperature ApparentTemperature;
		public WindChillTemperature WindChillTemperature;
		public WetBulbTemperature WetBulbTemperature;
		public Precip1hr Precip1hr;
		public PrecipitationSummary PrecipitationSummary;
		public TemperatureSummary TemperatureSummary;
		public String MobileLink;
		public String Link;
		/**
		 * One of the two alternative weather sources in isValid; WeatherIcon is the other.
		 */
		public LocalSource LocalSource;
		/**
		 * Returns true only when every required piece is non-null. It tests presence, not content,
		 * so a non-numeric string still passes. Example: set Temperature.Metric.Value,
		 * Wind.Speed.Metric.Value, Wind.Direction.Localized, RelativeHumidity, UVIndex,
		 * LocalObservationDateTime and WeatherIcon, leave LocalSource null, and the result is
		 * true. The same record with Wind.Direction null gives false.
		 */
		public boolean isValid() {
			boolean isValid = false;
			// Each chain tests the parent before the child, and && stops at the first null, so a
			// missing Wind, Speed or Metric yields false rather than a NullPointerException. Only
			// the Metric value counts, so a speed given only in Imperial fails.
			boolean isWindPowerValid = Wind != null && Wind.Speed != null && Wind.Speed.Metric != null && Wind.Speed.Metric.Value != null;
			// Direction needs only its Localized text; Degrees and English are not consulted.
			boolean isWindDirectionValid = Wind != null && Wind.Direction != null && Wind.Direction.Localized != null;
			// Temperature is judged on its Metric value alone, like wind speed; Imperial may be
			// null.
			boolean isTemperatureValid = Temperature != null && Temperature.Metric != null && Temperature.Metric.Value != null;
			// This is the only either-or test. A LocalSource with a WeatherCode satisfies it, and
			// so does a WeatherIcon on its own. If LocalSource is present but its WeatherCode is
			// null, WeatherIcon still decides.
			boolean isWeatherValid = (LocalSource != null && LocalSource.WeatherCode != null) || WeatherIcon != null;
			// Three direct fields plus the four derived flags must all hold, so a null
			// LocalObservationDateTime alone makes the whole record invalid.
			isValid = LocalObservationDateTime != null && RelativeHumidity != null && UVIndex != null && isWindPowerValid && isWindDirectionValid && isTemperatureValid && isWeatherValid;
			return isValid;
		}
        /**
         * Not read by isValid. All three range fields are typed Past6HourRange, so the 12-hour and
         * 24-hour ranges carry the same Minimum and Maximum shape.
         */
        public static class TemperatureSummary implements Serializable {
			public Past6HourRange Past6HourRange;
			public Past6HourRange Past12HourRange;
			public Past6HourRange Past24HourRange;

			/**
			 * Minimum and Maximum each hold their own Metric and Imperial pair of Value, Unit and
			 * UnitType strings.
			 */
			public static class Past6HourRange implements Serializable {
				public Minimum Minimum;
				public Maximum Maximum;

				public static class Maximum implements Serializable {
					public Metric Metric;
					public Imperial Imperial;

					/**
					 * Every Metric and Imperial here and below is a distinct nested class with
					 * identical fields. A Maximum.Metric is not assignable to a Minimum.Metric or
					 * to any other Metric, and values move between them only by copying fields.
					 */
					public static class Metric implements Serializable {
						public String Value;
						public String Unit;
						public String UnitType;
					}

					public static class Imperial implements Serializable {
						public String Value;
						public String Unit;
						public String UnitType;
					}
				}

				public static class Minimum implements Serializable {
					public Metric Metric;
					public Imperial Imperial;

					public static class Metric implements Serializable {
						public String Value;
						public String Unit;
						public String UnitType;
					}

					public static class Imperial implements Serializable {
						public String Value;
						public String Unit;
						public String UnitType;
					}
				}
			}

			/**
			 * Mirrors Past6HourRange's Minimum and Maximum with Metric and Imperial leaves, but
			 * none of these classes implements Serializable.
			 */
			public static class Past12HourRange {
				public Minimum Minimum;
				public Maximum Maximum;

				public static class Maximum {
					public Metric Metric;
					public Imperial Imperial;

					public static class Metric {
						public String Value;
						public String Unit;
						public String UnitType;
					}

					public static class Imperial {
						public String Value;
						public String Unit;
						public String UnitType;
					}
				}

				public static class Minimum {
					public Metric Metric;
					public Imperial Imperial;

					public static class Metric {
						public String Value;
						public String Unit;
						public String UnitType;
					}

					public static class Imperial {
						public String Value;
						public String Unit;
						public String UnitType;
					}
				}
			}

			/**
			 * Same nesting as the type above, also without Serializable on any level.
			 */
			public static class Past24HourRange {
				public Minimum Minimum;
				public Maximum Maximum;

				public static class Maximum {
					public Metric Metric;
					public Imperial Imperial;

					public static class Metric {
						public String Value;
						public String Unit;
						public String UnitType;
					}

					public static class Imperial {
						public String Value;
						public String Unit;
						public String UnitType;
					}
				}

				public static class Minimum {
					public Metric Metric;
					public Imperial Imperial;

					public static class Metric {
						public String Value;
						public String Unit;
						public String UnitType;
					}

					public static class Imperial {
						public String Value;
						public String Unit;
						public String UnitType;
					}
				}
			}
		}


		/**
		 * Not read by isValid. The fields for the 6-hour to 24-hour windows are all typed
		 * Past3Hours, so every window shares that type's Metric and Imperial pair.
		 */
		public static class PrecipitationSummary implements Serializable {
			public Precipitation Precipitation;
			public PastHour PastHour;
			public Past3Hours Past3Hours;
			public Past3Hours Past6Hours;
			public Past3Hours Past9Hours;
			public Past3Hours Past12Hours;
			public Past3Hours Past18Hours;
			public Past3Hours Past24Hours;

			/**
			 * Precipitation, PastHour and Past3Hours each hold one Metric and one Imperial triple
			 * of Value, Unit and UnitType.
			 */
			public static class Precipitation implements Serializable {
				public Metric Metric;
				public Imperial Imperial;

				public static class Metric implements Serializable {
					public String Value;
					public String Unit;
					public String UnitType;
				}

				public static class Imperial implements Serializable {
					public String Value;
					public String Unit;
					public String UnitType;
				}
			}

			public static class PastHour implements Serializable {
				public Metric Metric;
				public Imperial Imperial;

				public static class Metric implements Serializable {
					public String Value;
					public String Unit;
					public String UnitType;
				}

				public static class Imperial implements Serializable {
					public String Value;
					public String Unit;
					public String UnitType;
				}
			}

			public static class Past3Hours implements Serializable {
				public Metric Metric;
				public Imperial Imperial;

				public static class Metric implements Serializable {
					public String Value;
					public String Unit;
					public String UnitType;
				}

				public static class Imperial implements Serializable {
					public String Value;
					public String Unit;
					public String UnitType;
				}
			}

			/**
			 * This type and the four after it repeat the Metric and Imperial shape without
			 * implementing Serializable.
			 */
			public static class Past6Hours {
				public Metric Metric;
				public Imperial Imperial;

				public static class Metric {
					public String Value;
					public String Unit;
					public String UnitType;
				}

				public static class Imperial {
					public String Value;
					public String Unit;
					public String UnitType;
				}
			}

			public static class Past9Hours {
				public Metric Metric;
				public Imperial Imperial;

				public static class Metric {
					public String Value;
					public String Unit;
					public String UnitType;
				}

				public static class Imperial {
					public String Value;
					public String Unit;
					public String UnitType;
				}
			}

			public static class Past12Hours {
				public Metric Metric;
				public Imperial Imperial;

				public static class Metric {
					public String Value;
					public String Unit;
					public String UnitType;
				}

				public static class Imperial {
					public String Value;
					public String Unit;
					public String UnitType;
				}
			}

			public static class Past18Hours {
				public Metric Metric;
				public Imperial Imperial;

				public static class Metric {
					public String Value;
					public String Unit;
					public String UnitType;
				}

				public static class Imperial {
					public String Value;
					public String Unit;
					public String UnitType;
				}
			}

			public static class Past24Hours {
				public Metric Metric;
				public Imperial Imperial;

				public static class Metric {
					public String Value;
					public String Unit;
					public String UnitType;
				}

				public static class Imperial {
					public String Value;
					public String Unit;
					public String UnitType;
				}
			}
		}

		/**
		 * A single Metric and Imperial pair, separate from PrecipitationSummary.PastHour; isValid
		 * reads neither.
		 */
		public static class Precip1hr implements Serializable {
			public Metric Metric;
			public Imperial Imperial;

			public static class Metric implements Serializable {
				public String Value;
				public String Unit;
				public String UnitType;
			}

			public static class Imperial implements Serializable {
				public String Value;
				public String Unit;
				public String UnitType;
			}


		}

		/**
		 * This type and the Metric/Imperial types after it, up to RealFeelTemperature, are not
		 * read by isValid, so their absence never changes validity.
		 */
		public static class WetBulbTemperature implements Serializable {
			public Metric Metric;
			public Imperial Imperial;

			public static class Metric implements Serializable {
				public String Value;
				public String Unit;
				public String UnitType;
			}

			public static class Imperial implements Serializable {
				public String Value;
				public String Unit;
				public String UnitType;
			}
		}

		public static class WindChillTemperature implements Serializable {
			public Metric Metric;
			public Imperial Imperial;

			public static class Metric implements Serializable {
				public String Value;
				public String Unit;
				public String UnitType;
			}

			public static class Imperial implements Serializable {
				public String Value;
				public String Unit;
				public String UnitType;
			}
		}

		public static class ApparentTemperature implements Serializable {
			public Metric Metric;
			public Imperial Imperial;

			public static class Metric implements Serializable {
				public String Value;
				public String Unit;
				public String UnitType;
			}

			public static class Imperial implements Serializable {
				public String Value;
				public String Unit;
				public String UnitType;
			}
		}



		/**
		 * Holds the same Value, Unit and UnitType triple per system as the other measurement
		 * types; the Value is not parsed here.
		 */
		public static class Past24HourTemperatureDeparture implements Serializable {
			public Metric Metric;
			public Imperial Imperial;

			public static class Metric implements Serializable {
				public String Value;
				public String Unit;
				public String UnitType;
			}

			public static class Imperial implements Serializable {
				public String Value;
				public String Unit;
				public String UnitType;
			}
		}



		public static class Pressure implements Serializable {
			public Metric Metric;
			public Imperial Imperial;

			public static class Metric implements Serializable {
				public String Value;
				public String Unit;
				public String UnitType;
			}

			public static class Imperial implements Serializable {
				public String Value;
				public String Unit;
				public String UnitType;
			}
		}
		/**
		 * Two plain strings with no Metric or Imperial pair, and not read by isValid.
		 */
		public static class PressureTendency implements Serializable {
			public String LocalizedText;
			public String Code;

		}
		/**
		 * Its Metric and Imperial values are read independently; nothing here converts one into
		 * the other.
		 */
		public static class Ceiling implements Serializable {
			public Metric Metric;
			public Imperial Imperial;

			public static class Metric implements Serializable {
				public String Value;
				public String Unit;
				public String UnitType;
			}

			public static class Imperial implements Serializable {
				public String Value;
				public String Unit;
				public String UnitType;
			}
		}

		public static class Visibility implements Serializable {
			public Metric Metric;
			public Imperial Imperial;

			public static class Metric implements Serializable {
				public String Value;
				public String Unit;
				public String UnitType;
			}

			public static class Imperial implements Serializable {
				public String Value;
				public String Unit;
				public String UnitType;
			}
		}

		/**
		 * Has the same Speed with Metric and Imperial shape as Wind, but isValid reads only Wind,
		 * so gust data is optional.
		 */
		public static class WindGust implements Serializable {
			public Speed Speed;

			public static class Speed implements Serializable {
				public Metric Metric;
				public Imperial Imperial;

				public static class Metric implements Serializable {
					public String Value;
					public String Unit;
					public String UnitType;
				}

				public static class Imperial implements Serializable {
					public String Value;
					public String Unit;
					public String UnitType;
				}
			}
		}

		/**
		 * Read by isValid: Speed.Metric.Value and Direction.Localized must both be non-null for
		 * the record to pass.
		 */
		public static class Wind implements Serializable {
			public Direction Direction;
			public Speed Speed;

			/**
			 * Degrees is kept as a String and is neither parsed nor checked; only Localized
			 * affects validity.
			 */
			public static class Direction implements Serializable {
				public String Degrees;
				public String Localized;
				public String English;
			}

			/**
			 * Only Metric.Value is required by isValid. Unit and UnitType are carried but never
			 * inspected.
			 */
			public static class Speed implements Serializable {
				public Metric Metric;
				public Imperial Imperial;

				public static class Metric implements Serializable {
					public String Value;
					public String Unit;
					public String UnitType;
				}

				public static class Imperial implements Serializable {
					public String Value;
					public String Unit;
					public String UnitType;
				}
			}
		}


		/**
		 * Like the other unit pairs that isValid skips, either side may be null without affecting
		 * anything in this class.
		 */
		public static class DewPoint implements Serializable {
			public Metric Metric;
			public Imperial Imperial;

			public static class Metric implements Serializable {
				public String Value;
				public String Unit;
				public String UnitType;
			}

			public static class Imperial implements Serializable {
				public String Value;
				public String Unit;
				public String UnitType;
			}
		}

		public static class RealFeelTemperatureShade implements Serializable {
			public Metric Metric;
			public Imperial Imperial;

			public static class Metric implements Serializable {
				public String Value;
				public String Unit;
				public String UnitType;
			}

			public static class Imperial implements Serializable {
				public String Value;
				public String Unit;
				public String UnitType;
			}
		}

		/**
		 * Carries the same triple shape as Temperature, but unlike Temperature it plays no part in
		 * isValid.
		 */
		public static class RealFeelTemperature implements Serializable {
			public Metric Metric;
			public Imperial Imperial;

			public static class Metric implements Serializable {
				public String Value;
				public String Unit;
				public String UnitType;
			}

			public static class Imperial implements Serializable {
				public String Value;
				public String Unit;
				public String UnitType;
			}
		}

		/**
		 * Read by isValid through Metric.Value only; Imperial may be missing.
		 */
		public static class Temperature implements Serializable {
			public Metric Metric;
			public Imperial Imperial;

			public static class Metric implements Serializable {
				public String Value;
				public String Unit;
				public String UnitType;
			}

			public static class Imperial implements Serializable {
				public String Value;
				public String Unit;
				public String UnitType;
			}
		}

		/**
		 * isValid reads only WeatherCode, and only when LocalSource itself is non-null. Id and
		 * Name are carried but not checked.
		 */
		public static class LocalSource implements Serializable {
			public String Id;
			public String Name;
			public String WeatherCode;
		}

	}
}
