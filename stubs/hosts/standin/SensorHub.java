// Stand-in for a sensor hub (SRW1020000000002 at 127.0.0.3): not its firmware. See Device.
package standin;

public class SensorHub extends Device {

	public SensorHub() {
		super("SRW1020000000002", "127.0.0.3", "Sensor hub");
	}

	/** Runs this device alone, with discovery. */
	public static void main(String[] args) throws Exception {
		Standins.run(new SensorHub());
	}
}
