// Stand-in for a 6-port strip (SWW6020000000001 at 127.0.0.2), or another strip or plug on its own
// address (its sn's fourth character gives its ports): not its firmware. See Device.
// Each port feeds an appliance of a set load: while on it draws that load (watts, amps), and a
// load past LIMIT trips the port (state 2) until it is switched on again. The energy record holds
// each port's Wh per hour, seeded with past days at start and then added to from the ports' own
// watts; each 510 answer is summed from it. Countdown timers switch their port off when due.
package standin;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Strip extends Device {

	/** Watts a port may carry; a greater load trips it. */
	public static final double LIMIT = 2500;
	public static final int MAX_RULES = 12;
	private static final DateTimeFormatter START = DateTimeFormatter.ofPattern("yyyy-MM-dd,HH:mm:ss");

	/** The appliance on each port, in watts drawn while on. */
	public final double[] load = { 60, 1200, 8.5, 40, 15, 150 };
	/** Each port: 0 off, 1 on, 2 tripped (overload). */
	public final int[] state = new int[6];
	/** Each port: 0 slave, 1 master, 2 neither; limit indexes the app's threshold list. */
	public final int[] master = { 2, 2, 2, 2, 2, 2 };
	public int limit = 0;
	/** Countdown per port: start as sent ("" for none) and minutes. */
	public final String[] timerStart = { "", "", "", "", "", "" };
	public final int[] timerDelay = new int[6];
	public String cost = "0.10";
	public int money = 0;
	/** Rules, schedule and the whole rule list of the older format (206 with "rule"), as JSON text. */
	public final List<String> rules = new ArrayList<String>();
	public String ruleList = "[]";
	/** Rules in one 516 answer: page n holds rules n * perPage on (its "page" is the count of all). */
	public int perPage = MAX_RULES;
	public String random = "{\"en\":0,\"port\":[0,0,0,0,0,0],\"time\":[0,0],\"week\":[0,0,0,0,0,0,0]}";
	/** Wh per port for each hour, keyed by the hour's start (epoch millis). */
	private final TreeMap<Long, double[]> energy = new TreeMap<Long, double[]>();
	private long last;

	public final int ports = sn.charAt(3) - '0';

	public Strip() {
		this("SWW6020000000001", "127.0.0.2");
	}

	/** Another strip or plug, on its own address. */
	public Strip(String sn, String ip) {
		super(sn, ip, sn.charAt(3) == '1' ? "Plug" : "Power strip");
		last = System.currentTimeMillis();
		long hour = last - last % 3600000;
		for (long h = hour - 400L * 24 * 3600000; h < hour; h += 3600000) {
			ZonedDateTime t = ZonedDateTime.ofInstant(java.time.Instant.ofEpochMilli(h), ZoneId.systemDefault());
			double season = 1 + 0.3 * Math.cos(2 * Math.PI * t.getDayOfYear() / 365.0);
			double[] wh = new double[6];
			for (int i = 0; i < 6; i++)
				wh[i] = load[i] * season * Math.max(0, Math.sin(2 * Math.PI * (t.getHour() - 6 - 2 * i) / 24.0));
			energy.put(h, wh);
		}
	}

	/** A port's watts now: its load while on, with a small swing. */
	public synchronized double watt(int i) {
		return state[i] == 1 ? load[i] * (1 + 0.02 * Math.sin(System.currentTimeMillis() / 7000.0 + i)) : 0;
	}

	/** Brings the strip up to now: energy drawn since the last call, overloads, due timers. */
	private void update() {
		long now = System.currentTimeMillis();
		while (last < now) {
			long hour = last - last % 3600000, end = Math.min(now, hour + 3600000);
			double[] wh = energy.computeIfAbsent(hour, h -> new double[6]);
			for (int i = 0; i < 6; i++)
				wh[i] += watt(i) * (end - last) / 3600000.0;
			last = end;
		}
		for (int i = 0; i < 6; i++) {
			if (state[i] == 1 && load[i] > LIMIT)
				state[i] = 2;
			if (timerDelay[i] > 0 && !LocalDateTime.now().isBefore(
					LocalDateTime.parse(timerStart[i], START).plusMinutes(timerDelay[i]))) {
				state[i] = 0;
				timerStart[i] = "";
				timerDelay[i] = 0;
			}
		}
	}

	/** Wh of port i from one local time to another, summed from the hourly record. */
	private double sum(int i, ZonedDateTime from, ZonedDateTime to) {
		double wh = 0;
		for (double[] h : energy.subMap(from.toInstant().toEpochMilli(), to.toInstant().toEpochMilli()).values())
			wh += h[i];
		return Math.round(wh * 100) / 100.0;
	}

	private JSONObject history(int type) throws JSONException {
		ZoneId zone = ZoneId.systemDefault();
		ZonedDateTime now = ZonedDateTime.now(zone), hour = now.withMinute(0).withSecond(0).withNano(0);
		ZonedDateTime day = now.toLocalDate().atStartOfDay(zone), month = day.withDayOfMonth(1);
		JSONArray watt = new JSONArray();
		for (int i = 0; i < ports; i++) {
			JSONArray port = new JSONArray();
			int n = type == 0 ? 24 : type == 1 ? 30 : 12;
			for (int k = n - 1; k >= 0; k--) {
				ZonedDateTime from = type == 0 ? hour.minusHours(k) : type == 1 ? day.minusDays(k) : month.minusMonths(k);
				port.put(sum(i, from, type == 0 ? from.plusHours(1) : type == 1 ? from.plusDays(1) : from.plusMonths(1)));
			}
			watt.put(port);
		}
		return new JSONObject().put("type", type).put("date", LocalDate.now().toString()).put("money", money)
				.put("cost", cost).put("watt", watt);
	}

	private int ruleIndex(int id) throws JSONException {
		for (int i = 0; i < rules.size(); i++)
			if (new JSONObject(rules.get(i)).getInt("id") == id)
				return i;
		throw new Code(400);
	}

	@Override
	protected Object handle(int cmd, JSONObject json) throws JSONException {
		update();
		switch (cmd) {
		case 511: {
			JSONArray sw = new JSONArray(), watt = new JSONArray(), amp = new JSONArray();
			for (int i = 0; i < ports; i++) {
				sw.put(state[i]);
				watt.put(Math.round(watt(i) * 100) / 100.0);
				amp.put(Math.round(watt(i) / 230 * 1000) / 1000.0);
			}
			return new JSONObject().put("switch", sw).put("watt", watt).put("amp", amp);
		}
		case 200: {
			int port = json.getInt("port"), on = json.getInt("state");
			for (int i = 0; i < ports; i++)
				if (port == 0 || port == i + 1)
					state[i] = on == 1 ? (load[i] > LIMIT ? 2 : 1) : 0;
			return null;
		}
		case 512: {
			return new JSONObject().put("master", new JSONArray(Arrays.copyOf(master, ports))).put("limit", limit);
		}
		case 202: {
			JSONArray m = json.getJSONArray("master");
			for (int i = 0; i < m.length() && i < 6; i++)
				master[i] = m.getInt(i);
			limit = json.getInt("limit");
			return null;
		}
		case 515: {
			int p = json.getInt("port") - 1;
			return new JSONObject().put("start", timerStart[p]).put("delay", timerDelay[p]);
		}
		case 204: {
			int p = json.getInt("port") - 1, delay = json.getInt("delay");
			LocalDateTime.parse(json.getString("start"), START);
			timerStart[p] = delay == 0 ? "" : json.getString("start");
			timerDelay[p] = delay;
			return null;
		}
		case 510:
			return history(json.getInt("type"));
		case 205: {
			Float.parseFloat(json.getString("cost"));
			cost = json.getString("cost");
			money = json.getInt("money");
			return null;
		}
		case 516: {
			JSONArray list = new JSONArray();
			int page = json.optInt("page");
			for (int i = page * perPage; i < rules.size() && i < (page + 1) * perPage; i++)
				list.put(new JSONObject(rules.get(i)));
			return new JSONObject().put("page", rules.size()).put("rule", list);
		}
		case 206: {
			if (json.has("rule")) {
				ruleList = json.getJSONArray("rule").toString();
				return null;
			}
			int mode = json.getInt("mode");
			JSONObject rule = new JSONObject();
			for (String key : new String[] { "id", "en", "port", "day", "time", "week" })
				rule.put(key, json.get(key));
			if (mode == 0 && rules.size() >= MAX_RULES)
				throw new Code(400);
			if (mode == 0)
				rules.add(rule.toString());
			else if (mode == 1)
				rules.set(ruleIndex(rule.getInt("id")), rule.toString());
			else
				rules.remove(ruleIndex(rule.getInt("id")));
			return null;
		}
		case 517:
			return new JSONObject(random);
		case 207: {
			JSONObject set = new JSONObject();
			for (String key : new String[] { "en", "port", "time", "week" })
				set.put(key, json.get(key));
			random = set.toString();
			return null;
		}
		default:
			return super.handle(cmd, json);
		}
	}

	/** Runs this device alone, with discovery. */
	public static void main(String[] args) throws Exception {
		Standins.run(new Strip());
	}
}
