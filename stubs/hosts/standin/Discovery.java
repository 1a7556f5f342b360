// Stand-in for the devices' side of the app's UDP discovery: one socket on 127.0.0.255:8888
// (the broadcast address the app computes for a Wi-Fi IP of 127.0.0.1). Each device answers
// "00dv=all,..." from its own address, since the app takes a device's address from the reply.
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Discovery {

	public final List<Device> devices = new CopyOnWriteArrayList<Device>();
	private DatagramSocket socket;

	public synchronized void start() throws IOException {
		if (socket != null)
			return;
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.255"), 8888));
		Thread t = new Thread(this::run, "discovery");
		t.setDaemon(true);
		t.start();
	}

	private void run() {
		byte[] buf = new byte[1024];
		while (!socket.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				socket.receive(p);
				String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.US_ASCII);
				if (!text.startsWith("00dv=all,"))
					continue;
				for (Device d : devices)
					d.send(d.discoveryReply().getBytes(StandardCharsets.US_ASCII), p.getAddress(), p.getPort());
			} catch (Exception e) {
				if (socket.isClosed())
					return;
				e.printStackTrace();
			}
		}
	}
}
