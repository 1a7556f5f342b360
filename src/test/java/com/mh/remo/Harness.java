package com.mh.remo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.InetAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.Standins;

/**
 * What the tests share: the stand-ins, the host settings of the README (Wi-Fi on 127.0.0.1, the
 * app's data folder), the app's static state set back, and bounded waits on the main looper.
 */
public class Harness {

	/** Starts the stand-ins and applies the host settings; sets config back to a first start. */
	public static void setUp() throws Exception {
		drain();
		Standins.startAll();
		new File("/data/data/com.mh.remo").mkdirs();
		new File("/data/data/com.mh.remo/remodate.db").delete();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(info).setSSID("HomeNet");
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setConnectionInfo(info);
		reset();
	}

	/**
	 * A login or a request that the last test left on the login or network thread ends first, and
	 * its answers to that test's screens are dropped: they do not reach the next test's state.
	 */
	static void drain() throws InterruptedException {
		if (config.loginThread != null)
			config.loginThread.join(60000);
		CountDownLatch done = new CountDownLatch(1);
		Handler net = config.netThread == null ? null : config.netThread.getHandler();
		if (net != null && net.post(done::countDown))
			done.await(60, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper().getQueue()).reset();
	}

	/** The static state a test may have changed, as at a first start. */
	public static void reset() {
		config.sw.clear();
		config.sr.clear();
		config.sp.clear();
		config.sw_listItem.clear();
		config.sr_listItem.clear();
		config.sp_listItem.clear();
		config.camDevices.clear();
		config.isServer = false;
		config.isAp = false;
		config.loginmode = 0;
		config.slave_url = "";
		config.curdev = new config.hswitch();
		config.cur_sw = config.cur_sr = config.cur_sp = 0;
		config.PROGRAM = 1;
		config.swHandler = config.srHandler = config.spHandler = null;
		config.logHandler = config.aboutHandler = null;
	}

	/** Gives the phone a known location (GPS), for the weather. */
	public static void knowLocation() {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(48.137);
		here.setLongitude(11.575);
		here.setTime(System.currentTimeMillis());
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** Runs the main looper until the condition holds; fails after the time given. */
	public static void waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("condition not met in " + millis + " ms", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The main screen after its first discovery round (never destroy it: onDestroy exits). */
	public static AppCtrlActivity startApp() {
		AppCtrlActivity app = Robolectric.buildActivity(AppCtrlActivity.class).setup().get();
		View mainpage = app.findViewById(R.id.mainpage);
		waitFor(() -> mainpage.getVisibility() == View.VISIBLE, 10000);
		return app;
	}
}
