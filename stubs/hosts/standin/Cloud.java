// Stand-in for the app's cloud server (https://www.plugcloud.example/services/ajax.html) and for
// the Graph call that follows the Facebook sign-in stand-in (graph.facebook.com/me/): not the real
// services. HTTPS on 127.0.0.1:443 with stubs/cloud.p12 (the hosts file sends both names here).
// In memory: accounts, their sessions (a cookie), each account's devices, firmware images. A
// command it does not own is relayed by its "sn" to that device stand-in (remote control). A QQ or
// Weibo account logs in with a token of the form that those sign-in stand-ins give.
package standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class Cloud {

	public static final String URL = "https://www.plugcloud.example/services/ajax.html";
	static final String FIRMWARE = "https://www.plugcloud.example/firmware/";

	public static class Account {
		public final String name;
		public String password;
		/** False until the account is activated: its logins answer 410. */
		public boolean activated = true;
		/** Devices registered to this account, by sn. */
		public final Set<String> devices = new LinkedHashSet<String>();

		public Account(String name, String password) {
			this.name = name;
			this.password = password;
		}
	}

	/** Accounts by user name. */
	public final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	/** Open sessions by cookie value. */
	public final Map<String, Account> sessions = new ConcurrentHashMap<String, Account>();
	/** The devices this cloud can reach. */
	public final List<Device> devices = new CopyOnWriteArrayList<Device>();
	/** Access tokens the Graph stand-in has seen, with the user id of each. */
	private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	private HttpsServer https;

	public synchronized void start() throws Exception {
		if (https != null)
			return;
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/cloud.p12")) {
			ks.load(in, "standin".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "standin".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/services/ajax.html", this::ajax);
		https.createContext("/me/", this::graph);
		https.createContext("/firmware/", this::firmware);
		https.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "cloud");
			t.setDaemon(true);
			return t;
		}));
		https.start();
	}

	/** Forgets every account and session, as a new server would (tests start from here). */
	public synchronized void clear() {
		accounts.clear();
		sessions.clear();
		for (Device d : devices)
			synchronized (d) {
				d.register = 0;
			}
	}

	public Device device(String sn) {
		for (Device d : devices)
			if (d.sn.equalsIgnoreCase(sn))
				return d;
		return null;
	}

	/** The account a device is registered to, or null. */
	Account owner(String sn) {
		for (Account a : accounts.values())
			if (a.devices.contains(sn))
				return a;
		return null;
	}

	private void ajax(HttpExchange ex) throws IOException {
		Device.Request request = new Device.Request(ex.getRequestURI().getRawQuery());
		int cmd = request.cmd;
		JSONObject json = request.json;
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		Account session = null;
		if (cookie != null)
			for (String c : cookie.split(";\\s*"))
				if (c.startsWith("session=") && sessions.containsKey(c.substring(8)))
					session = sessions.get(c.substring(8));
		JSONObject reply;
		try {
			reply = new JSONObject().put("response", cmd);
			try {
				Object data = handle(cmd, json, session, ex);
				reply.put("code", 200).put("data", data == null ? new JSONObject() : data);
			} catch (Relayed r) {
				reply = r.reply;
			} catch (Device.Code c) {
				reply.put("code", c.code);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		Device.send(ex, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private synchronized Object handle(int cmd, JSONObject json, Account session, HttpExchange ex)
			throws JSONException {
		String user = json.optString("username");
		Account acc = accounts.get(user);
		switch (cmd) {
		case 110: // sign up
			if (user.isEmpty() || !user.contains("@") || json.optString("password").isEmpty())
				throw new Device.Code(400);
			if (acc != null)
				throw new Device.Code(430);
			accounts.put(user, new Account(user, json.getString("password")));
			return null;
		case 113: // forgotten password: the mail goes to a known account
			if (acc == null)
				throw new Device.Code(400);
			return null;
		case 100: // the account's server; 0 when this server has no entry for the name
			if (acc == null)
				throw new Device.Code(0);
			return new JSONObject().put("url", URL);
		case 101: // log in
			if (user.startsWith("FB_") || user.startsWith("QQ_") || user.startsWith("SINA_")) {
				// a Facebook, QQ or Weibo sign-in, or the next start's with the saved token (nocheck
				// 0): the password is a QQ or Weibo token of this id (as their stand-ins make them),
				// or the start of a token Graph gave this id
				String pass = json.optString("password", "-"), id = user.substring(user.indexOf('_') + 1);
				boolean signedIn = !user.startsWith("FB_") && pass.matches("[0-9a-f]{40}\\." + Pattern.quote(id));
				for (Map.Entry<String, String> t : tokens.entrySet())
					signedIn |= t.getKey().startsWith(pass)
							&& user.equals("FB_" + t.getValue());
				if (!signedIn)
					throw new Device.Code(402);
				if (acc == null)
					accounts.put(user, acc = new Account(user, null));
			} else if (acc == null || !json.optString("password").equals(acc.password))
				throw new Device.Code(402);
			else if (!acc.activated)
				throw new Device.Code(410);
			byte[] seed = new byte[16];
			new SecureRandom().nextBytes(seed);
			String id = hex(seed);
			sessions.put(id, acc);
			ex.getResponseHeaders().add("Set-Cookie", "session=" + id + "; Path=/");
			return null;
		case 501: // firmware of a device
			Device fw = device(json.optString("sn"));
			if (fw == null || !fw.sak.equals(json.optString("sak")))
				throw new Device.Code(400);
			synchronized (fw) {
				int sum = 0;
				for (byte b : firmware(fw))
					sum += b & 0xff;
				return new JSONObject().put("register", owner(fw.sn) != null ? 1 : 0).put("nver", fw.nver)
						.put("url", FIRMWARE + fw.sn + ".bin").put("checksum", sum);
			}
		}
		if (session == null)
			throw new Device.Code(401);
		switch (cmd) {
		case 111: { // register a device to the account
			Device d = device(json.optString("sn"));
			if (d == null || !d.sak.equals(json.optString("sak")))
				throw new Device.Code(404);
			Account owner = owner(d.sn);
			if (owner != null && owner != session)
				throw new Device.Code(430);
			session.devices.add(d.sn);
			synchronized (d) {
				d.register = 1;
			}
			return null;
		}
		case 112: { // delete a device from the account
			Device d = device(json.optString("sn"));
			if (d == null || !session.devices.remove(d.sn))
				throw new Device.Code(420);
			synchronized (d) {
				d.register = 0;
			}
			return null;
		}
		case 500: { // the account's devices
			JSONArray list = new JSONArray();
			for (String sn : session.devices) {
				Device d = device(sn);
				synchronized (d) {
					list.put(new JSONObject().put("sn", d.sn).put("name", d.name).put("mac", d.mac).put("sak", d.sak)
							.put("ver", d.ver).put("nver", d.nver).put("pname", new JSONArray(List.of(d.pname)))
							.put("line", d.isUp() && d.online ? 1 : 0));
				}
			}
			return list;
		}
		case 540: { // the account's login at the camera service
			String[] login = camera(session.name);
			return new JSONObject().put("username", login[0]).put("password", login[1]);
		}
		}
		// anything else is for a device of the account: the geofence's 200 in the strip's form
		if (cmd == 200 && json.has("ID"))
			json = new JSONObject().put("sn", json.getString("ID")).put("port", json.optInt("Num"))
					.put("state", json.optInt("Status"));
		Device d = device(json.optString("sn"));
		if (d == null || !session.devices.contains(d.sn))
			throw new Device.Code(420);
		if (!d.isUp())
			throw new Device.Code(500);
		throw new Relayed(d.command(cmd, json));
	}

	/** An account's user name and password at the camera service, which follow from its name. */
	public static String[] camera(String account) {
		String h = hex(sha256(account + "/camera"));
		return new String[] { "cam" + h.substring(0, 9), h.substring(9, 21) };
	}

	/** Carries a device's own reply out of handle(). */
	private static class Relayed extends Device.Code {
		Relayed(JSONObject reply) {
			super(reply.optInt("code"));
			this.reply = reply;
		}

		final JSONObject reply;
	}

	/** Answers graph.facebook.com/me/?access_token=..: the id the token ends with, and a name. */
	private void graph(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		String token = query != null && query.startsWith("access_token=") ? query.substring(13) : "";
		if (token.isEmpty()) {
			Device.send(ex, 400, "application/json", "{\"error\":\"no token\"}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String id = token.substring(token.lastIndexOf('.') + 1);
		tokens.put(token, id);
		Device.send(ex, 200, "application/json",
				("{\"id\":\"" + id + "\",\"name\":\"Facebook user " + id + "\"}").getBytes(StandardCharsets.UTF_8));
	}

	/** The image of a device's newest firmware, served to the app's POST. */
	private void firmware(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/firmware/".length());
		Device d = device(name.replace(".bin", ""));
		if (d == null) {
			Device.send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		byte[] image;
		synchronized (d) {
			image = firmware(d);
		}
		Device.send(ex, 200, "application/octet-stream", image);
	}

	/** A device's firmware image for its nver: bytes that follow from the sn and the version. */
	public static byte[] firmware(Device d) {
		Random r = new Random((d.sn + d.nver).hashCode());
		byte[] image = new byte[3000 + r.nextInt(2000)];
		r.nextBytes(image);
		return image;
	}

	private static byte[] sha256(String s) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	/** Runs the cloud alone, knowing the device stand-ins (offline unless started elsewhere). */
	public static void main(String[] args) throws Exception {
		Cloud c = new Cloud();
		c.devices.add(Standins.strip);
		c.devices.add(Standins.hub);
		c.devices.add(Standins.speaker);
		c.start();
		System.out.println("cloud on 127.0.0.1:443");
		Thread.currentThread().join();
	}
}
