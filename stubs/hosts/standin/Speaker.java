// Stand-in for a speaker bulb (SPW1020000000003 at 127.0.0.4): not its firmware. See Device. Over
// HTTP it keeps the light (colour, brightness: 254 all on, 255 all off), volume, play mode and
// light rules; on UDP 8888 it takes the app's control datagrams (a 16-byte header "20" for the
// light, an 18-byte header "BE" for the volume, "27" with 16 bytes for a radio station, JSON after
// the header); on TCP 8889 it receives the music stream, the newest connection being the current one.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Speaker extends Device {

	public volatile int r = 255, g = 255, b = 255, br = 100, volume = 50;
	/** The id of the light that the last colour was for (80000000: every light). */
	public volatile String ledid = "80000000";
	/** 0 idle, 1 playing music from the phone, 2 playing a radio station. */
	public volatile int spkmode = 0;
	/** The station of the last "27" datagram. */
	public volatile String radio = "";
	/** The light rules as the app last sent them (cmd 251), a JSON array. */
	public volatile String rules = "[]";
	private ByteArrayOutputStream stream = new ByteArrayOutputStream();
	private ServerSocket music;

	public Speaker() {
		this("SPW1020000000003", "127.0.0.4");
	}

	/** Another speaker bulb, on its own address. */
	public Speaker(String sn, String ip) {
		super(sn, ip, "Speaker bulb");
	}

	@Override
	public synchronized void start() throws IOException {
		super.start();
		if (music != null)
			return;
		music = new ServerSocket(8889, 0, address);
		Thread t = new Thread(this::accept, sn + " music");
		t.setDaemon(true);
		t.start();
	}

	private void accept() {
		while (!music.isClosed()) {
			try {
				Socket s = music.accept();
				ByteArrayOutputStream to = new ByteArrayOutputStream();
				synchronized (this) {
					stream = to;
				}
				Thread t = new Thread(() -> receive(s, to), sn + " stream");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void receive(Socket s, ByteArrayOutputStream to) {
		byte[] buf = new byte[4096];
		try (Socket socket = s; InputStream in = s.getInputStream()) {
			for (int n; (n = in.read(buf)) > 0;)
				synchronized (this) {
					to.write(buf, 0, n);
				}
		} catch (IOException e) {
			// the phone went away: what arrived stays
		}
	}

	/** The bytes of the current music stream so far. */
	public synchronized byte[] received() {
		return stream.toByteArray();
	}

	@Override
	protected synchronized void onDatagram(DatagramPacket p) throws IOException {
		String s = new String(p.getData(), p.getOffset(), p.getLength(), StandardCharsets.ISO_8859_1);
		int head = s.startsWith("BE") ? 18 : s.startsWith("20") || s.startsWith("27") ? 16 : -1;
		if (head < 0 || s.length() <= head) {
			super.onDatagram(p);
			return;
		}
		try {
			JSONObject json = new JSONObject(new String(p.getData(), p.getOffset() + head,
					p.getLength() - head, StandardCharsets.UTF_8));
			if (head == 18)
				volume = json.getInt("volume");
			else if (s.startsWith("20"))
				light(json);
			else
				radio = json.getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void light(JSONObject json) throws JSONException {
		ledid = json.optString("ledid", json.optString("bleid"));
		r = json.getInt("r");
		g = json.getInt("g");
		b = json.getInt("b");
		int level = json.getInt("br");
		br = level == 254 ? 200 : level == 255 ? 0 : level;
	}

	@Override
	protected Object handle(int cmd, JSONObject json) throws JSONException {
		switch (cmd) {
		case 551: {
			JSONObject data = new JSONObject();
			data.put("volume", volume);
			data.put("spkmode", spkmode);
			data.put("r", r);
			data.put("g", g);
			data.put("b", b);
			data.put("br", br);
			return data;
		}
		case 250:
			light(json);
			return null;
		case 253: {
			int control = json.getInt("control");
			spkmode = control != 1 ? 0 : json.getString("url").isEmpty() ? 1 : 2;
			return null;
		}
		case 46:
			return spkmode != 0 ? "400" : "0";
		case 251:
			rules = json.getJSONArray("rule").toString();
			return null;
		case 552:
			return new JSONObject().put("rule", new JSONArray(rules));
		default:
			return super.handle(cmd, json);
		}
	}

	/** Runs this device alone, with discovery. */
	public static void main(String[] args) throws Exception {
		Standins.run(new Speaker());
	}
}
