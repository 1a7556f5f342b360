// Stand-in for a sensor hub (SRW1020000000002 at 127.0.0.3): not its firmware. See Device. Its
// sensors: an RF sensor, temperature, humidity and pressure, whose readings follow the time of
// day, the season and a few days' weather (reading()), so the history of any past hour can be
// computed the same way. It keeps the sensor names (231) and the rule list (530/230, stored as
// sent; the hub does not run them); its record (532) is the average of its readings over each
// hour, day or month.
package standin;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SensorHub extends Device {

	/** Sensor ids: the second digit is the kind (1 RF, 2 temperature, 3 humidity, 8 pressure). */
	public static final String RF = "01000001", TEMPERATURE = "02000000", HUMIDITY = "03000000",
			PRESSURE = "08000000";

	/** Each sensor's name, "" for the app's default; in the order the hub reports them. */
	public final Map<String, String> snames = new LinkedHashMap<String, String>();
	/** The rule list as the app last wrote it (the JSON array's text). */
	public String rules = "[]";
	/** Tenths of a degree taken off every temperature reading: a cold spell (0, none). */
	public static volatile int frost = 0;

	public SensorHub() {
		super("SRW1020000000002", "127.0.0.3", "Sensor hub");
		snames.put(RF, "Door");
		snames.put(TEMPERATURE, "");
		snames.put(HUMIDITY, "");
		snames.put(PRESSURE, "");
	}

	/**
	 * A sensor's reading at a time, in the units the hub reports: temperature in tenths of a
	 * degree plus 1000, humidity in percent, pressure in pascal, RF 1 while triggered.
	 */
	public static int reading(String id, long millis) {
		double day = 2 * Math.PI * (millis % 86400000L) / 86400000.0;
		long minute = millis / 60000;
		// the season (a year of 365.25 days) and a weather swing of about 5 days move each day's mean
		double days = millis / 86400000.0, slow = 60 * Math.sin(2 * Math.PI * days / 365.25) + 20 * Math.sin(1.3 * days);
		switch (id.charAt(1)) {
		case '1':
			return minute % 7 == 0 ? 1 : 0;
		case '2':
			return 1000 + 215 - frost + (int) Math.round(40 * Math.sin(day - Math.PI / 2) + 3 * Math.sin(minute) + slow);
		case '3':
			return 50 + (int) Math.round(10 * Math.cos(day) + 2 * Math.sin(minute / 3.0) - slow / 8);
		default:
			return 101325 + (int) Math.round(300 * Math.sin(millis / 3600000.0 / 30) + 20 * Math.sin(minute));
		}
	}

	@Override
	protected Object handle(int cmd, JSONObject json) throws JSONException {
		switch (cmd) {
		case 531: {
			long now = System.currentTimeMillis();
			JSONArray list = new JSONArray();
			for (Map.Entry<String, String> e : snames.entrySet()) {
				JSONObject s = new JSONObject();
				s.put("id", e.getKey());
				s.put("sname", e.getValue());
				s.put("data", String.valueOf(reading(e.getKey(), now)));
				s.put("batt", 100);
				list.put(s);
			}
			return new JSONObject().put("sensor", list);
		}
		case 231: {
			String id = json.getString("id");
			if (!snames.containsKey(id))
				throw new Code(404);
			snames.put(id, json.getString("sname"));
			return null;
		}
		case 532: {
			String id = json.getString("id");
			int type = json.getInt("type");
			if (!snames.containsKey(id) || type < 0 || type > 2)
				throw new Code(404);
			long now = System.currentTimeMillis();
			return new JSONObject().put("type", type).put("date", String.format("%tF %<tR", now))
					.put("data", new JSONArray(record(id, type, now)));
		}
		case 530:
			return new JSONObject().put("rule", new JSONArray(rules));
		case 230:
			rules = json.getJSONArray("rule").toString();
			return null;
		default:
			return super.handle(cmd, json);
		}
	}

	/** Runs this device alone, with discovery. */
	public static void main(String[] args) throws Exception {
		Standins.run(new SensorHub());
	}

	/**
	 * A sensor's record for a period type, oldest first, ending with the present one: type 0 the
	 * last 24 hours, 1 the last 30 days, 2 the last 12 months. Each value is the mean of the
	 * readings of that hour, day or month up to now, sampled every 10 minutes.
	 */
	public static int[] record(String id, int type, long now) {
		int field = new int[] { Calendar.HOUR_OF_DAY, Calendar.DATE, Calendar.MONTH }[type];
		int count = new int[] { 24, 30, 12 }[type];
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(now);
		start.set(Calendar.MILLISECOND, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MINUTE, 0);
		if (type > 0)
			start.set(Calendar.HOUR_OF_DAY, 0);
		if (type > 1)
			start.set(Calendar.DATE, 1);
		start.add(field, 1 - count);
		int[] data = new int[count];
		for (int i = 0; i < count; i++) {
			long from = start.getTimeInMillis();
			start.add(field, 1);
			long to = Math.min(start.getTimeInMillis(), now + 1);
			double sum = 0;
			int n = 0;
			for (long t = from; t < to; t += 600000L, n++)
				sum += reading(id, t);
			data[i] = n == 0 ? 0 : (int) Math.round(sum / n);
		}
		return data;
	}
}
