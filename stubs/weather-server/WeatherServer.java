/*
 * Stands in for the app's weather API, the hosts in
 * src/main/java/cn/dradaria/weather/common/UrlConstant.java (api.weathercn.com: locations,
 * current conditions, hourly and daily forecasts, alerts, indices and air quality), which can't be
 * had here. It answers the GETs of cn/dradaria/weather/task/*Task.java with the JSON shapes the
 * jsonbean/huafeng beans and jsonbean/CityInfo parse.
 *
 * Run from /work/main (JDK 17, no dependencies):
 *
 *     java stubs/weather-server/WeatherServer.java PORT
 *
 * It listens on 127.0.0.1 only and prints "WeatherServer listening on PORT" once ready (PORT 0
 * picks a free port and prints the real one). The app reaches it through the system property
 * weather.server=http://127.0.0.1:PORT (task/WeatherTask.java).
 *
 * Cities come from cities.txt next to this file (or the file named by -Dweather.cities=...):
 * UTF-8, one city a line, tab-separated key, Chinese name, English name, province Chinese,
 * province English, parent key (the key itself for a top city), latitude, longitude, time zone id,
 * and an optional tenth field, the elevation in metres (0 when absent), which cools the city.
 *
 * Weather is computed, not canned: from the city (a hash of its key or of its parent's key, its
 * latitude and longitude) and the request time in the city's zone, so the same city and hour
 * always give the same values. Temperatures follow season, latitude and hour; the sky changes by
 * day; sunrise and sunset are the real ones for the position. A city has one weather alert when
 * the FNV-1a hash of its key is divisible by 3, else none.
 *
 * Paths (every request also carries apikey=...&language=zh-cn|en; language chooses Chinese or
 * English names and texts; alert Type and Level stay Chinese, as the app maps those words):
 *   /currentconditions/v1/{key}                  array of one observation
 *   /forecasts/v1/hourly/24hour/{key}            array of 24 hours, from the next full hour
 *   /forecasts/v1/daily/10day/{key}              {Headline, DailyForecasts[10]} from today
 *   /alerts/v1/{key}                             array of alerts, [] for none
 *   /indices/v1/daily/1day/{key}                 array of today's indices
 *   /airquality/v1/global/observations/{key}     one air-quality object
 *   /locations/v1/{key}                          one location
 *   /locations/v1/cities/autocomplete?q=...      locations whose name contains q
 *   /locations/v1/cities/search?q=...            locations whose name is q
 *   /locations/v1/cities/geoposition/search?q=lat,lon   the nearest location
 * An unknown key or path gives 404 with a small JSON error; a search without match gives [].
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves computed weather over HTTP from a fixed table of cities. main reads the port and finds
 * and loads the city file; each parent key must name a loaded city, and an empty table stops
 * start-up. It then binds a loopback HttpServer whose worker threads all call handle. handle
 * accepts only GET, decodes the query and passes path and parameters to route, which splits the
 * path into decoded segments, looks the key up in the shared city map and builds a new Sky for
 * each weather request. Sky reads the city's clock once, so every value in one response refers to
 * the same second, and derives all values from that time and from hashes of the city's keys
 * through rnd. Whatever route returns, or the HttpError or runtime failure it throws, becomes a
 * tree of maps, lists and scalars that Json writes as UTF-8 text.
 */
public class WeatherServer {

	private static final String CITY_FILE_PROPERTY = "weather.cities";
	private static final String CITY_FILE_NAME = "cities.txt";

	/**
	 * ISO-8601 without milliseconds, offset always as +hh:mm (never "Z"), as joda's
	 * dateTimeNoMillis in utils/TimeUtils reads it.
	 */
	private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx", Locale.US);

	/** Zone abbreviation, "CST" for Asia/Shanghai. */
	private static final DateTimeFormatter ZONE_CODE = DateTimeFormatter.ofPattern("z", Locale.US);

	/** Browser links, in the form utils/LinkUtils builds them, less the partner code that the app appends. */
	private static final String LINK_BASE = "http://m.weathercn.com/";

	private static final String SOURCE_NAME = "Huafeng";
	private static final int SOURCE_ID = 7;

	private final Map<String, City> mCities;

	private WeatherServer(Map<String, City> cities) {
		mCities = cities;
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 1) {
			System.err.println("usage: java stubs/weather-server/WeatherServer.java PORT");
			System.exit(2);
		}
		int port = -1;
		try {
			port = Integer.parseInt(args[0].trim());
		} catch (NumberFormatException e) {
			// reported below
		}
		if (port < 0 || port > 65535) {
			System.err.println("bad port: " + args[0]);
			System.exit(2);
		}

		Path cityFile = findCityFile();
		Map<String, City> cities;
		try {
			cities = loadCities(cityFile);
		} catch (IOException | IllegalArgumentException e) {
			System.err.println("cannot read " + cityFile + ": " + e.getMessage());
			System.exit(1);
			return;
		}

		WeatherServer weatherServer = new WeatherServer(cities);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "weather-server-worker");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", weatherServer::handle);
		server.start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			server.stop(0);
			pool.shutdownNow();
		}, "weather-server-stop"));

		System.out.println("WeatherServer listening on " + server.getAddress().getPort());
		System.out.flush();
	}

	// ------------------------------------------------------------------------------------------
	// Cities

	private static final class City {
		final String key;
		final String nameCn;
		final String nameEn;
		final String provinceCn;
		final String provinceEn;
		final String parentKey;
		final double latitude;
		final double longitude;
		final ZoneId zone;
		final double elevation;

		City(String[] f) {
			key = f[0].trim();
			nameCn = f[1].trim();
			nameEn = f[2].trim();
			provinceCn = f[3].trim();
			provinceEn = f[4].trim();
			parentKey = f[5].trim().isEmpty() ? key : f[5].trim();
			latitude = Double.parseDouble(f[6].trim());
			longitude = Double.parseDouble(f[7].trim());
			zone = ZoneId.of(f[8].trim());
			elevation = f.length > 9 && !f[9].trim().isEmpty() ? Double.parseDouble(f[9].trim()) : 0;
		}

		String name(boolean cn) {
			return cn ? nameCn : nameEn;
		}

		String province(boolean cn) {
			return cn ? provinceCn : provinceEn;
		}

		boolean isTop() {
			return parentKey.equals(key);
		}
	}

	/**
	 * -Dweather.cities, else cities.txt beside the launched source file, else
	 * stubs/weather-server/cities.txt under the working directory.
	 */
	private static Path findCityFile() {
		String prop = System.getProperty(CITY_FILE_PROPERTY);
		if (prop != null && !prop.trim().isEmpty()) {
			return Paths.get(prop.trim());
		}
		List<String> sources = new ArrayList<>();
		String sourceFile = System.getProperty("jdk.launcher.sourcefile");
		if (sourceFile != null) {
			sources.add(sourceFile);
		}
		String command = System.getProperty("sun.java.command", "");
		for (String part : command.split("\\s+")) {
			if (part.endsWith("WeatherServer.java")) {
				sources.add(part);
			}
		}
		for (String source : sources) {
			Path parent = Paths.get(source).toAbsolutePath().getParent();
			if (parent != null && Files.isRegularFile(parent.resolve(CITY_FILE_NAME))) {
				return parent.resolve(CITY_FILE_NAME);
			}
		}
		return Paths.get("stubs", "weather-server", CITY_FILE_NAME);
	}

	private static Map<String, City> loadCities(Path file) throws IOException {
		Map<String, City> cities = new LinkedHashMap<>();
		int lineNo = 0;
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			lineNo++;
			if (lineNo == 1 && line.startsWith("\uFEFF")) {
				line = line.substring(1);
			}
			if (line.trim().isEmpty()) {
				continue;
			}
			String[] f = line.split("\t");
			if (f.length < 9) {
				throw new IllegalArgumentException("line " + lineNo + ": 9 tab-separated fields expected");
			}
			City city;
			try {
				city = new City(f);
			} catch (RuntimeException e) {
				throw new IllegalArgumentException("line " + lineNo + ": " + e.getMessage());
			}
			cities.put(city.key, city);
		}
		for (City city : cities.values()) {
			if (!cities.containsKey(city.parentKey)) {
				throw new IllegalArgumentException("city " + city.key + ": unknown parent " + city.parentKey);
			}
		}
		if (cities.isEmpty()) {
			throw new IllegalArgumentException("no cities");
		}
		return cities;
	}

	// ------------------------------------------------------------------------------------------
	// HTTP

	private static final class HttpError extends Exception {
		private static final long serialVersionUID = 1L;

		final int status;
		final String code;

		HttpError(int status, String code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		int status = 200;
		Object body;
		try {
			if (!"GET".equals(exchange.getRequestMethod())) {
				throw new HttpError(405, "MethodNotAllowed", "Only GET is served.");
			}
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			body = route(path, query);
		} catch (HttpError e) {
			status = e.status;
			body = obj("Code", e.code, "Message", e.getMessage(), "Reference", path);
		} catch (RuntimeException e) {
			status = 500;
			body = obj("Code", "ServerError", "Message", String.valueOf(e), "Reference", path);
		}
		byte[] bytes = Json.write(body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		if (rawQuery == null || rawQuery.isEmpty()) {
			return query;
		}
		for (String pair : rawQuery.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				// a malformed escape leaves the parameter out
			}
		}
		return query;
	}

	private Object route(String rawPath, Map<String, String> query) throws HttpError {
		List<String> seg = new ArrayList<>();
		for (String s : rawPath.split("/")) {
			if (!s.isEmpty()) {
				seg.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
			}
		}
		boolean cn = isChinese(query.get("language"));

		if (matches(seg, "currentconditions", "v1", null)) {
			City city = city(seg.get(2));
			return Collections.singletonList(new Sky(city).observation(cn));
		}
		if (matches(seg, "forecasts", "v1", "hourly", "24hour", null)) {
			City city = city(seg.get(4));
			return new Sky(city).hourly(cn);
		}
		if (matches(seg, "forecasts", "v1", "daily", "10day", null)) {
			City city = city(seg.get(4));
			return new Sky(city).daily(cn);
		}
		if (matches(seg, "alerts", "v1", null)) {
			City city = city(seg.get(2));
			return new Sky(city).alerts(cn);
		}
		if (matches(seg, "indices", "v1", "daily", "1day", null)) {
			City city = city(seg.get(4));
			return new Sky(city).indices(cn);
		}
		if (matches(seg, "airquality", "v1", "global", "observations", null)) {
			City city = city(seg.get(4));
			return new Sky(city).airQuality();
		}
		if (matches(seg, "locations", "v1", "cities", "autocomplete")) {
			return search(query.get("q"), false, cn);
		}
		if (matches(seg, "locations", "v1", "cities", "search")) {
			return search(query.get("q"), true, cn);
		}
		if (matches(seg, "locations", "v1", "cities", "geoposition", "search")) {
			return location(nearest(query.get("q")), cn);
		}
		if (matches(seg, "locations", "v1", null)) {
			return location(city(seg.get(2)), cn);
		}
		throw new HttpError(404, "ResourceNotFound", "No such resource.");
	}

	/** True when seg has exactly the given parts; null stands for any one segment. */
	private static boolean matches(List<String> seg, String... parts) {
		if (seg.size() != parts.length) {
			return false;
		}
		for (int i = 0; i < parts.length; i++) {
			if (parts[i] != null && !parts[i].equals(seg.get(i))) {
				return false;
			}
		}
		return true;
	}

	/** "en..." means English; anything else, "zh-cn" or none, Chinese. */
	private static boolean isChinese(String language) {
		return language == null || !language.trim().toLowerCase(Locale.ROOT).startsWith("en");
	}

	private City city(String key) throws HttpError {
		City city = mCities.get(key);
		if (city == null) {
			throw new HttpError(404, "ResourceNotFound", "Location key " + key + " is unknown.");
		}
		return city;
	}

	// ------------------------------------------------------------------------------------------
	// Locations

	private Map<String, Object> location(City city, boolean cn) {
		City parent = mCities.get(city.parentKey);
		ZonedDateTime now = ZonedDateTime.now(city.zone);
		double gmtOffset = now.getOffset().getTotalSeconds() / 3600.0;

		List<Object> supplemental = new ArrayList<>();
		if (!city.isTop()) {
			// One area at level 2 (the city a district lies in); CityModel keeps such entries.
			supplemental.add(obj("Level", 2, "LocalizedName", parent.name(cn), "EnglishName", parent.nameEn));
		}
		// Region and Country are fixed to Asia and China for every city, whatever its latitude and
		// longitude, where a real location lookup reports the place's own region and country.
		return obj(
				"Version", 1,
				"Key", city.key,
				"Type", "City",
				"Rank", city.isTop() ? 15 : 45,
				"LocalizedName", city.name(cn),
				"EnglishName", city.nameEn,
				"PrimaryPostalCode", "",
				"Region", obj("ID", "ASI", "LocalizedName", cn ? "亚洲" : "Asia", "EnglishName", "Asia"),
				"Country", obj("ID", "CN", "LocalizedName", cn ? "中国" : "China", "EnglishName", "China"),
				"AdministrativeArea", obj("ID", city.provinceEn.toUpperCase(Locale.ROOT).replaceAll("[^A-Z]", ""),
						"LocalizedName", city.province(cn), "EnglishName", city.provinceEn, "Level", 1,
						"CountryID", "CN"),
				"TimeZone", obj("Code", ZONE_CODE.format(now), "Name", city.zone.getId(),
						"GmtOffset", gmtOffset, "IsDaylightSaving", city.zone.getRules().isDaylightSavings(now.toInstant()),
						"NextOffsetChange", null),
				"GeoPosition", obj("Latitude", city.latitude, "Longitude", city.longitude),
				"IsAlias", false,
				"ParentCity", obj("Key", parent.key, "LocalizedName", parent.name(cn), "EnglishName", parent.nameEn),
				"SupplementalAdminAreas", supplemental,
				"DataSets", Arrays.asList("AirQualityCurrentConditions", "Alerts", "ForecastConfidence"));
	}

	/**
	 * exact: the Chinese name equals q, or the English name equals it ignoring case, spaces and
	 * punctuation. Otherwise a part of either name; names starting with q come first.
	 */
	private List<Object> search(String q, boolean exact, boolean cn) {
		List<Object> result = new ArrayList<>();
		if (q == null || q.trim().isEmpty()) {
			return result;
		}
		String keyCn = q.trim();
		String keyEn = normalize(keyCn);
		List<City> first = new ArrayList<>();
		List<City> rest = new ArrayList<>();
		for (City city : mCities.values()) {
			String en = normalize(city.nameEn);
			if (exact) {
				if (city.nameCn.equals(keyCn) || (!keyEn.isEmpty() && en.equals(keyEn))) {
					first.add(city);
				}
			} else if (city.nameCn.startsWith(keyCn) || (!keyEn.isEmpty() && en.startsWith(keyEn))) {
				first.add(city);
			} else if (city.nameCn.contains(keyCn) || (!keyEn.isEmpty() && en.contains(keyEn))) {
				rest.add(city);
			}
		}
		first.addAll(rest);
		for (City city : first) {
			result.add(location(city, cn));
		}
		return result;
	}

	private static String normalize(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toLowerCase(Locale.ROOT).toCharArray()) {
			if (Character.isLetterOrDigit(c)) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private City nearest(String q) throws HttpError {
		double lat;
		double lon;
		try {
			String[] parts = q.split(",");
			lat = Double.parseDouble(parts[0].trim());
			lon = Double.parseDouble(parts[1].trim());
		} catch (RuntimeException e) {
			throw new HttpError(400, "BadRequest", "q must be latitude,longitude.");
		}
		if (outOfRange(lat, lon)) {
			throw new HttpError(400, "BadRequest", "q must be latitude,longitude.");
		}
		City best = null;
		double bestDistance = Double.MAX_VALUE;
		for (City city : mCities.values()) {
			double d = distanceKm(lat, lon, city.latitude, city.longitude);
			if (d < bestDistance) {
				bestDistance = d;
				best = city;
			}
		}
		return best;
	}

	/** True when the position is out of range. */
	private static boolean outOfRange(double lat, double lon) {
		return Double.isNaN(lat) || Double.isNaN(lon) || Math.abs(lat) > 90 || Math.abs(lon) > 180;
	}

	private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1);
		double p2 = Math.toRadians(lat2);
		double dp = p2 - p1;
		double dl = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// ------------------------------------------------------------------------------------------
	// Weather

	/**
	 * Sky conditions: the app's weather code (utils/Constants, R.array.weather_type) and the
	 * source icons for day and night, chosen so that IconCodeUtils.getWeatherCode(icon) gives the
	 * same app code.
	 */
	private enum Condition {
		SUNNY(0, 1, 33, "晴", "Sunny", "Clear", false, 5, 24.1),
		CLOUDY(1, 4, 36, "多云", "Partly cloudy", "Partly cloudy", false, 45, 16.1),
		OVERCAST(2, 8, 8, "阴", "Overcast", "Overcast", false, 95, 12.9),
		SHOWER(3, 12, 39, "阵雨", "Showers", "Showers", true, 80, 9.7),
		THUNDERSHOWER(4, 15, 41, "雷阵雨", "Thundershowers", "Thundershowers", true, 85, 8.0),
		SLEET(6, 29, 29, "雨夹雪", "Sleet", "Sleet", true, 100, 4.8),
		LIGHT_RAIN(7, 18, 18, "小雨", "Light rain", "Light rain", true, 100, 6.4),
		SNOW_SHOWER(13, 20, 43, "阵雪", "Snow showers", "Snow showers", true, 90, 4.0),
		LIGHT_SNOW(14, 19, 19, "小雪", "Light snow", "Light snow", true, 100, 3.2),
		SNOW(33, 22, 22, "雪", "Snow", "Snow", true, 100, 1.6),
		FOG(18, 11, 11, "雾", "Fog", "Fog", false, 100, 0.8);

		final int code;
		final int dayIcon;
		final int nightIcon;
		final String cn;
		final String enDay;
		final String enNight;
		final boolean wet;
		final int cloudCover;
		final double visibilityKm;

		Condition(int code, int dayIcon, int nightIcon, String cn, String enDay, String enNight, boolean wet,
				int cloudCover, double visibilityKm) {
			this.code = code;
			this.dayIcon = dayIcon;
			this.nightIcon = nightIcon;
			this.cn = cn;
			this.enDay = enDay;
			this.enNight = enNight;
			this.wet = wet;
			this.cloudCover = cloudCover;
			this.visibilityKm = visibilityKm;
		}

		int icon(boolean day) {
			return day ? dayIcon : nightIcon;
		}

		String phrase(boolean cn, boolean day) {
			return cn ? this.cn : (day ? enDay : enNight);
		}

		boolean snowy() {
			return this == SNOW || this == SNOW_SHOWER || this == LIGHT_SNOW || this == SLEET;
		}
	}

	private static final String[] WIND_CN = {"北", "北东北", "东北", "东东北", "东", "东东南", "东南", "南东南",
			"南", "南西南", "西南", "西西南", "西", "西西北", "西北", "北西北"};
	private static final String[] WIND_EN = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
			"S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};

	/**
	 * Everything computed for one city at one request. Day values are derived from the local date
	 * (epoch day), hour values from the local time, so they repeat for the same city and time.
	 */
	private final class Sky {
		final City city;
		final ZonedDateTime now;
		/** Seed for sky, wind and air: the parent's key, so districts share their city's weather. */
		final long seed;
		final long keyHash;
		final double meanTemp;
		final double amplitude;
		final double phase1;
		final double phase2;

		Sky(City city) {
			this.city = city;
			now = ZonedDateTime.now(city.zone).truncatedTo(ChronoUnit.SECONDS);
			seed = fnv(city.parentKey);
			keyHash = fnv(city.key);
			double lat = Math.abs(city.latitude);
			meanTemp = Math.min(28, 25.5 - 0.75 * (lat - 20)) - 3.5 * city.elevation / 1000
					+ (rnd(keyHash, 0, 1) - 0.5) * 1.6;
			amplitude = Math.max(2.5, 4 + 0.55 * (lat - 20));
			phase1 = rnd(seed, 0, 2) * 2 * Math.PI;
			phase2 = rnd(seed, 0, 3) * 2 * Math.PI;
		}

		// ---- day values

		/** -1 in the coldest days (late January in the north), +1 in the warmest. */
		double season(LocalDate d) {
			double s = -Math.cos(2 * Math.PI * (d.getDayOfYear() - 20) / 365.25);
			return city.latitude < 0 ? -s : s;
		}

		double summer(LocalDate d) {
			return (season(d) + 1) / 2;
		}

		double baseTemp(LocalDate d) {
			long e = d.toEpochDay();
			// Day-to-day swings: large in mid-latitude winters, small in the tropics and in summer.
			double scale = clamp(0.35 + 0.03 * (Math.abs(city.latitude) - 20), 0.35, 1) * (1 - 0.4 * summer(d));
			double anomaly = 2.5 * Math.sin(2 * Math.PI * e / 6.7 + phase1) + 1.5 * Math.sin(2 * Math.PI * e / 2.9 + phase2);
			return meanTemp + amplitude * season(d) + scale * anomaly;
		}

		Condition dayCondition(LocalDate d) {
			long e = d.toEpochDay();
			double r1 = rnd(seed, e, 11);
			double r2 = rnd(seed, e, 12);
			double summer = summer(d);
			double base = baseTemp(d);
			double pWet = 0.16 + 0.24 * summer + (Math.abs(city.latitude) < 30 ? 0.08 : 0);
			if (r1 < pWet) {
				if (base <= 0) {
					return r2 < 0.45 ? Condition.LIGHT_SNOW : r2 < 0.8 ? Condition.SNOW_SHOWER : Condition.SNOW;
				}
				if (base <= 3) {
					return r2 < 0.5 ? Condition.SLEET : Condition.LIGHT_SNOW;
				}
				if (summer > 0.6 && r2 < 0.45) {
					return Condition.THUNDERSHOWER;
				}
				return r2 < 0.55 ? Condition.SHOWER : Condition.LIGHT_RAIN;
			}
			if (r2 < 0.38) {
				return Condition.SUNNY;
			}
			if (r2 < 0.72) {
				return Condition.CLOUDY;
			}
			if (r2 < 0.93 || summer > 0.6) {
				return Condition.OVERCAST;
			}
			return Condition.FOG;
		}

		Condition nightCondition(LocalDate d) {
			Condition day = dayCondition(d);
			double r = rnd(seed, d.toEpochDay(), 13);
			switch (day) {
				case SUNNY:
					return r < 0.8 ? Condition.SUNNY : Condition.CLOUDY;
				case CLOUDY:
					return r < 0.4 ? Condition.SUNNY : r < 0.8 ? Condition.CLOUDY : Condition.OVERCAST;
				case OVERCAST:
					return r < 0.4 ? Condition.CLOUDY : Condition.OVERCAST;
				case SHOWER:
				case THUNDERSHOWER:
					return r < 0.5 ? Condition.CLOUDY : Condition.SHOWER;
				case LIGHT_RAIN:
					return r < 0.6 ? Condition.LIGHT_RAIN : Condition.OVERCAST;
				case SNOW_SHOWER:
					return r < 0.5 ? Condition.LIGHT_SNOW : Condition.CLOUDY;
				case LIGHT_SNOW:
				case SNOW:
				case SLEET:
					return r < 0.6 ? day : Condition.OVERCAST;
				default:
					return day;
			}
		}

		double dailyRange(LocalDate d) {
			Condition c = dayCondition(d);
			double range;
			if (c.wet) {
				range = 4;
			} else if (c == Condition.SUNNY) {
				range = 11;
			} else if (c == Condition.CLOUDY) {
				range = 9;
			} else if (c == Condition.OVERCAST) {
				range = 5;
			} else {
				range = 6;
			}
			if (Math.abs(city.latitude) > 35) {
				range += 2;
			} else if (Math.abs(city.latitude) < 25) {
				range *= 0.8;
			}
			return range + (rnd(seed, d.toEpochDay(), 14) - 0.5) * 2;
		}

		double maxTemp(LocalDate d) {
			return baseTemp(d) + dailyRange(d) / 2 - (dayCondition(d).wet ? 1 : 0);
		}

		double minTemp(LocalDate d) {
			return baseTemp(d) - dailyRange(d) / 2;
		}

		/** Base wind speed of the day in km/h. */
		double windBase(LocalDate d) {
			double r = rnd(seed, d.toEpochDay(), 21);
			return 5 + 22 * Math.pow(r, 1.6);
		}

		// ---- hour values

		/** Day sky from 06:00 to 18:00, night sky (of the evening before) otherwise. */
		Condition condition(ZonedDateTime t) {
			int h = t.getHour();
			if (h >= 6 && h < 18) {
				return dayCondition(t.toLocalDate());
			}
			return nightCondition(h < 6 ? t.toLocalDate().minusDays(1) : t.toLocalDate());
		}

		/** Minimum at 06:00, maximum at 14:00, smooth in between. */
		double temperature(ZonedDateTime t) {
			LocalDate d = t.toLocalDate();
			double h = t.getHour() + t.getMinute() / 60.0;
			if (h < 6) {
				return ease(maxTemp(d.minusDays(1)), minTemp(d), (h + 10) / 16);
			}
			if (h < 14) {
				return ease(minTemp(d), maxTemp(d), (h - 6) / 8);
			}
			return ease(maxTemp(d), minTemp(d.plusDays(1)), (h - 14) / 16);
		}

		int humidity(ZonedDateTime t) {
			LocalDate d = t.toLocalDate();
			Condition c = condition(t);
			double lat = Math.abs(city.latitude);
			double season = season(d);
			double base = 58 + (lat < 32 ? 10 : 0) + (rnd(seed, d.toEpochDay(), 31) - 0.5) * 10;
			if (lat >= 32 && season < 0) {
				base += 14 * season;
			}
			if (c.wet) {
				base += 25;
			} else if (c == Condition.FOG) {
				base += 30;
			} else if (c == Condition.OVERCAST) {
				base += 10;
			}
			double h = t.getHour() + t.getMinute() / 60.0;
			double rh = base + 14 * Math.cos(2 * Math.PI * (h - 5) / 24);
			return (int) Math.round(clamp(rh, 12, 100));
		}

		double windSpeed(ZonedDateTime t) {
			double h = t.getHour() + t.getMinute() / 60.0;
			double speed = windBase(t.toLocalDate()) * (0.85 + 0.3 * Math.cos(2 * Math.PI * (h - 15) / 24));
			if (condition(t) == Condition.THUNDERSHOWER) {
				speed += 8;
			}
			return speed;
		}

		int windDegrees(ZonedDateTime t) {
			LocalDate d = t.toLocalDate();
			double prevailing = season(d) < 0 ? 330 : 160;
			double h = t.getHour() + t.getMinute() / 60.0;
			double deg = prevailing + (rnd(seed, d.toEpochDay(), 22) - 0.5) * 120 + 15 * Math.sin(2 * Math.PI * h / 24);
			return (int) Math.round(((deg % 360) + 360) % 360) % 360;
		}

		double uvIndex(ZonedDateTime t) {
			double elevation = solarElevation(t.toInstant());
			if (elevation <= 0) {
				return 0;
			}
			Condition c = condition(t);
			double cloud = c == Condition.SUNNY ? 1 : c == Condition.CLOUDY ? 0.75 : c == Condition.OVERCAST ? 0.35
					: c == Condition.FOG ? 0.4 : 0.25;
			double s = Math.sin(Math.toRadians(elevation));
			return 12.5 * s * s * cloud;
		}

		double realFeel(double temp, int rh, double wind, boolean sunshine) {
			double rf = temp;
			if (temp >= 26) {
				rf += (rh - 40) * 0.12;
			}
			if (temp <= 15) {
				rf -= wind * 0.12;
			}
			if (sunshine) {
				rf += 1.5;
			}
			return rf;
		}

		boolean isDaylight(ZonedDateTime t) {
			return solarElevation(t.toInstant()) > -0.833;
		}

		// ---- sun

		/** [eqTime minutes, declination radians] for the fractional year gamma. */
		double[] sunAngles(double gamma) {
			double eqTime = 229.18 * (0.000075 + 0.001868 * Math.cos(gamma) - 0.032077 * Math.sin(gamma)
					- 0.014615 * Math.cos(2 * gamma) - 0.040849 * Math.sin(2 * gamma));
			double decl = 0.006918 - 0.399912 * Math.cos(gamma) + 0.070257 * Math.sin(gamma)
					- 0.006758 * Math.cos(2 * gamma) + 0.000907 * Math.sin(2 * gamma)
					- 0.002697 * Math.cos(3 * gamma) + 0.00148 * Math.sin(3 * gamma);
			return new double[] {eqTime, decl};
		}

		double solarElevation(Instant instant) {
			ZonedDateTime u = instant.atZone(ZoneOffset.UTC);
			double hour = u.getHour() + u.getMinute() / 60.0 + u.getSecond() / 3600.0;
			double gamma = 2 * Math.PI / 365 * (u.getDayOfYear() - 1 + (hour - 12) / 24);
			double[] a = sunAngles(gamma);
			double trueSolarMinutes = hour * 60 + a[0] + 4 * city.longitude;
			double hourAngle = Math.toRadians(trueSolarMinutes / 4 - 180);
			double lat = Math.toRadians(city.latitude);
			double cosZenith = Math.sin(lat) * Math.sin(a[1]) + Math.cos(lat) * Math.cos(a[1]) * Math.cos(hourAngle);
			return 90 - Math.toDegrees(Math.acos(clamp(cosZenith, -1, 1)));
		}

		/** Sunrise and sunset of the local date d, in the city's zone. */
		ZonedDateTime[] sunTimes(LocalDate d) {
			// The solar noon of the position falls on local date d for any sane zone.
			double gamma = 2 * Math.PI / 365 * (d.getDayOfYear() - 1);
			double[] a = sunAngles(gamma);
			double lat = Math.toRadians(city.latitude);
			double cosHa = Math.cos(Math.toRadians(90.833)) / (Math.cos(lat) * Math.cos(a[1])) - Math.tan(lat) * Math.tan(a[1]);
			double ha = Math.toDegrees(Math.acos(clamp(cosHa, -1, 1)));
			double riseMinutes = 720 - 4 * (city.longitude + ha) - a[0];
			double setMinutes = 720 - 4 * (city.longitude - ha) - a[0];
			Instant midnightUtc = d.atStartOfDay(ZoneOffset.UTC).toInstant();
			ZonedDateTime rise = midnightUtc.plusSeconds(Math.round(riseMinutes * 60)).atZone(city.zone);
			ZonedDateTime set = midnightUtc.plusSeconds(Math.round(setMinutes * 60)).atZone(city.zone);
			return new ZonedDateTime[] {rise, set};
		}

		// ---- air

		double pm25(ZonedDateTime t) {
			LocalDate d = t.toLocalDate();
			double winter = 1 - summer(d);
			double pm = 18 + (Math.abs(city.latitude) >= 32 ? 60 : 22) * winter + 45 * rnd(seed, d.toEpochDay(), 41) * (0.4 + winter);
			Condition c = condition(t);
			if (c.wet) {
				pm *= 0.45;
			} else if (c == Condition.FOG) {
				pm *= 1.5;
			}
			pm *= Math.max(0.35, 1 - windBase(d) / 45);
			double h = t.getHour() + t.getMinute() / 60.0;
			pm *= 1 + 0.15 * Math.cos(2 * Math.PI * (h - 22) / 24);
			return Math.max(3, pm);
		}

		double pm10(ZonedDateTime t, double pm25) {
			return pm25 * 1.55 + 12 + 10 * rnd(seed, t.toLocalDate().toEpochDay(), 42);
		}

		int aqi(double pm25, double pm10) {
			return (int) Math.round(Math.max(
					iaqi(pm25, new double[] {0, 35, 75, 115, 150, 250, 350, 500}),
					iaqi(pm10, new double[] {0, 50, 150, 250, 350, 420, 500, 600})));
		}

		// ---- responses

		String link(String page, boolean cn, String idName) {
			return LINK_BASE + page + ".do?language=" + (cn ? "zh-cn" : "en") + "&" + idName + "=" + city.key;
		}

		Map<String, Object> observation(boolean cn) {
			Condition c = condition(now);
			boolean day = isDaylight(now);
			double temp = temperature(now);
			int rh = humidity(now);
			double wind = windSpeed(now);
			int deg = windDegrees(now);
			int uv = (int) Math.round(uvIndex(now));
			double rf = realFeel(temp, rh, wind, day && c == Condition.SUNNY);
			double dew = dewPoint(temp, rh);
			double visibility = c.visibilityKm;
			double pressure = 1013 - 12 * season(now.toLocalDate()) * (Math.abs(city.latitude) > 30 ? 1 : 0.5)
					- (c.wet ? 6 : 0) + (rnd(seed, now.toLocalDate().toEpochDay(), 51) - 0.5) * 6;
			String link = link("current-weather", cn, "smartid");
			return obj(
					"LocalObservationDateTime", iso(now),
					"EpochTime", now.toEpochSecond(),
					"WeatherText", c.phrase(cn, day),
					"WeatherIcon", c.icon(day),
					"LocalSource", obj("Id", SOURCE_ID, "Name", SOURCE_NAME, "WeatherCode", String.valueOf(c.code)),
					"IsDayTime", day,
					"Temperature", metricImperial(temp, "C", 17, toF(temp), "F", 18),
					"RealFeelTemperature", metricImperial(rf, "C", 17, toF(rf), "F", 18),
					"RealFeelTemperatureShade", metricImperial(rf - (day && c == Condition.SUNNY ? 1.5 : 0), "C", 17,
							toF(rf - (day && c == Condition.SUNNY ? 1.5 : 0)), "F", 18),
					"RelativeHumidity", rh,
					"DewPoint", metricImperial(dew, "C", 17, toF(dew), "F", 18),
					"Wind", obj("Direction", direction(deg, cn),
							"Speed", metricImperial(wind, "km/h", 7, wind / 1.609, "mi/h", 9)),
					"WindGust", obj("Speed", metricImperial(wind * 1.6 + 5, "km/h", 7, (wind * 1.6 + 5) / 1.609, "mi/h", 9)),
					"UVIndex", uv,
					"UVIndexText", uvText(uv, cn),
					"Visibility", metricImperial(visibility, "km", 6, visibility / 1.609, "mi", 2),
					"ObstructionsToVisibility", c == Condition.FOG ? "F" : "",
					"CloudCover", c.cloudCover,
					"Pressure", metricImperial(pressure, "mb", 14, pressure * 0.02953, "inHg", 12),
					"MobileLink", link,
					"Link", link);
		}

		List<Object> hourly(boolean cn) {
			List<Object> hours = new ArrayList<>();
			ZonedDateTime t = now.truncatedTo(ChronoUnit.HOURS).plusHours(1);
			for (int i = 0; i < 24; i++, t = t.plusHours(1)) {
				Condition c = condition(t);
				boolean day = isDaylight(t);
				long e = t.toLocalDate().toEpochDay();
				int precip = c.wet ? 55 + (int) (35 * rnd(seed, e * 24 + t.getHour(), 61))
						: c == Condition.SUNNY ? (int) (5 * rnd(seed, e * 24 + t.getHour(), 61))
						: 5 + (int) (15 * rnd(seed, e * 24 + t.getHour(), 61));
				String link = link("hourly-weather-forecast", cn, "id");
				hours.add(obj(
						"DateTime", iso(t),
						"EpochDateTime", t.toEpochSecond(),
						"WeatherIcon", c.icon(day),
						"IconPhrase", c.phrase(cn, day),
						"IsDaylight", day,
						"Temperature", unit(temperature(t), "C", 17),
						"PrecipitationProbability", precip,
						"MobileLink", link,
						"Link", link));
			}
			return hours;
		}

		Map<String, Object> daily(boolean cn) {
			List<Object> days = new ArrayList<>();
			LocalDate today = now.toLocalDate();
			String link = link("daily-weather-forecast", cn, "smartid");
			for (int i = 0; i < 10; i++) {
				LocalDate d = today.plusDays(i);
				ZonedDateTime date = d.atTime(LocalTime.of(7, 0)).atZone(city.zone);
				ZonedDateTime[] sun = sunTimes(d);
				Condition dayC = dayCondition(d);
				Condition nightC = nightCondition(d);
				double max = maxTemp(d);
				double min = minTemp(d);
				ZonedDateTime afternoon = d.atTime(14, 0).atZone(city.zone);
				ZonedDateTime night = d.plusDays(1).atTime(2, 0).atZone(city.zone);
				int rhDay = humidity(afternoon);
				int rhNight = humidity(night);
				double windDay = windSpeed(afternoon);
				double windNight = windSpeed(night);
				double sunHours = (sun[1].toEpochSecond() - sun[0].toEpochSecond()) / 3600.0 * sunshare(dayC);
				days.add(obj(
						"Date", iso(date),
						"EpochDate", date.toEpochSecond(),
						"Sun", obj("Rise", iso(sun[0]), "EpochRise", sun[0].toEpochSecond(),
								"Set", iso(sun[1]), "EpochSet", sun[1].toEpochSecond()),
						"HoursOfSun", round1(sunHours),
						"Temperature", obj("Minimum", unit(min, "C", 17), "Maximum", unit(max, "C", 17)),
						"RealFeelTemperature", obj(
								"Minimum", unit(realFeel(min, rhNight, windNight, false), "C", 17),
								"Maximum", unit(realFeel(max, rhDay, windDay, dayC == Condition.SUNNY), "C", 17)),
						"RealFeelTemperatureShade", obj(
								"Minimum", unit(realFeel(min, rhNight, windNight, false), "C", 17),
								"Maximum", unit(realFeel(max, rhDay, windDay, false), "C", 17)),
						"Day", halfDay(dayC, true, afternoon, cn),
						"Night", halfDay(nightC, false, night, cn),
						"Sources", Collections.singletonList(SOURCE_NAME),
						"MobileLink", link + "&day=" + (i + 1),
						"Link", link + "&day=" + (i + 1)));
			}
			ZonedDateTime effective = today.atTime(7, 0).atZone(city.zone);
			Condition c = dayCondition(today);
			String text = cn
					? "今天" + c.cn + "，最高气温" + Math.round(maxTemp(today)) + "°，最低气温" + Math.round(minTemp(today)) + "°"
					: c.enDay + " today, high " + Math.round(maxTemp(today)) + "°, low " + Math.round(minTemp(today)) + "°";
			Map<String, Object> headline = obj(
					"EffectiveDate", iso(effective),
					"EffectiveEpochDate", effective.toEpochSecond(),
					"Severity", c.wet ? 5 : 7,
					"Text", text,
					"Category", c.wet ? (c.snowy() ? "snow" : "rain") : "",
					"EndDate", null,
					"EndEpochDate", null,
					"MobileLink", link,
					"Link", link);
			return obj("Headline", headline, "DailyForecasts", days);
		}

		Map<String, Object> halfDay(Condition c, boolean day, ZonedDateTime t, boolean cn) {
			double wind = windSpeed(t);
			int deg = windDegrees(t);
			long e = t.toLocalDate().toEpochDay();
			int precip = c.wet ? 55 + (int) (40 * rnd(seed, e, day ? 71 : 72)) : c == Condition.SUNNY ? 0
					: (int) (20 * rnd(seed, e, day ? 71 : 72));
			boolean snow = c.snowy();
			return obj(
					"Icon", c.icon(day),
					"IconPhrase", c.phrase(cn, day),
					"LocalSource", obj("Id", SOURCE_ID, "Name", SOURCE_NAME, "WeatherCode", String.valueOf(c.code)),
					"Wind", obj("Direction", direction(deg, cn), "Speed", unit(wind, "km/h", 7)),
					"WindGust", obj("Direction", direction(deg, cn), "Speed", unit(wind * 1.6 + 5, "km/h", 7)),
					"PrecipitationProbability", precip,
					"RainProbability", snow ? precip / 3 : precip,
					"SnowProbability", snow ? precip : 0,
					"IceProbability", 0,
					"ThunderstormProbability", c == Condition.THUNDERSHOWER ? precip : 0,
					"HoursOfPrecipitation", c.wet ? round1(2 + 8 * rnd(seed, e, day ? 73 : 74)) : 0.0,
					"ShortPhrase", c.phrase(cn, day),
					"LongPhrase", c.phrase(cn, day),
					"CloudCover", c.cloudCover);
		}

		List<Object> alerts(boolean cn) {
			List<Object> alerts = new ArrayList<>();
			if (keyHash % 3 != 0) {
				return alerts;
			}
			// Issued every day at the same local hour (06:00 to 11:00 by city), valid for 24 hours;
			// the latest issue not after now is served, so it is never more than a day old.
			int issueHour = 6 + (int) (keyHash / 3 % 6);
			ZonedDateTime issued = now.toLocalDate().atTime(issueHour, 0).atZone(city.zone);
			if (issued.isAfter(now)) {
				issued = issued.minusDays(1);
			}
			ZonedDateTime ends = issued.plusHours(24);
			LocalDate d = issued.toLocalDate();
			long e = d.toEpochDay();
			String[] type = alertType(d, rnd(keyHash, e, 81));
			String[] level = alertLevel(rnd(keyHash, e, 82));
			String place = city.name(cn);
			String descriptionCn = type[0] + level[0] + "预警";
			String descriptionEn = level[1] + " " + type[2] + " Warning";
			String text = cn
					? place + "气象台" + issued.getYear() + "年" + issued.getMonthValue() + "月" + issued.getDayOfMonth() + "日"
							+ issued.getHour() + "时发布" + type[0] + level[0] + "预警信号：" + type[3]
					: "The " + place + " Meteorological Observatory issued a " + level[1].toLowerCase(Locale.ROOT) + " "
							+ type[2].toLowerCase(Locale.ROOT) + " warning at " + String.format(Locale.US, "%02d:00", issued.getHour())
							+ " on " + d + ": " + type[4];
			String link = link("weather-warning", cn, "smartid");
			Map<String, Object> area = obj(
					"Name", place,
					"StartTime", iso(issued),
					"EpochStartTime", issued.toEpochSecond(),
					"EndTime", iso(ends),
					"EpochEndTime", ends.toEpochSecond(),
					"LastAction", obj("English", "New", "Localized", cn ? "发布" : "New"),
					"Text", text,
					"LanguageCode", cn ? "zh-CN" : "en-US",
					"Summary", cn ? descriptionCn : descriptionEn);
			alerts.add(obj(
					"CountryCode", "CN",
					"AlertID", city.key + d.toString().replace("-", "") + type[1],
					"Description", obj("English", descriptionEn, "Localized", cn ? descriptionCn : descriptionEn),
					"Category", type[2],
					"Priority", level[7],
					"Type", type[0],
					"TypeID", type[1],
					"Class", type[2],
					"Level", level[0],
					"Color", obj("Name", level[2], "Red", level[3], "Green", level[4], "Blue", level[5], "Hex", level[6]),
					"Source", cn ? "中国气象局" : "China Meteorological Administration",
					"SourceId", 2,
					"Area", Collections.singletonList(area),
					"MobileLink", link,
					"Link", link));
			return alerts;
		}

		/** {Chinese type (as LanguageUtil knows it), TypeID, English type, Chinese text, English text}. */
		String[] alertType(LocalDate d, double r) {
			double season = season(d);
			boolean north = Math.abs(city.latitude) >= 32;
			List<String[]> types = new ArrayList<>();
			if (season < -0.3) {
				types.add(new String[] {"寒潮", "04", "Cold wave", "受强冷空气影响，未来24小时内最低气温将下降8℃以上，请注意防寒保暖。",
						"a strong cold air mass will lower the minimum temperature by more than 8 °C within 24 hours; keep warm."});
				types.add(new String[] {"大风", "05", "Gale", "未来24小时内可能出现平均风力6级以上或阵风7级以上大风，请注意防范。",
						"winds of force 6 or gusts of force 7 and above are likely within 24 hours; take precautions."});
				types.add(new String[] {"大雾", "12", "Fog", "未来12小时内可能出现能见度小于500米的雾，请注意交通安全。",
						"fog with visibility below 500 m is likely within 12 hours; take care on the roads."});
				if (north) {
					types.add(new String[] {"霾", "13", "Haze", "未来24小时内可能出现能见度小于3000米的霾，请减少户外活动。",
							"haze with visibility below 3000 m is likely within 24 hours; limit outdoor activities."});
				}
				if (minTemp(d) < 0) {
					types.add(new String[] {"道路结冰", "14", "Road icing", "路表温度低于0℃，可能出现道路结冰，请注意交通安全。",
							"road surfaces are below 0 °C and may ice over; take care on the roads."});
				}
			} else if (season > 0.3) {
				types.add(new String[] {"暴雨", "02", "Rainstorm", "未来12小时内降雨量将达50毫米以上，请注意防范城市内涝。",
						"more than 50 mm of rain is expected within 12 hours; beware of urban flooding."});
				types.add(new String[] {"高温", "07", "Heat", "未来3天内最高气温将在35℃以上，请注意防暑降温。",
						"maximum temperatures above 35 °C are expected for the next 3 days; avoid the heat."});
				types.add(new String[] {"雷电", "09", "Lightning", "未来6小时内可能发生雷电活动，请注意防范。",
						"thunderstorms are likely within 6 hours; take precautions."});
				if (!north && city.longitude > 108) {
					types.add(new String[] {"台风", "01", "Typhoon", "未来24小时内可能受台风影响，平均风力可达8级以上，请做好防范。",
							"a typhoon may bring winds of force 8 and above within 24 hours; take precautions."});
				}
			} else {
				types.add(new String[] {"大风", "05", "Gale", "未来24小时内可能出现平均风力6级以上或阵风7级以上大风，请注意防范。",
						"winds of force 6 or gusts of force 7 and above are likely within 24 hours; take precautions."});
				types.add(new String[] {"大雾", "12", "Fog", "未来12小时内可能出现能见度小于500米的雾，请注意交通安全。",
						"fog with visibility below 500 m is likely within 12 hours; take care on the roads."});
				types.add(new String[] {"雷雨大风", "17", "Thunderstorm gale", "未来6小时内可能出现雷雨天气，阵风可达8级以上，请注意防范。",
						"thunderstorms with gusts of force 8 and above are likely within 6 hours; take precautions."});
				types.add(new String[] {"降温", "19", "Temperature drop", "未来48小时内气温将明显下降，请注意添衣保暖。",
						"temperatures will drop markedly within 48 hours; dress warmly."});
			}
			return types.get(Math.min(types.size() - 1, (int) (r * types.size())));
		}

		/** {Chinese level, English level, colour name, red, green, blue, hex, priority}. */
		String[] alertLevel(double r) {
			if (r < 0.4) {
				return new String[] {"蓝色", "Blue", "Blue", "0", "0", "255", "0000FF", "4"};
			}
			if (r < 0.75) {
				return new String[] {"黄色", "Yellow", "Yellow", "255", "255", "0", "FFFF00", "3"};
			}
			if (r < 0.93) {
				return new String[] {"橙色", "Orange", "Orange", "255", "165", "0", "FFA500", "2"};
			}
			return new String[] {"红色", "Red", "Red", "255", "0", "0", "FF0000", "1"};
		}

		List<Object> indices(boolean cn) {
			LocalDate today = now.toLocalDate();
			ZonedDateTime at = today.atTime(7, 0).atZone(city.zone);
			ZonedDateTime afternoon = today.atTime(14, 0).atZone(city.zone);
			Condition c = dayCondition(today);
			double max = maxTemp(today);
			double min = minTemp(today);
			double avg = (max + min) / 2;
			int rh = humidity(afternoon);
			double wind = windSpeed(afternoon);
			double pm25 = pm25(afternoon);
			int aqi = aqi(pm25, pm10(afternoon, pm25));
			double uvMax = 0;
			for (int h = 10; h <= 15; h++) {
				uvMax = Math.max(uvMax, uvIndex(today.atTime(h, 0).atZone(city.zone)));
			}
			String link = link("livingindex", cn, "smartid");

			List<Object> list = new ArrayList<>();
			// 29: the exercise index the city page shows (ui/view/WeatherPageFragment), 0..10,
			// higher is better; buckets as in LanguageUtil.getSportLevel.
			double sport = 9.5 - (c.wet ? 5 : 0) - (c == Condition.FOG ? 2.5 : 0) - Math.abs(avg - 18) / 4
					- Math.max(0, wind - 20) / 6 - (aqi > 150 ? 3 : aqi > 100 ? 1.5 : 0);
			sport = clamp(sport, 0, 10);
			list.add(index(cn ? "运动指数" : "Sport", "29", true, at, sport, sportCategory(sport, cn), link));

			// 101 clothing (common/IndicesConstant.CLOTHING_INDICES_ID)
			String[][] clothes = {{"短袖", "Short sleeves"}, {"薄衫", "Light clothing"}, {"外套", "Jacket"},
					{"毛衣", "Sweater"}, {"棉衣", "Coat"}, {"羽绒服", "Down jacket"}};
			int cl = avg >= 28 ? 0 : avg >= 22 ? 1 : avg >= 15 ? 2 : avg >= 8 ? 3 : avg >= 0 ? 4 : 5;
			list.add(index(cn ? "穿衣指数" : "Clothing", "101", true, at, cl + 1,
					new Object[] {clothes[cl][cn ? 0 : 1], cl + 1}, link));

			// 103 comfort (COMFORTNESS_INDICES_ID)
			double feel = avg - 0.55 * (1 - rh / 100.0) * (avg - 14.5);
			double discomfort = Math.abs(feel - 20) / 3 + (rh > 80 && avg > 24 ? 2 : 0);
			String[][] comfort = {{"舒适", "Comfortable"}, {"较舒适", "Fairly comfortable"}, {"不舒适", "Uncomfortable"},
					{"很不舒适", "Very uncomfortable"}};
			int co = discomfort < 1.5 ? 0 : discomfort < 3 ? 1 : discomfort < 5 ? 2 : 3;
			list.add(index(cn ? "舒适度指数" : "Comfort", "103", false, at, round1(clamp(discomfort, 0, 10)),
					new Object[] {comfort[co][cn ? 0 : 1], co + 1}, link));

			// 106 ultraviolet (ULTRAVIOLET_RAYS_INDICES_ID)
			int uv = (int) Math.round(uvMax);
			list.add(index(cn ? "紫外线指数" : "UV", "106", false, at, uv,
					new Object[] {uvText(uv, cn), uvCategory(uv)}, link));

			// 125 outdoor sports (SPORTS_INDICES_ID)
			double outdoor = clamp(sport - (max > 32 ? 1.5 : 0) - (min < -5 ? 1.5 : 0), 0, 10);
			list.add(index(cn ? "户外运动指数" : "Outdoor sports", "125", true, at, outdoor,
					sportCategory(outdoor, cn), link));
			return list;
		}

		Map<String, Object> index(String name, String id, boolean ascending, ZonedDateTime at, double value,
				Object[] category, String link) {
			return obj(
					"Name", name,
					"ID", id,
					"Ascending", ascending,
					"LocalDateTime", iso(at),
					"EpochDateTime", at.toEpochSecond(),
					"Value", round1(value),
					"Category", category[0],
					"CategoryValue", category[1],
					"MobileLink", link,
					"Link", link);
		}

		Object[] sportCategory(double v, boolean cn) {
			String[][] names = {{"不宜", "Poor"}, {"较不宜", "Fair"}, {"较适宜", "Good"}, {"适宜", "Very good"},
					{"非常适宜", "Excellent"}};
			int i = v < 3 ? 0 : v < 5 ? 1 : v < 7 ? 2 : v < 9 ? 3 : 4;
			return new Object[] {names[i][cn ? 0 : 1], i + 1};
		}

		Map<String, Object> airQuality() {
			ZonedDateTime t = now.truncatedTo(ChronoUnit.HOURS);
			double pm25 = pm25(t);
			double pm10 = pm10(t, pm25);
			int aqi = aqi(pm25, pm10);
			long e = t.toLocalDate().toEpochDay();
			double summer = summer(t.toLocalDate());
			return obj(
					"Date", iso(t),
					"EpochDate", t.toEpochSecond(),
					"Index", aqi,
					"ParticulateMatter2_5", Math.round(pm25),
					"ParticulateMatter10", Math.round(pm10),
					"Ozone", Math.round(30 + 90 * summer * (0.5 + rnd(seed, e, 43))),
					"CarbonMonoxide", round1(0.4 + pm25 / 80),
					"NitrogenMonoxide", null,
					"NitrogenDioxide", Math.round(15 + pm25 * 0.4),
					"SulfurDioxide", Math.round(4 + pm25 * 0.08),
					"Lead", null,
					"Source", "CNEMC");
		}
	}

	// ------------------------------------------------------------------------------------------
	// Small helpers

	/** The 16-point wind direction of deg, localized. */
	private static Map<String, Object> direction(int deg, boolean cn) {
		int i = (int) Math.round(deg / 22.5) % 16;
		return obj("Degrees", deg, "Localized", cn ? WIND_CN[i] : WIND_EN[i], "English", WIND_EN[i]);
	}

	private static String uvText(int uv, boolean cn) {
		String[][] names = {{"低", "Low"}, {"中等", "Moderate"}, {"高", "High"}, {"很高", "Very High"}, {"极高", "Extreme"}};
		return names[uvCategory(uv) - 1][cn ? 0 : 1];
	}

	private static int uvCategory(int uv) {
		return uv <= 2 ? 1 : uv <= 5 ? 2 : uv <= 7 ? 3 : uv <= 10 ? 4 : 5;
	}

	private static double sunshare(Condition c) {
		switch (c) {
			case SUNNY:
				return 0.85;
			case CLOUDY:
				return 0.55;
			case OVERCAST:
				return 0.1;
			case FOG:
				return 0.2;
			default:
				return 0.05;
		}
	}

	/** Chinese individual AQI for concentration c on the breakpoints bp (AQI 0,50,100,150,200,300,400,500). */
	private static double iaqi(double c, double[] bp) {
		double[] index = {0, 50, 100, 150, 200, 300, 400, 500};
		for (int i = 1; i < bp.length; i++) {
			if (c <= bp[i]) {
				return index[i - 1] + (index[i] - index[i - 1]) * (c - bp[i - 1]) / (bp[i] - bp[i - 1]);
			}
		}
		return 500;
	}

	private static double dewPoint(double t, int rh) {
		double g = Math.log(Math.max(rh, 1) / 100.0) + 17.62 * t / (243.12 + t);
		return 243.12 * g / (17.62 - g);
	}

	private static double toF(double c) {
		return c * 9 / 5 + 32;
	}

	private static Map<String, Object> unit(double value, String unit, int unitType) {
		return obj("Value", round1(value), "Unit", unit, "UnitType", unitType);
	}

	private static Map<String, Object> metricImperial(double metric, String mUnit, int mType, double imperial,
			String iUnit, int iType) {
		return obj("Metric", unit(metric, mUnit, mType), "Imperial", unit(imperial, iUnit, iType));
	}

	private static double round1(double v) {
		return Math.round(v * 10) / 10.0 + 0.0;
	}

	private static double clamp(double v, double lo, double hi) {
		return Math.max(lo, Math.min(hi, v));
	}

	private static double ease(double a, double b, double x) {
		return a + (b - a) * (1 - Math.cos(Math.PI * clamp(x, 0, 1))) / 2;
	}

	private static String iso(ZonedDateTime t) {
		return ISO.format(t.truncatedTo(ChronoUnit.SECONDS));
	}

	/** FNV-1a, 32 bits, of the UTF-8 bytes, as a non-negative number. */
	private static long fnv(String s) {
		int h = 0x811c9dc5;
		for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
			h ^= (b & 0xff);
			h *= 0x01000193;
		}
		return h & 0xffffffffL;
	}

	/** A fixed number in [0, 1) for (seed, a, b). */
	private static double rnd(long seed, long a, long b) {
		long x = seed * 0x9E3779B97F4A7C15L ^ a * 0xC2B2AE3D27D4EB4FL ^ b * 0x165667B19E3779F9L;
		x += 0x9E3779B97F4A7C15L;
		x = (x ^ (x >>> 30)) * 0xBF58476D1CE4E5B9L;
		x = (x ^ (x >>> 27)) * 0x94D049BB133111EBL;
		x = x ^ (x >>> 31);
		return (x >>> 11) * 0x1.0p-53;
	}

	private static Map<String, Object> obj(Object... keyValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	// ------------------------------------------------------------------------------------------
	// JSON

	private static final class Json {
		static String write(Object value) {
			StringBuilder sb = new StringBuilder();
			write(sb, value);
			return sb.toString();
		}

		private static void write(StringBuilder sb, Object value) {
			if (value == null) {
				sb.append("null");
			} else if (value instanceof String) {
				string(sb, (String) value);
			} else if (value instanceof Double || value instanceof Float) {
				double d = ((Number) value).doubleValue();
				sb.append(Double.isFinite(d) ? decimal(d) : "null");
			} else if (value instanceof Number || value instanceof Boolean) {
				sb.append(value);
			} else if (value instanceof Map) {
				sb.append('{');
				boolean first = true;
				for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
					if (!first) {
						sb.append(',');
					}
					first = false;
					string(sb, String.valueOf(e.getKey()));
					sb.append(':');
					write(sb, e.getValue());
				}
				sb.append('}');
			} else if (value instanceof List) {
				sb.append('[');
				boolean first = true;
				for (Object o : (List<?>) value) {
					if (!first) {
						sb.append(',');
					}
					first = false;
					write(sb, o);
				}
				sb.append(']');
			} else {
				string(sb, String.valueOf(value));
			}
		}

		/** Plain decimal text, at least one digit after the point ("8.0", "-3.5"). */
		private static String decimal(double d) {
			String s = new BigDecimal(Double.toString(d)).toPlainString();
			return s.contains(".") ? s : s + ".0";
		}

		private static void string(StringBuilder sb, String s) {
			sb.append('"');
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				switch (c) {
					case '"':
						sb.append("\\\"");
						break;
					case '\\':
						sb.append("\\\\");
						break;
					case '\n':
						sb.append("\\n");
						break;
					case '\r':
						sb.append("\\r");
						break;
					case '\t':
						sb.append("\\t");
						break;
					default:
						if (c < 0x20) {
							sb.append(String.format("\\u%04x", (int) c));
						} else {
							sb.append(c);
						}
				}
			}
			sb.append('"');
		}
	}

}
