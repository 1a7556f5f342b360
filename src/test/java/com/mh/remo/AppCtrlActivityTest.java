package com.mh.remo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetAddress;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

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

		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(update.isShowing());
		assertEquals(app.getString(R.string.update_available), shadowOf(update).getTitle().toString());
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Harness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != update, 1000);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.update_app_hint), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.mh.home", market.getDataString());
	}
}
