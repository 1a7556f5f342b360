/*
 * Robolectric tests that drive the app's System tab, its About screen with the firmware upgrade,
 * and its Wi-Fi setup. Each test starts the app through Harness and opens a device screen from a
 * main-page button. It then builds that screen's System tab, a setActivity, and acts on it by
 * calling its handlers or clicking its views. Results are checked in toasts, in the shared config
 * lists and in the fields of the Standins devices and cloud accounts. Dialogs are read only after
 * the main looper idles. tearDown restores every device field the tests change, so each test
 * starts from the same devices.
 */
package com.mh.remo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Cloud;
import standin.Device;
import standin.Standins;

/** The System tab of each device screen, About with the firmware upgrade, and Wi-Fi setup. */
@RunWith(AppRunner.class)
public class SystemTabTest {

	/**
	 * logIn puts this account into the cloud and types it into the login screen.
	 */
	private static final String USER = "sys@home.example", PASS = "secret2";
	/**
	 * The main page, started fresh for each test; openSystem clicks its buttons and reads the
	 * intents it starts.
	 */
	private AppCtrlActivity app;
	/** The System tab that openSystem opened last. */
	private ActivityController<setActivity> screen;

	@Before
	public void setUp() throws Exception {
		Harness.setUp();
		// Cloud.clear drops all accounts and sessions and sets each device's register flag to 0,
		// so the app starts with no device registered to any account.
		Standins.cloud.clear();
		app = Harness.startApp();
	}

	@After
	public void tearDown() {
		// These fields are the ones the tests change: a test takes the speaker offline, another
		// blanks the hub's nver, the upgrade test moves the strip to 1.30, and Wi-Fi setup changes
		// its ssid.
		for (Device d : new Device[] { Standins.strip, Standins.hub, Standins.speaker }) {
			d.online = true;
			d.ver = "1.20";
			d.nver = "1.30";
			d.repeater = 0;
			d.ssid = "HomeNet";
		}
		// The registration tests rename the hub to "Den", and the rename test changes both names.
		Standins.hub.name = "Sensor hub";
		Standins.speaker.name = "Speaker bulb";
		Standins.cloud.clear();
		Harness.reset();
	}

	/** The device screen that a main-page button opens, then its System tab. */
	private setActivity openSystem(View button) {
		button.performClick();
		// A click only records the started intent in the shadow; getNextStartedActivity takes it
		// from there.
		Intent intent = shadowOf(app).getNextStartedActivity();
		try {
			// Robolectric does not start a TabActivity's tabs: the tab starts as the TabHost would.
			Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		// The System tab is built without an intent, after the device screen's setup. The
		// controller is kept in screen so a test can pause, stop and destroy it.
		screen = Robolectric.buildActivity(setActivity.class).setup();
		return screen.get();
	}

	private setActivity openSystem(int button) {
		return openSystem(app.findViewById(button));
	}

	private View lightButton() {
		// The light button has no id here. It is taken as the second child of the layout that
		// holds swbtn, so changing that layout's order would open another device.
		return ((ViewGroup) app.findViewById(R.id.swbtn).getParent()).getChildAt(1);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void toast(int id) {
		AccountTest.toast(id);
	}

	private static AlertDialog latestDialog() {
		// Idling the main looper first lets posted dialog shows run, so the latest dialog is the
		// one just opened.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The name dialog: types the name and presses OK. */
	private static void name(setActivity set, String name) {
		set.OnName(null);
		AlertDialog dialog = latestDialog();
		// The name dialog's content view is the EditText itself.
		EditText field = (EditText) shadowOf(dialog).getView();
		field.setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static void logIn() {
		// A new Account is activated by default, so this login gets a session and not the 410
		// answer.
		Standins.cloud.accounts.put(USER, new Cloud.Account(USER, PASS));
		AccountTest.typeLogin(Robolectric.buildActivity(loginActivity.class).setup().get(), USER, PASS);
		Harness.waitFor(() -> config.isServer, 10000);
	}

	@Test
	public void choosingADeviceMakesItCurrentAndSavesASwitch() {
		setActivity set = openSystem(R.id.swbtn);
		// Making the hub current first means that picking row 0 changes the current device to the
		// strip.
		config.curdev = config.sr.get(0);
		set.OnSelDev(null);
		ListView list = latestDialog().findViewById(R.id.devlistview);
		shadowOf(list).performItemClick(0);
		assertEquals(config.sw.get(0), config.curdev);
		assertEquals(Standins.strip.name, text(set, R.id.choosebtn));
		// The chosen strip's sn is saved as "swid" in the "parameter" preferences.
		assertEquals(Standins.strip.sn, RuntimeEnvironment.getApplication()
				.getSharedPreferences("parameter", Context.MODE_PRIVATE).getString("swid", ""));
	}

	@Test
	public void renamingTheHubAndTheSpeakerUpdatesTheirOwnLists() {
		setActivity set = openSystem(R.id.srbtn);
		// An empty name is rejected with the nameisempty toast before the real rename.
		name(set, "");
		toast(R.string.nameisempty);
		name(set, "Hall");
		// The rename completes asynchronously, so the test waits until the label shows the new
		// name.
		Harness.waitFor(() -> "Hall".equals(text(set, R.id.sensorname)), 5000);
		assertEquals("Hall", Standins.hub.name);
		assertEquals("Hall", config.sr.get(0).m_name);
		assertEquals("Hall", config.sr_listItem.get(0).get("ItemTitle"));

		// a speaker, with no sensor hub listed
		config.sr.clear();
		config.sr_listItem.clear();
		setActivity sp = openSystem(lightButton());
		name(sp, "Kitchen light");
		Harness.waitFor(() -> "Kitchen light".equals(text(sp, R.id.choosebtn)), 5000);
		assertEquals("Kitchen light", Standins.speaker.name);
		assertEquals("Kitchen light", config.sp.get(0).m_name);
		assertEquals("Kitchen light", config.sp_listItem.get(0).get("ItemTitle"));
	}

	@Test
	public void theDeviceClockTicksEachSecondUntilTheScreenCloses() {
		setActivity set = openSystem(R.id.srbtn);
		// Each try advances the main looper by 1000 ms. A 19-character text is the full form: 10
		// characters of yyyy-MM-dd, a space, and 8 of HH:mm:ss.
		Harness.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			return text(set, R.id.systime).length() == 19;
		}, 5000);
		String shown = text(set, R.id.systime);
		assertTrue(shown, shown.startsWith(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// One more second later the shown time must have changed.
		assertNotEquals(shown, text(set, R.id.systime));
		// After destroy the clock must stop, so a further second leaves the text unchanged.
		screen.pause().stop().destroy();
		shown = text(set, R.id.systime);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(shown, text(set, R.id.systime));
	}

	@Test
	public void theRepeaterIsReadAndSetAndAFailureRevertsIt() {
		// Starting at 1 makes the toggle read as checked once the tab has read the value.
		Standins.speaker.repeater = 1;
		setActivity set = openSystem(lightButton());
		ToggleButton rep = set.findViewById(R.id.repeaterbtn);
		Harness.waitFor(rep::isChecked, 5000);
		rep.performClick();
		toast(R.string.successful);
		assertEquals(0, Standins.speaker.repeater);

		// With the speaker offline, setting the repeater fails, the toggle goes back to unchecked,
		// and the stored value stays 0.
		Standins.speaker.online = false;
		rep.performClick();
		toast(R.string.failed);
		assertFalse(rep.isChecked());
		assertEquals(0, Standins.speaker.repeater);
	}

	@Test
	public void aLocalDeviceIsRestoredRegisteredAndDeleted() {
		setActivity set = openSystem(R.id.srbtn);
		config.sw.clear(); // a home with no strip
		config.sw_listItem.clear();
		// Renaming to "Den" lets the restore be seen bringing back "Sensor hub".
		Standins.hub.name = "Den";
		set.findViewById(R.id.registbtn).performClick();
		AlertDialog setup = latestDialog();
		View dialog = shadowOf(setup).getView();
		assertEquals(View.GONE, dialog.findViewById(R.id.deletebtn).getVisibility()); // not logged in
		dialog.findViewById(R.id.resetbtn).performClick();
		toast(R.string.restoresuccessful);
		assertEquals("Sensor hub", Standins.hub.name);

		// The other account owns the hub. Cloud command 111 answers 430 when the owner differs,
		// and the app shows havereged.
		Cloud.Account other = new Cloud.Account("other@home.example", "x");
		other.devices.add(Standins.hub.sn);
		Standins.cloud.accounts.put(other.name, other);
		logIn();
		set.findViewById(R.id.registbtn).performClick();
		View reg = shadowOf(latestDialog()).getView();
		assertEquals(set.getString(R.string.regtoserver), ((TextView) reg.findViewById(R.id.deletebtn)).getText());
		reg.findViewById(R.id.deletebtn).performClick();
		toast(R.string.havereged);

		// Once the other account drops the hub, registration adds the sn to USER and marks the
		// current device isregiste.
		other.devices.clear();
		set.findViewById(R.id.registbtn).performClick();
		shadowOf(latestDialog()).getView().findViewById(R.id.deletebtn).performClick();
		toast(R.string.loginsuccessful);
		assertTrue(Standins.cloud.accounts.get(USER).devices.contains(Standins.hub.sn));
		assertTrue(config.curdev.isregiste);

		set.findViewById(R.id.registbtn).performClick();
		View del = shadowOf(latestDialog()).getView();
		assertEquals(set.getString(R.string.delfromserver), ((TextView) del.findViewById(R.id.deletebtn)).getText());
		del.findViewById(R.id.deletebtn).performClick();
		toast(R.string.delsuccess);
		assertFalse(Standins.cloud.accounts.get(USER).devices.contains(Standins.hub.sn));
		// A second delete finds the sn no longer in the session's devices. Command 112 then
		// answers 420, shown as delnoaccount.
		set.DelDev();
		toast(R.string.delnoaccount);
	}

	@Test
	public void aRemoteDeviceOffersResetAndDelete() {
		setActivity set = openSystem(R.id.srbtn);
		// A remote current device gets delfromserver and a visible reset button without any login.
		config.curdev.isLocal = false;
		set.findViewById(R.id.registbtn).performClick();
		View dialog = shadowOf(latestDialog()).getView();
		assertEquals(set.getString(R.string.delfromserver), ((TextView) dialog.findViewById(R.id.deletebtn)).getText());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.resetbtn).getVisibility());
		Standins.hub.name = "Den";
		dialog.findViewById(R.id.resetbtn).performClick();
		toast(R.string.restoresuccessful);
		assertEquals("Sensor hub", Standins.hub.name);
	}

	@Test
	public void helpHomeAndModeOpenTheirPages() {
		setActivity set = openSystem(R.id.swbtn);
		set.OnHelp(null);
		Intent help = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		// The help address ends per device type: /power-control for the strip and /smart-sense for
		// the hub.
		assertTrue(help.getDataString().endsWith("/power-control"));
		set.OnMode(null);
		assertEquals(AntiBurglarActivity.class.getName(),
				shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		set.OnHome(null);
		assertTrue(set.isFinishing());

		setActivity sr = openSystem(R.id.srbtn);
		sr.OnHelp(null);
		assertTrue(shadowOf(sr).getNextStartedActivity().getDataString().endsWith("/smart-sense"));
	}

	/** The about screen of a device, from its System tab. */
	private aboutActivity openAbout(int button) {
		setActivity set = openSystem(button);
		set.OnAbout(null);
		Intent intent = shadowOf(set).getNextStartedActivity();
		assertEquals(aboutActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(aboutActivity.class, intent).setup().get();
	}

	@Test
	public void aboutShowsTheDeviceAndUpgradesItsFirmware() {
		aboutActivity about = openAbout(R.id.swbtn);
		assertEquals(config.appver, text(about, R.id.appver));
		// textpid holds the strip's sn and textsn holds its sak.
		assertEquals(Standins.strip.mac, text(about, R.id.textmac));
		assertEquals(Standins.strip.sn, text(about, R.id.textpid));
		assertEquals(Standins.strip.sak, text(about, R.id.textsn));
		assertEquals("1.20", text(about, R.id.textver));
		View upgrade = about.findViewById(R.id.update);
		assertEquals(View.VISIBLE, upgrade.getVisibility());
		upgrade.performClick();
		// The upgrade downloads the image and sends it to the strip. Success shows
		// upgradesuccessful, then both the strip and the config entry read 1.30.
		Harness.waitFor(() -> about.getString(R.string.upgradesuccessful).equals(ShadowToast.getTextOfLatestToast()), 20000);
		assertEquals("1.30", Standins.strip.ver);
		assertEquals("1.30", config.sw.get(0).m_ver);

		// the hub, in a home with no strip
		config.sw.clear();
		config.sw_listItem.clear();
		openAbout(R.id.srbtn).findViewById(R.id.update).performClick();
		Harness.waitFor(() -> "1.30".equals(Standins.hub.ver), 20000);
	}

	@Test
	public void aDeviceThatKnowsNoNewVersionShowsNoUpgrade() {
		// The app is restarted so it reads the hub again with its nver blank.
		Standins.hub.nver = "";
		Harness.reset();
		app = Harness.startApp();
		assertEquals(View.GONE, openAbout(R.id.srbtn).findViewById(R.id.update).getVisibility());
	}

	@Test
	public void aBadChecksumOrASilentDeviceFailsTheUpgrade() throws Exception {
		aboutActivity about = openAbout(R.id.swbtn);
		config.curdev.upgradeurl = "https://www.plugcloud.example/firmware/" + Standins.strip.sn + ".bin";
		// A checksum of 1 in place of the image's byte sum makes the upgrade stop with
		// upgradedataerror.
		config.curdev.newchecksum = 1;
		new updateThread(about).start();
		Harness.waitFor(() -> about.getString(R.string.upgradedataerror).equals(ShadowToast.getTextOfLatestToast()), 10000);

		config.curdev.newchecksum = 0;
		// This is the checksum as cloud command 501 computes it: the sum of unsigned bytes, where
		// b & 0xff turns a byte of -1 into 255.
		for (byte b : Cloud.firmware(Standins.strip))
			config.curdev.newchecksum += b & 0xff;
		config.curdev.m_ip = "127.0.0.9"; // nothing answers there
		new updateThread(about).start();
		Harness.waitFor(() -> about.getString(R.string.upgradefailed).equals(ShadowToast.getTextOfLatestToast()), 60000);
		// After the failed upgrade the strip keeps version 1.20.
		assertEquals("1.20", Standins.strip.ver);
	}

	@Test
	public void wifiSetupListsTheDevicesNetworksAndJoinsOne() {
		setActivity set = openSystem(R.id.swbtn);
		assertEquals(View.VISIBLE, set.findViewById(R.id.netbtn).getVisibility());
		set.OnNet(null);
		Intent intent = shadowOf(set).getNextStartedActivity();
		netActivity net = Robolectric.buildActivity(netActivity.class, intent).setup().get();
		ListView list = net.findViewById(R.id.netlist);
		// Waits until the list holds one row per network the strip reports; row 1 is "Neighbour".
		Harness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == Standins.strip.networks.size(), 5000);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Neighbour", ((TextView) row.findViewById(R.id.netname)).getText().toString());
		shadowOf(list).performItemClick(1);
		AlertDialog password = latestDialog();
		((EditText) shadowOf(password).getView()).setText("pass1234");
		password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A second dialog, not the password one, shows once the strip has joined; by then its ssid
		// is "Neighbour".
		Harness.waitFor(() -> latestDialog() != password && latestDialog().isShowing(), 5000);
		assertEquals("Neighbour", Standins.strip.ssid);
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Pressing OK on that dialog finishes the Wi-Fi setup screen once the looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(net.isFinishing());
	}
}
