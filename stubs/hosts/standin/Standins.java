// Starts the stand-ins for the machines the app talks to (see the README): the devices and
// their discovery, and the cloud. Once per JVM; tests and the start command share them.
package standin;

public class Standins {

	public static final Strip strip = new Strip();
	public static final SensorHub hub = new SensorHub();
	public static final Speaker speaker = new Speaker();
	public static final Discovery discovery = new Discovery();
	public static final Weather weather = new Weather();
	public static final Cloud cloud = new Cloud();
	private static boolean started;

	public static synchronized void startAll() throws Exception {
		if (started)
			return;
		for (Device d : new Device[] { strip, hub, speaker }) {
			d.start();
			discovery.devices.add(d);
			cloud.devices.add(d);
		}
		discovery.start();
		weather.start();
		cloud.start();
		started = true;
	}

	/** Runs one device alone until the process is stopped. */
	static void run(Device d) throws Exception {
		d.start();
		discovery.devices.add(d);
		discovery.start();
		System.out.println(d.sn + " on " + d.address.getHostAddress());
		Thread.currentThread().join();
	}
}
