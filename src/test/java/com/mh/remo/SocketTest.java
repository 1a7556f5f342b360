/*
 * Opens the socket screens in Robolectric against the shared strip object from Standins, checking
 * both what they show and what reaches the strip's fields. setUp resets the strip, registers it in
 * config.sw as the current device, and makes sure one NetThread is running and ready. tearDown
 * resets again and clears the static master dialog. Tests change the strip's state or loads
 * directly to act out a hand switch, an overload or a dropout. The screens' polls then pick that
 * up as after advances the main looper's clock. The static helpers strip, useStrip, resetStrip,
 * after, latestAlert and enterName are shared with the rule tests.
 */
package com.mh.remo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Standins;
import standin.Strip;

/** The socket screens (power, ports, names, pictures, master and slave, timers) against the strip. */
@RunWith(AppRunner.class)
public class SocketTest {

	/**
	 * One strip object serves every test here and in the rule tests. Its fields carry over between
	 * tests, so each test resets them.
	 */
	static final Strip strip = Standins.strip;

	/** The strip as discovery puts it in config.sw, and the state its tabs are opened with. */
	static config.hswitch useStrip() {
		config.hswitch d = new config.hswitch();
		d.m_id = strip.sn;
		d.m_name = strip.name;
		// Port count and mode come from single digits of the serial. For the serial
		// SWW1020000000006 used below, charAt(3) is '1' and charAt(6) is '0', giving 1 and 0.
		d.m_num = strip.sn.charAt(3) - '0';
		d.m_mode = strip.sn.charAt(6) - '0';
		d.m_url = "http://127.0.0.2/";
		// A copy, so a rename the app makes in d.pname does not by itself change strip.pname; the
		// rename test checks both.
		d.pname = strip.pname.clone();
		config.sw.add(d);
		config.curdev = d;
		// The app keeps settings here, such as port picture paths stored under the strip's serial.
		config.sharedPreferences = RuntimeEnvironment.getApplication().getSharedPreferences("parameter", Context.MODE_PRIVATE);
		if (config.netThread == null) { // as AppCtrlActivity starts it
			config.netThread = new NetThread(RuntimeEnvironment.getApplication());
			config.netThread.start();
		}
		// Requests are posted to the thread's handler, which exists only once the thread is
		// running; up to 5 s is allowed for that.
		Harness.waitFor(() -> config.netThread.getHandler() != null, 5000);
		return d;
	}

	/** The strip back to its first state: all off, usual loads, names, no timers, rules or schedule. */
	static void resetStrip() {
		// Done under the strip's monitor, so code that also locks it sees the reset as one step.
		synchronized (strip) {
			strip.online = true;
			Arrays.fill(strip.state, 0);
			// Port loads in watts. Ports 1 and 2 together draw 60 + 1200 = 1260, the figure the
			// power test checks.
			System.arraycopy(new double[] { 60, 1200, 8.5, 40, 15, 150 }, 0, strip.load, 0, 6);
			strip.name = "Power strip";
			for (int i = 0; i < 6; i++)
				strip.pname[i] = "Port " + (i + 1);
			// Value 2 for every port is what the master dialog shows in its third column.
			Arrays.fill(strip.master, 2);
			Arrays.fill(strip.timerStart, "");
			Arrays.fill(strip.timerDelay, 0);
			strip.rules.clear();
			// Every rule comes in one reply unless a test lowers this.
			strip.perPage = Strip.MAX_RULES;
			strip.cost = "0.10";
			strip.money = 0;
		}
		// The app-side copies are cleared too, so the next screen opened does not show the
		// previous test's ports or rules.
		config.sw_listItemAdapter = null;
		config.sw_rulelist.clear();
		Arrays.fill(config.port_switch, 0);
		Arrays.fill(config.port_vol, 0);
		// A new array rather than a fill, since tests assign their own arrays to config.master.
		config.master = new int[] { 2, 2, 2, 2, 2, 2 };
	}

	/** Lets the screen's timers run for the time given, then waits for the condition. */
	static void after(long millis, java.util.function.BooleanSupplier until) {
		// idleFor advances the main looper's clock and fires delayed posts due within millis, such
		// as poll timers. waitFor then polls the condition in real time for up to 5 s while
		// replies come back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		Harness.waitFor(until, 5000);
	}

	static AlertDialog latestAlert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Before
	public void setUp() throws Exception {
		Harness.setUp();
		// Reset comes before registering, as in the rule tests, so the device copies the default
		// names.
		resetStrip();
		useStrip();
	}

	@After
	public void tearDown() {
		resetStrip();
		Harness.reset();
		// The socket screen keeps its master dialog in a static field; clearing it keeps one
		// test's dialog out of the next.
		sw_socketActivity.masterdlg = null;
	}

	@Test
	public void powerTabFollowsTheStripAndResetsAnOverloadedPort() {
		// Ports 1 and 2 on should read 60 + 1200 = 1260 W, allowed 3% either way.
		strip.state[0] = strip.state[1] = 1;
		sw_powerActivity power = Robolectric.buildActivity(sw_powerActivity.class).setup().get();
		TextView watt = power.findViewById(R.id.mainwatt);
		// 200 ms of looper time starts the first poll; the wait ends once a reading replaces 0.00.
		after(200, () -> !watt.getText().toString().equals("0.00"));
		float total = Float.parseFloat(watt.getText().toString());
		assertTrue(total > 1260 * 0.97 && total < 1260 * 1.03);
		config.curdev.m_url = "http://127.0.0.9/"; // the strip drops off the network: a poll fails
		after(5000, () -> power.findViewById(R.id.poswait).getVisibility() == View.VISIBLE);
		// The failed poll shows the waiting sign and keeps the last reading, with two decimals.
		assertEquals(String.format("%.2f", total), watt.getText().toString());
		// Back to the strip's address for the rest of the test.
		config.curdev.m_url = "http://127.0.0.2/";
		assertEquals(View.GONE, power.findViewById(R.id.alarmbtn).getVisibility());

		strip.load[2] = 3000; // a heater too big for the port: it trips at once
		strip.state[2] = 1;
		// The strip marks the tripped port with state 2, and the screen shows the alarm and sets
		// isProtect.
		after(5000, () -> power.findViewById(R.id.alarmbtn).getVisibility() == View.VISIBLE);
		assertTrue(config.curdev.isProtect);
		assertEquals(View.VISIBLE, power.findViewById(R.id.textalarm).getVisibility());
		assertEquals(2, strip.state[2]);

		strip.load[2] = 8.5; // unplugged; reset switches the port on again
		power.findViewById(R.id.alarmbtn).performClick();
		// Reset turns port 3 back on. Once a poll sees no overload, the alarm hides and isProtect
		// clears.
		Harness.waitFor(() -> strip.state[2] == 1, 5000);
		after(5000, () -> power.findViewById(R.id.alarmbtn).getVisibility() == View.GONE);
		assertFalse(config.curdev.isProtect);

		sw_powerDetailActivity detail = Robolectric.buildActivity(sw_powerDetailActivity.class).setup().get();
		View meter2 = detail.findViewById(R.id.powerviews2);
		assertEquals(View.VISIBLE, meter2.getVisibility());
		assertEquals("Port 2", ((TextView) detail.findViewById(R.id.portname2)).getText().toString());
		// Waiting for port 3's small reading makes sure readings arrived. Port 2 carries 1200 W,
		// so it must exceed 1100.
		after(1000, () -> config.port_vol[2] > 0);
		assertTrue(config.port_vol[1] > 1100);
		meter2.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		android.app.Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof sw_powerdlg);
		assertEquals("Port 2", ((TextView) dlg.findViewById(R.id.titleview)).getText().toString());
		((sw_powerdlg) dlg).runnable.run(); // the dialog's own tick: no poll answer runs before the reading below
		// The dialog shows port 2's reading with two decimals and a W.
		assertEquals(String.format("%.2f W", config.port_vol[1]), ((TextView) dlg.findViewById(R.id.mainwatt)).getText().toString());
		dlg.findViewById(R.id.dlgclose).performClick();
		assertFalse(dlg.isShowing());
	}

	static View row(sw_socketActivity a, int port) {
		// Lays the list out so rows exist, then returns the row for a port counted from 1.
		ListView list = a.findViewById(R.id.socketlist);
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return list.getChildAt(port - 1);
	}

	@Test
	public void socketTabSwitchesPortsAndTheWholeStrip() {
		strip.state[4] = 1;
		sw_socketActivity a = Robolectric.buildActivity(sw_socketActivity.class).setup().get();
		// Port 5 on at the strip; the first poll sets port_switch[4] to 1.
		after(200, () -> config.port_switch[4] == 1);
		assertTrue(((ToggleButton) row(a, 5).findViewById(R.id.switchbtn)).isChecked());
		// Only the switched-on port has its timer button enabled, and the whole-strip switch shows
		// on with port 5 on.
		assertTrue(row(a, 5).findViewById(R.id.timerbtn).isEnabled());
		assertFalse(row(a, 3).findViewById(R.id.timerbtn).isEnabled());
		assertTrue(((ToggleButton) a.findViewById(R.id.switchbtn0)).isChecked());

		config.SendHttp(null, 1, "{}", "http://maps.google.com/", a); // a server that answers 404
		// A port switch still reaches the strip after that failed request, first on and then off.
		row(a, 3).findViewById(R.id.switchbtn).performClick();
		Harness.waitFor(() -> strip.state[2] == 1, 5000);
		row(a, 3).findViewById(R.id.switchbtn).performClick();
		Harness.waitFor(() -> strip.state[2] == 0, 5000);

		ToggleButton all = a.findViewById(R.id.switchbtn0);
		all.performClick(); // on (port 5) -> off for all
		Harness.waitFor(() -> strip.state[4] == 0, 5000);
		all.performClick();
		// A second tap turns every port on.
		Harness.waitFor(() -> Arrays.stream(strip.state).allMatch(s -> s == 1), 5000);
		strip.state[0] = 0; // switched by hand at the strip: the next poll shows it
		after(5000, () -> config.port_switch[0] == 0);
		assertFalse(((ToggleButton) row(a, 1).findViewById(R.id.switchbtn)).isChecked());
		// Only port 1 changed; port 2 stays on.
		assertEquals(1, config.port_switch[1]);
	}

	@Test
	public void offlineStripShowsOfflineAndAnOverloadedPortMarksItProtected() {
		// Not local, and offline: the screen shows remoteicon2, and a tap on a switch brings the
		// unline toast.
		config.curdev.isLocal = false;
		strip.online = false;
		sw_socketActivity a = Robolectric.buildActivity(sw_socketActivity.class).setup().get();
		ImageView pos = a.findViewById(R.id.posicon);
		after(200, () -> shadowOf(pos.getDrawable()).getCreatedFromResId() == R.drawable.remoteicon2);
		row(a, 1).findViewById(R.id.switchbtn).performClick();
		Harness.waitFor(() -> a.getString(R.string.unline).equals(ShadowToast.getTextOfLatestToast()), 5000);

		strip.online = true;
		// 2600 W on port 6 trips it. The poll reports 2 for that port, marks the device protected,
		// shows remoteicon1 and the row's protection mark, and leaves the switch off.
		strip.load[5] = 2600;
		strip.state[5] = 1;
		after(5000, () -> config.port_switch[5] == 2);
		assertTrue(config.curdev.isProtect);
		assertEquals(R.drawable.remoteicon1, shadowOf(pos.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, row(a, 6).findViewById(R.id.proview).getVisibility());
		assertFalse(((ToggleButton) row(a, 6).findViewById(R.id.switchbtn)).isChecked());
	}

	static void enterName(String name) {
		AlertDialog d = latestAlert();
		// The dialog's whole view must be the EditText. Idling runs the work the positive button
		// posted.
		EditText text = (EditText) shadowOf(d).getView();
		text.setText(name);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void renamesThePortAndTheStripInTheRowsAndTheDeviceList() throws Exception {
		// The main activity fills config.sw_listItem, whose first title is checked after the
		// strip's rename.
		Robolectric.buildActivity(sw_mainActivity.class).setup();
		sw_socketActivity a = Robolectric.buildActivity(sw_socketActivity.class).setup().get();
		row(a, 3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The name dialog opens filled with the port's current name.
		assertEquals("Port 3", ((EditText) shadowOf(latestAlert()).getView()).getText().toString());
		enterName("");
		assertEquals(a.getString(R.string.nameisempty), ShadowToast.getTextOfLatestToast());
		row(a, 3).performClick();
		// An empty name and a name with double quotes are both refused, each with its own toast.
		enterName("Desk \"lamp\"");
		assertEquals(a.getString(R.string.nameisfailed), ShadowToast.getTextOfLatestToast());
		row(a, 3).performClick();
		enterName("Desk lamp");
		// A good name reaches the device record and the strip; the row shows it after a later
		// poll.
		Harness.waitFor(() -> "Desk lamp".equals(config.curdev.pname[2]), 5000);
		assertEquals("Desk lamp", strip.pname[2]);
		after(5000, () -> ((TextView) row(a, 3).findViewById(R.id.socketname)).getText().toString().equals("Desk lamp"));

		// socket0 renames the whole strip. The device record, the strip, its discovery reply, the
		// title and the device list all take the new name.
		a.findViewById(R.id.socket0).performClick();
		enterName("Office");
		Harness.waitFor(() -> "Office".equals(config.curdev.m_name), 5000);
		assertEquals("Office", strip.name);
		assertTrue(strip.discoveryReply().contains("Office"));
		assertEquals("Office", ((TextView) a.findViewById(R.id.devtext)).getText().toString());
		assertEquals("Office", config.sw_listItem.get(0).get("ItemTitle"));
	}

	@Test
	public void portPictureComesFromTheGalleryThroughTheCropAndBackToTheDefault() throws Exception {
		sw_socketActivity a = Robolectric.buildActivity(sw_socketActivity.class).setup().get();
		row(a, 1).findViewById(R.id.imgpic).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // local
		shadowOf(Looper.getMainLooper()).idle();
		// The local choice asks the gallery with ACTION_PICK. Returning a content uri leads on to
		// a crop request with outputX set to config.PicFix.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(config.PicFix, crop.getIntExtra("outputX", 0));
		// A 140 × 140 picture is written to b.jpg in external storage before the empty crop result
		// arrives. Afterwards port 1's picture is a file under the app's files directory, recorded
		// in preferences under the strip's serial.
		Bitmap pic = Bitmap.createBitmap(140, 140, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "b.jpg"))) {
			pic.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
		String path = config.SocketPic[0];
		assertTrue(path.startsWith(a.getFilesDir().getAbsolutePath()) && new File(path).exists());
		assertTrue(config.sharedPreferences.getString(strip.sn, "").contains(path));
		ImageView img = row(a, 1).findViewById(R.id.imgpic);
		assertTrue(img.getDrawable() instanceof BitmapDrawable);

		img.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		latestAlert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // default
		shadowOf(Looper.getMainLooper()).idle();
		// The default choice stores the string "null" and brings back the built-in picture; port 3
		// keeps its own default.
		assertEquals("null", config.SocketPic[0]);
		assertEquals(R.drawable.socket1eu, shadowOf(row(a, 1).<ImageView>findViewById(R.id.imgpic).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.socket3eu, shadowOf(row(a, 3).<ImageView>findViewById(R.id.imgpic).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void masterAndSlaveAllowOneMasterAndAreKeptByTheStrip() {
		sw_socketActivity a = Robolectric.buildActivity(sw_socketActivity.class).setup().get();
		// OnMaster stores its dialog in sw_socketActivity.masterdlg, where the test takes it from.
		a.OnMaster(null);
		sw_masterDlg dlg = sw_socketActivity.masterdlg;
		// Port 6's row appears once the strip's setting has loaded; with every port at 2, column 3
		// is checked.
		after(200, () -> dlg.findViewById(R.id.masterport6).getVisibility() == View.VISIBLE);
		assertTrue(((RadioButton) dlg.findViewById(R.id.radio31)).isChecked());
		// Ids read radio, then column, then port. Column 1 gives 1, column 2 gives 0 and column 3
		// gives 2, as the strip values below show.
		dlg.findViewById(R.id.radio11).performClick();
		dlg.findViewById(R.id.radio22).performClick();
		dlg.findViewById(R.id.radio13).performClick(); // a second master
		assertEquals(a.getString(R.string.masteroneport), ShadowToast.getTextOfLatestToast());
		// The refused tap leaves port 3 in column 3 and config.master[2] at 2.
		assertTrue(((RadioButton) dlg.findViewById(R.id.radio33)).isChecked());
		assertEquals(2, config.master[2]);
		// OK sends the setting to the strip and clears masterdlg.
		dlg.findViewById(R.id.okmaster).performClick();
		Harness.waitFor(() -> strip.master[0] == 1, 5000);
		assertEquals(0, strip.master[1]);
		assertEquals(2, strip.master[2]);
		assertEquals(null, sw_socketActivity.masterdlg);

		// Local values go back to 2, so the reopened dialog can only show what the strip kept.
		config.master = new int[] { 2, 2, 2, 2, 2, 2 };
		a.OnMaster(null);
		sw_masterDlg again = sw_socketActivity.masterdlg;
		after(200, () -> ((RadioButton) again.findViewById(R.id.radio11)).isChecked());
		assertTrue(((RadioButton) again.findViewById(R.id.radio22)).isChecked());

		again.dismiss();
		strip.master[1] = 1; // two masters reported: S or N refuses on the port tapped
		a.OnMaster(null);
		sw_masterDlg two = sw_socketActivity.masterdlg;
		after(200, () -> ((RadioButton) two.findViewById(R.id.radio12)).isChecked());
		for (int id : new int[] { R.id.radio23, R.id.radio34 }) {
			// Cleared each round, so the check sees a toast from this tap and not the last one.
			ShadowToast.reset();
			two.findViewById(id).performClick();
			assertEquals(a.getString(R.string.masteroneport), ShadowToast.getTextOfLatestToast());
			assertFalse(((RadioButton) two.findViewById(id)).isChecked());
		}
	}

	@Test
	public void portTimerIsSetShownWhenReopenedAndStopped() throws Exception {
		strip.state[2] = 1;
		// cur_port counts from 1, so port 3 is index 2 on the strip.
		config.cur_port = 3;
		sw_timerActivity t = Robolectric.buildActivity(sw_timerActivity.class).setup().get();
		assertEquals("Power strip > Port 3", ((TextView) t.findViewById(R.id.portname)).getText().toString());
		TimePicker picker = t.findViewById(R.id.timePicker);
		// 1 h 30 min reaches the strip as a delay of 90.
		picker.setCurrentHour(1);
		picker.setCurrentMinute(30);
		t.findViewById(R.id.starttimerbtn).performClick();
		t.findViewById(R.id.starttimerbtn).performClick(); // again before the reply: one countdown all the same
		Harness.waitFor(() -> strip.timerDelay[2] == 90, 5000);
		assertFalse(strip.timerStart[2].isEmpty());
		// The net thread runs posts in order, so this one counts down only after both start
		// requests have been handled.
		CountDownLatch replied = new CountDownLatch(1);
		config.netThread.getHandler().post(replied::countDown);
		replied.await(5, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle(); // both replies, then one second
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// One second after the start shows 1:30:00 less one second.
		assertEquals("01:29:59", ((TextView) t.findViewById(R.id.timersec)).getText().toString());

		// A second screen reads the running timer from the strip and shows the countdown with the
		// stop button and no picker.
		sw_timerActivity again = Robolectric.buildActivity(sw_timerActivity.class).setup().get();
		TextView left = again.findViewById(R.id.timersec);
		Harness.waitFor(() -> left.getText().toString().startsWith("01:29:"), 5000);
		assertEquals(View.VISIBLE, again.findViewById(R.id.stoptimerbtn).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.timePicker).getVisibility());
		again.findViewById(R.id.stoptimerbtn).performClick();
		// Stop sets the delay to 0 and clears the start, and the picker comes back.
		Harness.waitFor(() -> strip.timerDelay[2] == 0, 5000);
		Harness.waitFor(() -> again.findViewById(R.id.timePicker).getVisibility() == View.VISIBLE, 5000);
		assertEquals("", strip.timerStart[2]);
	}

	/**
	 * Kept across tests, so the plug's server on its own address is started only once.
	 */
	static Strip plug;

	@Test
	public void anotherStripListedByDiscoveryIsChosenInTheDeviceListAndFollowedByTheTab() throws Exception {
		if (plug == null) { // a one-port plug on its own address
			plug = new Strip("SWW1020000000006", "127.0.0.6");
			plug.start();
		}
		plug.state[0] = 1;
		// Discovery lists the plug only while the app starts, so other tests find just the first
		// strip. The finally block removes it even if starting fails.
		Standins.discovery.devices.add(plug);
		try {
			Harness.startApp();
		} finally {
			Standins.discovery.devices.remove(plug);
		}
		// The plug's discovery reply added a second device to config.sw.
		assertEquals(2, config.sw.size());
		Robolectric.buildActivity(sw_mainActivity.class).setup();
		sw_socketActivity a = Robolectric.buildActivity(sw_socketActivity.class).setup().get();
		a.OnSelectDev(null);
		ListView list = (ListView) shadowOf(latestAlert()).getView().findViewById(R.id.devlistview);
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		// Item 1 of the device list is the plug. Choosing it makes it the current device, with its
		// serial and address.
		shadowOf(list).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, config.cur_sw);
		assertEquals(plug.sn, config.swid);
		assertEquals("http://127.0.0.6/", config.curdev.m_url);
		assertEquals("Plug", ((TextView) a.findViewById(R.id.devtext)).getText().toString());
		// A one-port device hides the whole-strip switch and lists one row. The plug's port shows
		// on, and a tap switches it off.
		assertEquals(View.GONE, a.findViewById(R.id.socket0).getVisibility());
		assertEquals(1, ((ListView) a.findViewById(R.id.socketlist)).getAdapter().getCount());
		after(200, () -> config.port_switch[0] == 1);
		row(a, 1).findViewById(R.id.switchbtn).performClick();
		Harness.waitFor(() -> plug.state[0] == 0, 5000);
	}

	@Test
	public void messageDialogShowsItsMessage() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// A message dialog showing its text and a wait bar; its OK button dismisses it.
		sw_msgdlg dlg = new sw_msgdlg(a, "Saving", true, true);
		dlg.show();
		assertEquals("Saving", ((TextView) dlg.findViewById(R.id.textmsg)).getText().toString());
		assertEquals(View.VISIBLE, dlg.findViewById(R.id.waitbar).getVisibility());
		((Button) dlg.findViewById(R.id.btnok)).performClick();
		assertFalse(dlg.isShowing());
	}
}
