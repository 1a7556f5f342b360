// Stand-in for a speaker bulb (SPW1020000000003 at 127.0.0.4): not its firmware. See Device.
package standin;

public class Speaker extends Device {

	public Speaker() {
		super("SPW1020000000003", "127.0.0.4", "Speaker bulb");
	}

	/** Runs this device alone, with discovery. */
	public static void main(String[] args) throws Exception {
		Standins.run(new Speaker());
	}
}
