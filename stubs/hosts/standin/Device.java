// Stand-in for a device of the app (a Wi-Fi socket strip, a sensor hub, a speaker bulb): not its
// firmware. Each device listens on its own loopback address: HTTP on port 80 for the app's
// "GET /?cmd=NNN&json=..." commands, UDP on port 8888 for datagrams. It keeps the state that the
// commands set; each kind adds its commands in handle().
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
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
	public String name;
	public String mac;
	public String sak;
	public String ver = "1.20";
	public String nver = "1.20";
	public int register = 0;
	/** False: the device is unreachable; what still reaches command() answers code 500 (offline). */
	public volatile boolean online = true;
	/** Port names; a single-port device has none. */
	public final String[] pname;

	private HttpServer http;
	protected DatagramSocket udp;

	protected Device(String sn, String ip, String name) {
		this.sn = sn;
		this.name = name;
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

	/** A datagram to this device's UDP 8888 (discovery replies go out from here too). */
	protected void onDatagram(DatagramPacket p) throws IOException {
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
		return java.net.URLEncoder.encode(reply.toString(), StandardCharsets.UTF_8);
	}

	private void serve(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		int cmd = -1;
		JSONObject json = new JSONObject();
		if (query != null) {
			for (String part : query.split("&", 2)) {
				if (part.startsWith("cmd="))
					cmd = Integer.parseInt(part.substring(4));
				else if (part.startsWith("json=")) {
					try {
						json = new JSONObject(URLDecoder.decode(part.substring(5), StandardCharsets.UTF_8));
					} catch (JSONException e) {
						json = new JSONObject();
					}
				}
			}
		}
		byte[] body = command(cmd, json).toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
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
		if (cmd == 201) { // rename: port 0 (or port 1 of a single-port device) the device, port n pname[n-1]
			int port = json.getInt("port");
			if (port == 0 || pname.length == 0 && port == 1)
				name = json.getString("name");
			else if (port <= pname.length)
				pname[port - 1] = json.getString("name");
			else
				throw new Code(400);
			return null;
		}
		throw new Code(404);
	}
}
