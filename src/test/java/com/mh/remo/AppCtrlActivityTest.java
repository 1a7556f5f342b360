/*
 * Tests the main screen against the Standins discovery list of a strip, a sensor hub and a speaker
 * on loopback addresses. It checks how devices land in config.sw, sr and sp and which buttons they
 * enable. It also covers the 10 s sensor poll, the 30 s heartbeat that reruns discovery, the
 * single-device hotspot case, navigation, quitting and the weather thread. Timed work is driven by
 * advancing the paused main looper, then waiting for background threads with Harness.waitFor.
 */
package com.mh.remo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetAddress;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.Device;
import standin.SensorHub;
import standin.Standins;

@RunWith(AppRunner.class)
public class AppCtrlActivityTest {

	@Before
	public void setUp() throws Exception {
		Harness.setUp();
	}

	@Test
	public void withNoDeviceTheMainPageShowsDisabledButtonsAndTheUpdateDialog() throws Exception {
		// a network where no device answers
		WifiInfo info = ShadowWifiInfo.newInstance();
		// No device answers at this address. The broadcast address asserted below is this address
		// with its last byte set to 255.
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.1.1"));
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setConnectionInfo(info);

		AppCtrlActivity app = Harness.startApp();
		assertEquals("127.0.1.255", config.broadcastIP);
		assertEquals(View.GONE, app.findViewById(R.id.startpage).getVisibility());
		assertFalse(app.findViewById(R.id.swbtn).isEnabled());
		assertFalse(app.findViewById(R.id.srbtn).isEnabled());
		assertFalse(app.findViewById(R.id.camerabtn).isEnabled());
		assertEquals(View.GONE, app.findViewById(R.id.sensorlayout).getVisibility());

		// With no device found, the update dialog appears. Its OK leads to a confirmation, and
		// that confirmation opens the store page through an ACTION_VIEW intent.
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(update.isShowing());
		assertEquals(app.getString(R.string.update_available), shadowOf(update).getTitle().toString());
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The confirmation counts as shown once a different dialog has replaced the update dialog.
		Harness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != update, 1000);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.update_app_hint), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.mh.home", market.getDataString());
	}

	@Test
	public void discoveryListsTheThreeDevicesAndEnablesTheirButtons() {
		AppCtrlActivity app = Harness.startApp();
		// Discovery sorts the three devices into one list each by kind.
		assertEquals(1, config.sw.size());
		assertEquals(1, config.sr.size());
		assertEquals(1, config.sp.size());
		config.hswitch strip = config.sw.get(0);
		assertEquals(Standins.strip.sn, strip.m_id);
		// The strip is reached at its own loopback address, with six outlets and the outlet names
		// it reported.
		assertEquals("http://127.0.0.2/", strip.m_url);
		assertEquals(6, strip.m_num);
		assertEquals(Standins.strip.pname[5], strip.pname[5]);
		assertTrue(strip.isLocal);
		assertEquals("http://127.0.0.3/", config.sr.get(0).m_url);
		assertEquals(Standins.speaker.sn, config.sp.get(0).m_id);
		assertTrue(app.findViewById(R.id.swbtn).isEnabled());
		assertTrue(app.findViewById(R.id.srbtn).isEnabled());
	}

	/**
	 * Expected panel strings for a moment: temperature as (raw - 1000) / 10 with one decimal,
	 * humidity as an integer, and pressure divided by 100 with one decimal, so a raw 101320 shows
	 * as "1013.2".
	 */
	private static String[] panel(long millis) {
		return new String[] {
				String.format("%.1f", (SensorHub.reading(SensorHub.TEMPERATURE, millis) - 1000) / 10.0f),
				String.format("%d", SensorHub.reading(SensorHub.HUMIDITY, millis)),
				String.format("%.1f", SensorHub.reading(SensorHub.PRESSURE, millis) / 100f) };
	}

	@Test
	public void sensorPanelShowsTheHubReadingsAfterTenSeconds() {
		AppCtrlActivity app = Harness.startApp();
		assertEquals(View.VISIBLE, app.findViewById(R.id.sensorlayout).getVisibility());
		TextView temp = app.findViewById(R.id.sensortemp), hum = app.findViewById(R.id.sensorhumidity),
				pre = app.findViewById(R.id.sensorpre);
		// After 9 s no poll has run and the panel is still empty; the tenth second triggers it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertEquals("", temp.getText().toString());
		// Readings change with time, so values are computed before and after the poll, and each
		// shown value must match one of them.
		String[] before = panel(Instant.now().toEpochMilli());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Harness.waitFor(() -> pre.getText().length() > 0, 5000);
		String[] after = panel(Instant.now().toEpochMilli());
		String[] shown = { temp.getText().toString(), hum.getText().toString(), pre.getText().toString() };
		for (int i = 0; i < 3; i++)
			assertTrue(shown[i], shown[i].equals(before[i]) || shown[i].equals(after[i]));
		assertEquals(Standins.hub.name, ((TextView) app.findViewById(R.id.textsensor1)).getText().toString());
	}

	/** Runs the next 30 s heartbeat and waits for its round to hear the hub (which answers last). */
	private static void heartbeat() {
		// The old hub entry is kept, because the round is finished when config.sr's first entry is
		// a different object, which the hub's reply brings.
		config.hswitch hub = config.sr.get(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		Harness.waitFor(() -> config.sr.get(0) != hub, 5000);
	}

	@Test
	public void heartbeatRepeatsDiscoveryAndAListedDeviceMissingTwoRoundsTurnsRemote() {
		Harness.startApp();
		String hubName = Standins.hub.name;
		try {
			// the socket screen is closed (no swHandler): the strip's reply must not end the round
			Standins.hub.name = "Hall";
			// The strip's isList flag must survive the round.
			config.sw.get(0).isList = true; // as the cloud's device list marks it
			config.slave_url = "https://www.plugcloud.example/services/ajax.html";
			heartbeat();
			assertEquals("Hall", config.sr.get(0).m_name);
			assertTrue(config.sw.get(0).isList);

			// Without the strip on the network, it stays local after one missed round and turns
			// remote after the second, reached through slave_url.
			Standins.discovery.devices.remove(Standins.strip);
			heartbeat();
			assertTrue(config.sw.get(0).isLocal);
			heartbeat();
			assertFalse(config.sw.get(0).isLocal);
			assertEquals(config.slave_url, config.sw.get(0).m_url);
		} finally {
			Standins.hub.name = hubName;
			Standins.discovery.devices.add(0, Standins.strip);
		}
	}

	@Test
	public void withOneDeviceOnItsHotspotItIsCurrentAndTheAddNetworkDialogOffersNetActivity() {
		List<Device> all = new ArrayList<Device>(Standins.discovery.devices);
		try {
			// With only the speaker on the network and isAp set, the speaker becomes the current
			// device and the add-network dialog is offered.
			Standins.discovery.devices.retainAll(List.of(Standins.speaker));
			config.isAp = true; // GetSSID sets it on a device's hotspot
			AppCtrlActivity app = Harness.startApp();
			assertEquals(Standins.speaker.sn, config.curdev.m_id);
			AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(app.getString(R.string.addnetmsg), shadowOf(add).getTitle().toString());
			add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(netActivity.class.getName(),
					shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		} finally {
			// Restores the full discovery list for later tests.
			Standins.discovery.devices.clear();
			Standins.discovery.devices.addAll(all);
		}
	}

	@Test
	public void mainPageButtonsStartTheirScreens() {
		AppCtrlActivity app = Harness.startApp();
		View swbtn = app.findViewById(R.id.swbtn);
		ViewGroup mainpage = app.findViewById(R.id.mainpage);
		// Each row holds a button, the screen it should start, and the config.PROGRAM it should
		// set, or null when none is set. Buttons without ids are found by position: the second
		// child next to swbtn, and the last child of the main page.
		Object[][] buttons = { { swbtn, sw_mainActivity.class, 1 },
				{ ((ViewGroup) swbtn.getParent()).getChildAt(1), sp_mainActivity.class, 3 },
				{ app.findViewById(R.id.srbtn), sr_mainActivity.class, 2 },
				{ mainpage.getChildAt(mainpage.getChildCount() - 1), configActivity.class, null },
				{ app.findViewById(R.id.accbtn), loginActivity.class, null } };
		for (Object[] b : buttons) {
			((View) b[0]).performClick();
			assertEquals(((Class<?>) b[1]).getName(),
					shadowOf(app).getNextStartedActivity().getComponent().getClassName());
			if (b[2] != null) // the device screens are told which kind they show
				assertEquals(b[2], config.PROGRAM);
		}
	}

	@Test
	public void backOrMenuAsksBeforeQuittingAndOkFinishes() {
		AppCtrlActivity app = Harness.startApp();
		// The key is consumed and a quit question is shown; the negative button keeps the app
		// running.
		assertTrue(app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.quitapp), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(app.isFinishing());

		assertTrue(app.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.isFinishing()); // finished, not destroyed here: onDestroy ends the process
	}

	@Test
	public void weatherOfTheKnownLocationEndsInConfig() throws Exception {
		Harness.knowLocation();
		Locale locale = Locale.getDefault();
		// A German default locale formats decimals with commas, so the values are parsed below
		// after swapping commas back to points.
		Locale.setDefault(Locale.GERMANY); // decimal commas
		AppCtrlActivity app = Harness.startApp();
		try {
			Harness.waitFor(() -> !config.temp_min.equals("-"), 10000);
			// The interrupt cuts the thread's sleep short, and it must then end within the 2 s
			// join.
			config.weathThread.interrupt(); // cuts its 10 s sleep short
			config.weathThread.join(2000);
			assertFalse(config.weathThread.isAlive());
			assertFalse(config.location.isEmpty());
			float temp = Float.parseFloat(config.temp.replace("℃", "").replace(',', '.'));
			assertTrue(Float.parseFloat(config.temp_min.replace("℃", "").replace(',', '.')) <= temp);
			assertTrue(Float.parseFloat(config.temp_max.replace("℃", "").replace(',', '.')) >= temp);
			assertTrue(config.weatherid > 0);
			// The icon name is "w", two digits, then d or n.
			assertTrue(config.weathericon, config.weathericon.matches("w\\d\\d[dn]"));
		} finally {
			// Restores the locale and the weather fields so later tests start from the defaults.
			Locale.setDefault(locale);
			config.location = config.sublocation = "";
			config.temp = "---";
			config.temp_min = config.temp_max = "-";
			config.weatherid = 0;
			config.weathericon = "01d";
		}
	}
}
