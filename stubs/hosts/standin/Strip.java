// Stand-in for a 6-port Wi-Fi socket strip (SWW6020000000001 at 127.0.0.2): not its firmware. See Device.
package standin;

public class Strip extends Device {

	public Strip() {
		super("SWW6020000000001", "127.0.0.2", "Power strip");
	}

	/** Runs this device alone, with discovery. */
	public static void main(String[] args) throws Exception {
		Standins.run(new Strip());
	}
}
