package com.mh.remo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.SensorHub;
import standin.Standins;

/** The sensor screens against the sensor-hub stand-in, with the strip and speaker as targets. */
@RunWith(AppRunner.class)
public class SensorTest {

	@Before
	public void setUp() throws Exception {
		Harness.setUp();
		SensorHub hub = Standins.hub;
		hub.rules = "[]";
		hub.snames.put(SensorHub.RF, "Door");
		for (String id : new String[] { SensorHub.TEMPERATURE, SensorHub.HUMIDITY, SensorHub.PRESSURE })
			hub.snames.put(id, "");
	}

	@After
	public void tearDown() {
		config.detector.clear();
		config.trigdetector.clear();
		config.sr_rulelist.clear();
		config.tagdev.clear();
		config.sr_monitorHandler = config.sr_historyHandler = null;
		config.cur_history_wat = 0;
		Harness.reset();
	}

	/** The main screen's sensor button, then the sensor tabs' container as the app starts it. */
	private static void openSensorScreens() {
		AppCtrlActivity app = Harness.startApp();
		app.findViewById(R.id.srbtn).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(sr_mainActivity.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildActivity(sr_mainActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The sensor tab, after its first 531 poll. */
	private static sr_monitorActivity openMonitor() {
		sr_monitorActivity monitor = Robolectric.buildActivity(sr_monitorActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Harness.waitFor(() -> config.detector.size() == 4, 5000);
		return monitor;
	}

	private static String rowText(ListView list, int row, int id) {
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void sensorListShowsEachReadingWithDefaultNamesAndKeepsItOnAnEmptyReply() {
		openSensorScreens();
		sr_monitorActivity monitor = openMonitor();
		ListView list = monitor.findViewById(R.id.sensorlist);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Door", rowText(list, 0, R.id.sensorname));
		assertEquals("Temperature", rowText(list, 1, R.id.sensorname));
		assertEquals("Humidity", rowText(list, 2, R.id.sensorname));
		assertEquals("Pressure", rowText(list, 3, R.id.sensorname));
		assertTrue(rowText(list, 1, R.id.sensordata).matches("-?\\d+\\.\\d ℃"));
		assertTrue(rowText(list, 2, R.id.sensordata).matches("\\d+ %"));
		assertTrue(rowText(list, 3, R.id.sensordata).matches("\\d+\\.\\d mbar"));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.battery).getVisibility());
		assertEquals(3, config.trigdetector.size());
	}
}
