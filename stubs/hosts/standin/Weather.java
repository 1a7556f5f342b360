// Stand-in for the two outside web services the app's weathThread asks, not those services: the
// geocoding service (GET /maps/api/geocode/json?latlng=LAT,LNG) and the weather service
// (GET /data/2.5/weather?lat=LAT&lon=LON), plain HTTP on 127.0.0.1:80 (the hosts file maps
// maps.google.com and api.openweathermap.org here). Both answer from the coordinates given: the
// place names from the grid cell the point lies in, the temperatures (kelvin) from the latitude,
// the season and the local solar time, the sky from the cell and the day.
package standin;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class Weather {

	private static final String[] SYLLABLES = { "ka", "ri", "mo", "lan", "te", "vos", "bel", "du", "sen", "ar",
			"pi", "gor", "na", "lu", "ve", "tis" };
	/** Weather condition ids with their icon number: clear, few clouds, scattered clouds, rain. */
	private static final int[][] SKIES = { { 800, 1 }, { 801, 2 }, { 802, 3 }, { 500, 10 } };
	private static final String[] SKY_NAMES = { "Clear", "Clouds", "Clouds", "Rain" };

	private HttpServer http;

	public synchronized void start() throws IOException {
		if (http != null)
			return;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/maps/api/geocode/json", ex -> answer(ex, geocode(query(ex))));
		http.createContext("/data/2.5/weather", ex -> answer(ex, weather(query(ex))));
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "weather http");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null)
			for (String part : raw.split("&")) {
				int eq = part.indexOf('=');
				if (eq > 0)
					q.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	private static void answer(HttpExchange ex, JSONObject reply) throws IOException {
		int status = reply == null ? 400 : 200;
		byte[] body = (reply == null ? "{\"message\":\"wrong coordinates\"}" : reply.toString())
				.getBytes(StandardCharsets.UTF_8);
		Device.send(ex, status, "application/json; charset=utf-8", body);
	}

	/** A made-up place name for the cell of 1/cells degree that holds the point. */
	static String place(double lat, double lng, int cells) {
		long cell = Math.round((lat + 90) * cells) * 1000003L + Math.round((lng + 180) * cells);
		StringBuilder name = new StringBuilder();
		for (int i = 0; i < 3; i++, cell /= 16)
			name.append(SYLLABLES[(int) (cell % 16)]);
		name.setCharAt(0, Character.toUpperCase(name.charAt(0)));
		return name.toString();
	}

	private static JSONObject component(String name, String type) throws JSONException {
		return new JSONObject().put("long_name", name).put("short_name", name)
				.put("types", new JSONArray().put(type).put("political"));
	}

	static JSONObject geocode(Map<String, String> q) {
		try {
			String[] latlng = q.getOrDefault("latlng", "").split(",");
			double lat = Double.parseDouble(latlng[0]), lng = Double.parseDouble(latlng[1]);
			String sub = place(lat, lng, 100), town = place(lat, lng, 10);
			JSONArray parts = new JSONArray().put(component(sub, "sublocality")).put(component(town, "locality"));
			JSONObject result = new JSONObject().put("address_components", parts)
					.put("formatted_address", sub + ", " + town)
					.put("geometry", new JSONObject().put("location", new JSONObject().put("lat", lat).put("lng", lng)));
			return new JSONObject().put("results", new JSONArray().put(result)).put("status", "OK");
		} catch (RuntimeException | JSONException e) {
			return null;
		}
	}

	static JSONObject weather(Map<String, String> q) {
		try {
			double lat = Double.parseDouble(q.get("lat")), lon = Double.parseDouble(q.get("lon"));
			if (Math.abs(lat) > 90 || Math.abs(lon) > 180)
				return null;
			long now = System.currentTimeMillis();
			double days = now / 86400000.0;
			double solarHour = ((now % 86400000L) / 3600000.0 + lon / 15 + 48) % 24;
			// mean: warm at the equator, colder toward the poles; summer in July north, January south
			double season = Math.cos(2 * Math.PI * (days % 365.25 - 196) / 365.25) * Math.signum(lat);
			double mean = 27 - 0.4 * Math.abs(lat) + 0.2 * Math.abs(lat) * season;
			double swing = 3 + 2 * Math.cos(Math.toRadians(lat));
			double temp = mean + swing * Math.sin(2 * Math.PI * (solarHour - 9) / 24);
			long cell = Math.round(lat * 10) * 3601 + Math.round(lon * 10) + (long) days;
			int sky = (int) Math.floorMod(cell * 2654435761L, (long) SKIES.length);
			String icon = String.format("%02d%s", SKIES[sky][1], solarHour >= 6 && solarHour < 18 ? "d" : "n");
			JSONObject main = new JSONObject().put("temp", round(temp + 273.15))
					.put("temp_min", round(mean - swing + 273.15)).put("temp_max", round(mean + swing + 273.15))
					.put("pressure", 1013).put("humidity", 40 + sky * 15);
			JSONObject weather = new JSONObject().put("id", SKIES[sky][0]).put("main", SKY_NAMES[sky]).put("icon", icon);
			return new JSONObject().put("coord", new JSONObject().put("lat", lat).put("lon", lon))
					.put("weather", new JSONArray().put(weather)).put("main", main).put("name", place(lat, lon, 10));
		} catch (RuntimeException | JSONException e) {
			return null;
		}
	}

	private static double round(double kelvin) {
		return Math.round(kelvin * 100) / 100.0;
	}

	/** Runs the weather services alone until the process is stopped. */
	public static void main(String[] args) throws Exception {
		new Weather().start();
		System.out.println("weather services on 127.0.0.1:80");
		Thread.currentThread().join();
	}
}
