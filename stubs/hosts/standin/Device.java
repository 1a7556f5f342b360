// Stand-in for a device of the app (a Wi-Fi socket strip, a sensor hub, a speaker bulb): not its
// firmware. Each device listens on its own loopback address: HTTP on port 80 for the app's
// "GET /?cmd=NNN&json=..." commands, UDP on port 8888 for datagrams. It keeps the state that the
// commands set (a command for another sn answers 400); each kind adds its commands in handle().
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public abstract class Device {

	/** A reply code other than 200, thrown from handle(). */
	public static class Code extends RuntimeException {
		public final int code;

		public Code(int code) {
			super("code " + code);
			this.code = code;
		}
	}

	public final String sn;
	public final InetAddress address;
	private final String factoryName;
	public String name;
	public String mac;
	public String sak;
	public String ver = "1.20";
	public String nver = "1.30";
	public int register = 0;
	public int repeater = 0;
	/** The network the device joins (cmd 1) and those it sees (cmd 2): ssid to security. */
	public String ssid = "HomeNet";
	public final Map<String, Integer> networks = new LinkedHashMap<String, Integer>();
	/** Firmware being received over UDP (packets starting "80"), and the packet it expects. */
	private final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
	private int firmwareItem = 1;
	/** False: the device is unreachable; what still reaches command() answers code 500 (offline). */
	public volatile boolean online = true;
	/** Port names; a single-port device has none. */
	public final String[] pname;

	private HttpServer http;
	protected DatagramSocket udp;

	protected Device(String sn, String ip, String name) {
		this.sn = sn;
		this.name = this.factoryName = name;
		try {
			this.address = InetAddress.getByName(ip);
		} catch (IOException e) {
			throw new IllegalArgumentException(ip, e);
		}
		byte[] a = address.getAddress();
		this.mac = String.format("00:1E:C0:00:00:%02X", a[3]);
		this.sak = Integer.toHexString(sn.hashCode() & 0xffffff);
		int ports = sn.charAt(3) - '0';
		pname = new String[ports > 1 ? ports : 0];
		for (int i = 0; i < pname.length; i++)
			pname[i] = "Port " + (i + 1);
		networks.put("HomeNet", 4);
		networks.put("Neighbour", 7);
		networks.put("Cafe", 0);
	}

	public synchronized void start() throws IOException {
		if (http != null)
			return;
		http = HttpServer.create(new InetSocketAddress(address, 80), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, sn + " http");
			t.setDaemon(true);
			return t;
		}));
		http.start();
		udp = new DatagramSocket(new InetSocketAddress(address, 8888));
		Thread t = new Thread(this::receive, sn + " udp");
		t.setDaemon(true);
		t.start();
	}

	/** Whether this device is running (the cloud lists it online). */
	public synchronized boolean isUp() {
		return http != null;
	}

	private void receive() {
		byte[] buf = new byte[2048];
		while (!udp.isClosed()) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				udp.receive(p);
				onDatagram(p);
			} catch (IOException e) {
				return;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A datagram to this device's UDP 8888 (discovery replies go out from here too). Firmware
	 * packets: "80" and the sn (18 bytes), the packet number, a 2-byte length and the data with a
	 * 1-byte sum; the last one has length 0, the file's length and its 16-bit sum. Each is
	 * answered behind the same 18-byte header with {"code":..,"num":..}.
	 */
	protected void onDatagram(DatagramPacket p) throws IOException {
		byte[] d = p.getData();
		if (p.getLength() < 27 || d[0] != '8' || d[1] != '0'
				|| !new String(d, 2, 16, StandardCharsets.US_ASCII).equals(sn))
			return;
		int item = d[18] & 0xff, len = (d[19] & 0xff) << 8 | (d[20] & 0xff);
		int code = 200;
		synchronized (this) {
			if (item != (firmwareItem & 0xff)) {
				if (item == 1) { // a new transfer
					firmware.reset();
					firmwareItem = 1;
				} else
					code = 400;
			}
			if (code == 200 && len > 0) {
				int sum = 0;
				for (int i = 0; i < len; i++)
					sum += d[21 + i] & 0xff;
				if (len > 1024 || (sum & 0xff) != (d[21 + len] & 0xff))
					code = 400;
				else {
					firmware.write(d, 21, len);
					firmwareItem++;
				}
			} else if (code == 200) {
				long size = (d[21] & 0xffL) << 24 | (d[22] & 0xff) << 16 | (d[23] & 0xff) << 8 | (d[24] & 0xff);
				byte[] file = firmware.toByteArray();
				int sum = 0;
				for (int i = 0; i < size && i < file.length; i++)
					sum += file[i] & 0xff;
				if (size > file.length || (sum & 0xffff) != ((d[25] & 0xff) << 8 | (d[26] & 0xff)))
					code = 400;
				else
					ver = nver; // the new firmware runs after the reboot (cmd 120 op 0)
				firmware.reset();
				firmwareItem = 1;
			}
		}
		String reply = new String(d, 0, 18, StandardCharsets.US_ASCII)
				+ URLEncoder.encode("{\"code\":" + code + ",\"num\":" + item + "}", StandardCharsets.UTF_8);
		send(reply.getBytes(StandardCharsets.US_ASCII), p.getAddress(), p.getPort());
	}

	/** Sends a datagram from this device's own address and port. */
	public void send(byte[] data, InetAddress to, int port) throws IOException {
		udp.send(new DatagramPacket(data, data.length, to, port));
	}

	/** The discovery reply, URL-encoded as the devices send it. */
	public synchronized String discoveryReply() throws JSONException {
		JSONObject data = new JSONObject();
		data.put("sn", sn);
		data.put("name", name);
		data.put("mac", mac);
		data.put("sak", sak);
		data.put("ver", ver);
		data.put("register", register);
		data.put("nver", nver);
		data.put("pname", new JSONArray(java.util.Arrays.asList(pname)));
		JSONObject reply = new JSONObject();
		reply.put("response", 0);
		reply.put("data", data);
		return URLEncoder.encode(reply.toString(), StandardCharsets.UTF_8);
	}

	/** The cmd and json of a "?cmd=NNN&json=..." query; json is empty when missing or unreadable. */
	static class Request {
		int cmd = -1;
		JSONObject json = new JSONObject();

		Request(String query) {
			for (String part : query == null ? new String[0] : query.split("&", 2)) {
				if (part.startsWith("cmd="))
					cmd = Integer.parseInt(part.substring(4));
				else if (part.startsWith("json=")) {
					try {
						String text = URLDecoder.decode(part.substring(5), StandardCharsets.UTF_8);
						// JSON numbers are written in the digits 0-9: other digits outside a string
						// make the request unreadable.
						if (text.replaceAll("\"[^\"\\\\]*+(?:\\\\.[^\"\\\\]*+)*+\"", "").codePoints().anyMatch(c -> Character.isDigit(c) && c > '9'))
							throw new JSONException("digits");
						json = new JSONObject(text);
					} catch (JSONException e) {
						json = new JSONObject();
					}
				}
			}
		}
	}

	/** Answers an HTTP request with the body given (none when it is empty). */
	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		Request r = new Request(ex.getRequestURI().getRawQuery());
		send(ex, 200, "application/json", command(r.cmd, r.json).toString().getBytes(StandardCharsets.UTF_8));
	}

	/** One command, as over HTTP: {"code":..,"response":cmd,"data":..}. The cloud relays here. */
	public synchronized JSONObject command(int cmd, JSONObject json) {
		JSONObject reply = new JSONObject();
		try {
			reply.put("response", cmd);
			if (!online) {
				reply.put("code", 500);
				return reply;
			}
			try {
				if (json.has("sn") && !sn.equals(json.getString("sn")))
					throw new Code(400); // a command for another device
				Object data = handle(cmd, json);
				reply.put("code", 200);
				reply.put("data", data == null ? new JSONObject() : data);
			} catch (Code c) {
				reply.put("code", c.code);
			} catch (JSONException | RuntimeException e) { // a request it cannot read
				reply.put("code", 400);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return reply;
	}

	/** The same with request and reply as JSON text, for callers with another org.json (tests). */
	public String command(int cmd, String json) throws JSONException {
		return command(cmd, new JSONObject(json)).toString();
	}

	/** The reply data of one command; throws Code for an error reply. */
	protected Object handle(int cmd, JSONObject json) throws JSONException {
		switch (cmd) {
		case 502: // the device's clock
			return new JSONObject().put("time",
					new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
		case 520:
			return new JSONObject().put("repeater", repeater);
		case 114:
			repeater = json.getInt("repeater");
			return null;
		case 120: // 0 reboot, 1 reconnect to the cloud, 2 factory restore
			if (json.getInt("op") == 2)
				restore();
			return null;
		case 2: {
			JSONArray list = new JSONArray();
			for (Map.Entry<String, Integer> e : networks.entrySet())
				list.put(new JSONObject().put("ssid", e.getKey()).put("security", e.getValue()));
			return new JSONObject().put("signal", list);
		}
		case 1: {
			Integer security = networks.get(json.getString("ssid"));
			if (security == null || security != json.getInt("security"))
				throw new Code(400);
			ssid = json.getString("ssid");
			return null;
		}
		case 201: { // rename: port 0 (or port 1 of a single-port device) the device, port n pname[n-1]
			int port = json.getInt("port");
			if (port == 0 || pname.length == 0 && port == 1)
				name = json.getString("name");
			else if (port <= pname.length)
				pname[port - 1] = json.getString("name");
			else
				throw new Code(400);
			return null;
		}
		default:
			throw new Code(404);
		}
	}

	/** Factory settings: the first name, port names and repeater. */
	protected void restore() {
		name = factoryName;
		for (int i = 0; i < pname.length; i++)
			pname[i] = "Port " + (i + 1);
		repeater = 0;
	}
}
