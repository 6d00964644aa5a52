/*
 * Holds one parsed daily-forecast response as a tree of plain public fields: a single Headline
 * plus an array of DailyForecasts. Each day nests sun and moon times, temperature ranges, separate
 * Day and Night blocks and air-quality entries. Every leaf value is a String, so dates, epoch
 * values and measurements must be parsed by whoever reads them. The only logic is
 * DailyForecasts.isValid, which lets callers skip a day lacking the minimum temperature, sunrise
 * and sunset, or a night weather type. Every nested class implements Serializable so the whole
 * object graph can pass through Java serialization with the outer bean.
 */
package cn.dradaria.weather.jsonbean.huafeng;

import cn.dradaria.weather.jsonbean.BaseJsonBean;

import java.io.Serializable;

public class DailyForecastJsonBean extends BaseJsonBean implements Serializable {
    /**
     * The explicit value stops the JVM from computing one from the class shape, so a compatible
     * change such as adding a field does not by itself stop older serialized copies from being
     * read.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Summary text for the whole forecast period; isValid never looks at it, so it may be null
     * even when every day passes.
     */
    public static class Headline implements Serializable {
        public String EffectiveDate;
        public String EffectiveEpochDate;
        public String Severity;
        public String Text;
        public String Category;
        public String EndDate;
        public String EndEpochDate;
        public String MobileLink;
        public String Link;
    }

    /**
     * One forecast day. Fields reuse the names of their nested types (Sun, Temperature, Night and
     * so on); inside this class an expression such as Temperature.Minimum resolves to the field,
     * not the type, which is why isValid must null-check each step before dereferencing.
     */
    public static class DailyForecasts implements Serializable {
        public String Date;
        public String EpochDate;
        public Sun Sun;
        public Moon Moon;
        public String HoursOfSun;
        public DegreeDaySummary DegreeDaySummary;
        public Temperature Temperature;
        public RealFeelTemperature RealFeelTemperature;
        public RealFeelTemperatureShade RealFeelTemperatureShade;
        public Day Day;
        public Night Night;
        /**
         * Either array may be null or empty; nothing here checks them.
         */
        public String[] Sources;
        public AirAndPollen[] AirAndPollen;
        public String MobileLink;
        public String Link;

        /**
         * Returns true only when the day has a minimum temperature value, both sunrise and sunset
         * strings, and some night weather type. Maximum temperature, the Day block, moon data and
         * Headline are not checked, and values are only tested against null, so an empty string
         * passes.
         */
        public boolean isValid() {
            boolean isTempValid = Temperature != null && Temperature.Minimum != null
                    && Temperature.Minimum.Value != null;
            // Both times are required; EpochRise and EpochSet are ignored.
            boolean isSunTimeValid = Sun != null && Sun.Rise != null && Sun.Set != null;
            // The night weather type may come from either LocalSource.WeatherCode or Icon: a Night
            // with Icon set but LocalSource null still counts, while one with LocalSource present,
            // WeatherCode null and no Icon fails.
            boolean isTypeWeatherCodeValid = Night != null && Night.LocalSource != null
                    && Night.LocalSource.WeatherCode != null;
            boolean isTypeIconCodeValid = Night != null && Night.Icon != null;
            boolean isTypeValid = (isTypeWeatherCodeValid || isTypeIconCodeValid);
            // True only if all three groups hold; each was computed on its own line above, so
            // every null check has already run by this point.
            boolean isUnknown = isTempValid && isTypeValid && isSunTimeValid;
            return isUnknown;
        }

        public static class Sun implements Serializable {
            public String Rise;
            public String EpochRise;
            public String Set;
            public String EpochSet;
        }

        public static class Moon implements Serializable {
            public String Rise;
            public String EpochRise;
            public String Set;
            public String EpochSet;
        }

        public static class DegreeDaySummary implements Serializable {
            public Heating Heating;
            public Cooling Cooling;

            public static class Heating implements Serializable {
                public String Value;
                public String Unit;
                public String UnitType;
            }

            public static class Cooling implements Serializable {
                public String Value;
                public String Unit;
                public String UnitType;
            }
        }

        /**
         * Temperature, RealFeelTemperature and RealFeelTemperatureShade each declare their own
         * Minimum and Maximum classes with the same fields. They are distinct types, so an
         * instance of one cannot be assigned to a field of another, and code reading them must be
         * written per type.
         */
        public static class Temperature implements Serializable {
            public Minimum Minimum;
            public Maximum Maximum;

            public static class Minimum implements Serializable {
                public String Value;
                public String Unit;
                public String UnitType;
            }

            public static class Maximum implements Serializable {
                public String Value;
                public String Unit;
                public String UnitType;
            }
        }

        public static class RealFeelTemperature implements Serializable {
            public Minimum Minimum;
            public Maximum Maximum;

            public static class Minimum implements Serializable {
                public String Value;
                public String Unit;
                public String UnitType;
            }

            public static class Maximum implements Serializable {
                public String Value;
                public String Unit;
                public String UnitType;
            }
        }

        public static class RealFeelTemperatureShade implements Serializable {
            public Minimum Minimum;
            public Maximum Maximum;

            public static class Minimum implements Serializable {
                public String Value;
                public String Unit;
                public String UnitType;
            }

            public static class Maximum implements Serializable {
                public String Value;
                public String Unit;
                public String UnitType;
            }
        }

        /**
         * Day and Night declare identical fields but separate nested classes, so Day.Wind and
         * Night.Wind are different types; only Night is consulted by isValid.
         */
        public static class Day implements Serializable {
            public String Icon;
            public String IconPhrase;
            public LocalSource LocalSource;
            public Wind Wind;
            public WindGust WindGust;
            public String HoursOfPrecipitation;
            public String HoursOfRain;
            public TotalLiquid TotalLiquid;
            public Rain Rain;
            public Snow Snow;
            public Ice Ice;
            public String HoursOfIce;
            public String HoursOfSnow;
            public String PrecipitationProbability;
            public String RainProbability;
            public String SnowProbability;
            public String IceProbability;
            public String ThunderstormProbability;
            public String ShortPhrase;
            public String LongPhrase;
            public String CloudCover;

            public static class LocalSource implements Serializable {
                public String Id;
                public String Name;
                public String WeatherCode;
            }

            /**
             * Direction gives the bearing both as text and as Degrees, and Speed pairs a Value
             * with its Unit and UnitType, all as strings.
             */
            public static class Wind implements Serializable {
                public Direction Direction;
                public Speed Speed;

                public static class Direction implements Serializable {
                    public String English;
                    public String Localized;
                    public String Degrees;
                }

                public static class Speed implements Serializable {
                    public String Value;
                    public String Unit;
                    public String UnitType;
                }
            }

            public static class WindGust implements Serializable {
                public Direction Direction;
                public Speed Speed;

                public static class Direction implements Serializable {
                    public String English;
                    public String Localized;
                    public String Degrees;
                }

                public static class Speed implements Serializable {
                    public String Value;
                    public String Unit;
                    public String UnitType;
                }
            }

            public static class TotalLiquid implements Serializable {
                public String Value;
                public String Unit;
                public String UnitType;
            }

            public static class Rain implements Serializable {
                public String Value;
                public String Unit;
                public String UnitType;
            }

            public static class Snow implements Serializable {
                public String Value;
                public String Unit;
                public String UnitType;
            }

            public static class Ice implements Serializable {
                public String Value;
                public String Unit;
                public String UnitType;
            }
        }

        public static class Night implements Serializable {
            /**
             * Icon is the fallback weather type isValid accepts when LocalSource or its
             * WeatherCode is missing.
             */
            public String Icon;
            public String IconPhrase;
            public LocalSource LocalSource;
            public Wind Wind;
            public WindGust WindGust;
            public String HoursOfPrecipitation;
            public String HoursOfRain;
            public TotalLiquid TotalLiquid;
            public Rain Rain;
            public Snow Snow;
            public Ice Ice;
            public String HoursOfIce;
            public String HoursOfSnow;
            public String PrecipitationProbability;
            public String RainProbability;
            public String SnowProbability;
            public String IceProbability;
            public String ThunderstormProbability;
            public String ShortPhrase;
            public String LongPhrase;
            public String CloudCover;

            /**
             * WeatherCode here is the first of the two sources isValid accepts for a day's weather
             * type.
             */
            public static class LocalSource implements Serializable {
                public String Id;
                public String Name;
                public String WeatherCode;
            }

            public static class Wind implements Serializable {
                public Direction Direction;
                public Speed Speed;

                public static class Direction implements Serializable {
                    public String English;
                    public String Localized;
                    public String Degrees;
                }

                public static class Speed implements Serializable {
                    public String Value;
                    public String Unit;
                    public String UnitType;
                }
            }

            public static class WindGust implements Serializable {
                public Direction Direction;
                public Speed Speed;

                public static class Direction implements Serializable {
                    public String English;
                    public String Localized;
                    public String Degrees;
                }

                public static class Speed implements Serializable {
                    public String Value;
                    public String Unit;
                    public String UnitType;
                }
            }

            public static class TotalLiquid implements Serializable {
                public String Value;
                public String Unit;
                public String UnitType;
            }

            public static class Rain implements Serializable {
                public String Value;
                public String Unit;
                public String UnitType;
            }

            public static class Snow implements Serializable {
                public String Value;
                public String Unit;
                public String UnitType;
            }

            public static class Ice implements Serializable {
                public String Value;
                public String Unit;
                public String UnitType;
            }
        }

        /**
         * One entry per air-quality or pollen measure in the day's AirAndPollen array.
         */
        public static class AirAndPollen implements Serializable {
            public String Name;
            public String Value;
            public String Category;
            public String CategoryValue;
            public String Type;
        }
    }

    /**
     * May be null; nothing in this class requires it.
     */
    public Headline Headline;
    /**
     * A caller filtering with isValid must also handle a null array or null elements, since
     * isValid is an instance method and cannot be called on a null entry.
     */
    public DailyForecasts[] DailyForecasts;
}
