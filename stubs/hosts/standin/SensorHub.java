// Stand-in for a sensor hub (SRW1020000000002 at 127.0.0.3): not its firmware. See Device. Its
// sensors: an RF sensor, temperature, humidity and pressure, whose readings follow the time of
// day (reading()), so the history of any past hour can be computed the same way.
package standin;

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
		switch (id.charAt(1)) {
		case '1':
			return minute % 7 == 0 ? 1 : 0;
		case '2':
			return 1000 + 215 + (int) Math.round(40 * Math.sin(day - Math.PI / 2) + 3 * Math.sin(minute));
		case '3':
			return 50 + (int) Math.round(10 * Math.cos(day) + 2 * Math.sin(minute / 3.0));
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
		default:
			return super.handle(cmd, json);
		}
	}
}
