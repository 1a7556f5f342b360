/*
 * Checks that a strip reachable only through the cloud account is still driven by the app. setUp
 * puts the strip's serial number in a cloud account, removes the strip from local discovery, logs
 * in and waits until the account's one switch is listed. The tests then toggle a socket from the
 * socket tab and enter and leave the geofence. The strip's port states are the evidence. tearDown
 * puts discovery back and clears the cloud.
 */
package com.mh.remo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.Cloud;
import standin.Standins;
import standin.Strip;

/** A strip that only the cloud account knows: the app reaches it through the cloud's relay. */
@RunWith(AppRunner.class)
public class RemoteDeviceTest {

	private static final String USER = "far@home.example", PASS = "secret3";
	private final Strip strip = Standins.strip;
	private AppCtrlActivity app;

	@Before
	public void setUp() throws Exception {
		Harness.setUp();
		Standins.cloud.clear();
		SocketTest.resetStrip();
		// With the strip gone from discovery, a local route cannot reach it; the listed switch can
		// only come from the account.
		Standins.discovery.devices.remove(strip);
		app = Harness.startApp();
		Cloud.Account a = new Cloud.Account(USER, PASS);
		a.devices.add(strip.sn);
		Standins.cloud.accounts.put(USER, a);
		AccountTest.typeLogin(Robolectric.buildActivity(loginActivity.class).setup().get(), USER, PASS);
		// Login runs in the background, so this waits up to 10 s for the account's device to reach
		// config.sw.
		Harness.waitFor(() -> config.sw.size() == 1, 10000);
	}

	@After
	public void tearDown() {
		// Put back at the head of the list, where later tests expect the strip.
		if (!Standins.discovery.devices.contains(strip))
			Standins.discovery.devices.add(0, strip);
		SocketTest.resetStrip();
		Standins.cloud.clear();
		Harness.reset();
	}

	@Test
	public void theSocketTabPollsAndSwitchesTheStripThroughTheCloud() {
		config.hswitch remote = config.sw.get(0);
		assertFalse(remote.isLocal);
		// The relay is the cloud's slave url, not the strip's own address.
		assertEquals(config.slave_url, remote.m_url);
		config.PROGRAM = 1;
		config.curdev = remote;
		strip.state[4] = 1;
		sw_socketActivity a = Robolectric.buildActivity(sw_socketActivity.class).setup().get();
		// The tab's poll must copy the strip's port state into config.port_switch before the
		// click.
		SocketTest.after(200, () -> config.port_switch[4] == 1);
		((ToggleButton) SocketTest.row(a, 3).findViewById(R.id.switchbtn)).performClick();
		// Clicking the fourth row must set strip state index 2 through the relay.
		Harness.waitFor(() -> strip.state[2] == 1, 5000);
	}

	@Test
	public void theGeofenceSwitchesTheStripThroughTheCloud() {
		// Entering the geofence (1) turns every port on, and leaving it (0) turns every port off.
		app.AnalyGeoFence(1, strip.sn);
		Harness.waitFor(() -> Arrays.stream(strip.state).allMatch(s -> s == 1), 5000);
		app.AnalyGeoFence(0, strip.sn);
		Harness.waitFor(() -> Arrays.stream(strip.state).allMatch(s -> s == 0), 5000);
		assertTrue(config.isServer);
	}
}
