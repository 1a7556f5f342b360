package com.mh.remo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import com.sun.net.httpserver.HttpServer;

/**
 * Discovery replies the app must not list, and the registration of a new device, through the app
 * (AppCtrlActivity starts SearchDevThread). The phone's Wi-Fi IP is 127.0.2.1, so discovery goes
 * to 127.0.2.255, where the test answers: over UDP with the replies each test gives, over HTTP
 * (port 80) every command with code 200, keeping what it got (it is also the cloud's slave url).
 */
@RunWith(AppRunner.class)
public class SearchDevThreadTest {

	private static final String HERE = "127.0.2.255";
	private DatagramSocket udp;
	private HttpServer http;
	private final List<String> commands = new CopyOnWriteArrayList<String>();

	@Before
	public void setUp() throws Exception {
		Harness.setUp();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.2.1"));
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setConnectionInfo(info);
		http = HttpServer.create(new InetSocketAddress(HERE, 80), 0);
		http.createContext("/", ex -> {
			String query = URLDecoder.decode(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
			commands.add(query);
			String cmd = query.substring(4, 7);
			byte[] body = String.format("{\"code\":200,\"response\":%s,\"data\":%s}", cmd,
					cmd.equals("500") ? "[]" : "{}").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		http.start();
	}

	@After
	public void tearDown() {
		if (udp != null)
			udp.close();
		http.stop(0);
	}

	private static String reply(String sn, String ver, int register) throws Exception {
		JSONObject data = new JSONObject().put("sn", sn).put("name", sn).put("mac", "00:1E:C0:00:02:FF")
				.put("sak", "5a5a").put("ver", ver).put("register", register).put("nver", ver);
		return URLEncoder.encode(new JSONObject().put("response", 0).put("data", data).toString(), "utf-8");
	}

	/** Answers the next discovery with these replies, in order. */
	private void answer(String... replies) throws Exception {
		udp = new DatagramSocket(new InetSocketAddress(HERE, 8888));
		Thread t = new Thread(() -> {
			try {
				DatagramPacket ask = new DatagramPacket(new byte[1024], 1024);
				udp.receive(ask);
				for (String r : replies)
					udp.send(new DatagramPacket(r.getBytes(StandardCharsets.US_ASCII), r.length(), ask.getSocketAddress()));
			} catch (Exception e) {
				// closed at the end of the test
			}
		});
		t.setDaemon(true);
		t.start();
	}

	@Test
	public void repliesOfVersionsAbove2OtherSeriesOrShortSnAreNotListed() throws Exception {
		// the short sn comes first: taken further, it would end the round
		answer(reply("SWW102", "1.20", 1), reply("SWW1020000000011", "2.10", 1),
				reply("SWW1030000000012", "1.20", 1), reply("SWW1020000000013", "1.20", 1));
		Harness.startApp();
		assertEquals(1, config.sw.size());
		assertEquals("SWW1020000000013", config.sw.get(0).m_id);
		assertEquals("http://" + HERE + "/", config.sw.get(0).m_url);
	}

	@Test
	public void anUnregisteredDeviceIsRegisteredThenToldWithItsOwnSn() throws Exception {
		config.isServer = true;
		config.slave_url = "http://" + HERE + "/";
		answer(reply("SWW1020000000013", "1.20", 0));
		Locale locale = Locale.getDefault();
		Locale.setDefault(new Locale("ar")); // a phone in Arabic: the network still gets plain digits
		try {
			Harness.startApp();
			Harness.waitFor(() -> commands.stream().anyMatch(c -> c.startsWith("cmd=120")), 5000);
		} finally {
			Locale.setDefault(locale);
		}
		assertTrue(commands.contains("cmd=111&json={\"sn\":\"SWW1020000000013\",\"sak\":\"5a5a\"}"));
		assertTrue(commands.toString(), commands.contains("cmd=120&json={\"sn\":\"SWW1020000000013\",\"op\":1}"));
	}
}
