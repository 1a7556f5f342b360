package com.mh.remo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SensorHub;
import standin.Standins;

/** The sensor screens against the sensor-hub stand-in, with the strip and speaker as targets. */
@RunWith(AppRunner.class)
public class SensorTest {

	/**
	 * Serial numbers of the two targets. A saved strip rule must carry STRIP as its tagsn.
	 */
	private static final String STRIP = "SWW6020000000001", SPEAKER = "SPW1020000000003";
	/**
	 * Shared between tests, so any field a test changes is reset in setUp or tearDown.
	 */
	private final SensorHub hub = Standins.hub;

	@Before
	public void setUp() throws Exception {
		Harness.setUp();
		// No rules on the hub. The RF sensor is named "Door"; the three climate sensors get empty
		// names, so the app shows its defaults (Temperature, Humidity, Pressure).
		hub.rules = "[]";
		hub.snames.put(SensorHub.RF, "Door");
		for (String id : new String[] { SensorHub.TEMPERATURE, SensorHub.HUMIDITY, SensorHub.PRESSURE })
			hub.snames.put(id, "");
	}

	@After
	public void tearDown() {
		// The sensor lists, handlers and rule draft are static. Left filled, they would carry
		// sensors and rules into the next test.
		config.detector.clear();
		config.trigdetector.clear();
		config.sr_rulelist.clear();
		config.tagdev.clear();
		config.sr_monitorHandler = config.sr_historyHandler = null;
		config.cur_history_wat = 0;
		config.sr_newrule = new config.ruledata();
		SensorHub.frost = 0;
		Harness.reset();
	}

	/** The main screen's sensor button, then the sensor tabs' container as the app starts it. */
	private static void openSensorScreens() {
		AppCtrlActivity app = Harness.startApp();
		app.findViewById(R.id.srbtn).performClick();
		// Asserts the button queued sr_mainActivity, then builds it from that intent and runs the
		// posted work.
		Intent intent = started(app, sr_mainActivity.class);
		Robolectric.buildActivity(sr_mainActivity.class, intent).setup();
		idle();
	}

	/** The sensor tab, after its first 531 poll. */
	private static ActivityController<sr_monitorActivity> openMonitor() {
		ActivityController<sr_monitorActivity> monitor = Robolectric.buildActivity(sr_monitorActivity.class).setup();
		// Lets the tab's first poll leave; the wait then needs the RF sensor plus the three
		// climate sensors.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Harness.waitFor(() -> config.detector.size() == 4, 5000);
		return monitor;
	}

	/** The rule tab, after its 530 reply. */
	private static ActivityController<sr_rulelistActivity> openRules() {
		// Only created at first, so the observer is on the adapter before start and resume send
		// the request; the reply cannot slip past unseen.
		ActivityController<sr_rulelistActivity> rules = Robolectric.buildActivity(sr_rulelistActivity.class);
		rules.create();
		ListView list = rules.get().findViewById(R.id.listrule);
		awaitChange(list, () -> {
			rules.start().resume();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		});
		return rules;
	}

	/** Runs the action, then waits until the list's adapter reports a change. */
	private static void awaitChange(ListView list, Runnable action) {
		// A one-element array, so the anonymous observer can count into it. Any change at all ends
		// the wait, up to 5 s.
		int[] changes = { 0 };
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		action.run();
		Harness.waitFor(() -> changes[0] > 0, 5000);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent started(Activity from, Class<?> screen) {
		// Takes the intent off the queue, so the next call sees the next start.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static View row(ListView list, int row) {
		// The measure and a 480 by 4000 px layout make the list build views for its rows. With
		// every row fitting, child index equals row position.
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(row);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Clicks the row of a screen that holds the view with this id. */
	private static void clickRow(Activity screen, int id) {
		((View) screen.findViewById(id).getParent()).performClick();
		idle();
	}

	@Test
	public void sensorListShowsEachReadingWithDefaultNamesAndKeepsItOnAnEmptyReply() throws Exception {
		openSensorScreens();
		ActivityController<sr_monitorActivity> monitor = openMonitor();
		ListView list = monitor.get().findViewById(R.id.sensorlist);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Door", text(row(list, 0), R.id.sensorname));
		assertEquals("Temperature", text(row(list, 1), R.id.sensorname));
		assertEquals("Humidity", text(row(list, 2), R.id.sensorname));
		assertEquals("Pressure", text(row(list, 3), R.id.sensorname));
		// Temperature has one decimal and may be negative; humidity is a whole percent; pressure
		// has one decimal in mbar.
		assertTrue(text(row(list, 1), R.id.sensordata).matches("-?\\d+\\.\\d ℃"));
		assertTrue(text(row(list, 2), R.id.sensordata).matches("\\d+ %"));
		assertTrue(text(row(list, 3), R.id.sensordata).matches("\\d+\\.\\d mbar"));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.battery).getVisibility());
		// Three of the four sensors are offered as rule triggers.
		assertEquals(3, config.trigdetector.size());

		// the hub answers with no sensor: the list stays as it was
		hub.snames.clear();
		// Pausing and resuming the tab polls again, now against a hub with no sensors.
		awaitChange(list, () -> {
			monitor.pause().resume();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		});
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(3, config.trigdetector.size());
		assertEquals("Temperature", text(row(list, 1), R.id.sensorname));

		// the hub picked from the device list: polled at once, then still once a minute
		monitor.get().OnSelectDev(null);
		// The latest dialog is the device list; picking its first entry must poll the hub at once.
		ListView devices = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.devlistview);
		awaitChange(list, () -> {
			shadowOf(devices).performItemClick(0);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		});
		int[] polls = { 0 };
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				polls[0]++;
			}
		});
		// Moves the clock past one minute, then waits for the network thread: its handler runs
		// posts in order, so the countdown runs only after the queued poll. The idle delivers the
		// reply. A count of exactly 1 means one poll per minute, not one per tick.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		CountDownLatch answered = new CountDownLatch(1);
		config.netThread.getHandler().post(answered::countDown);
		assertTrue(answered.await(60, TimeUnit.SECONDS));
		idle();
		assertEquals(1, polls[0]);
	}

	@Test
	public void renamingASensorRefusesAnEmptyOrQuotedNameAndKeepsTheNewOne() {
		openSensorScreens();
		sr_monitorActivity monitor = openMonitor().get();
		ListView list = monitor.findViewById(R.id.sensorlist);
		// the main screen's poll (every 10 s) refills config.detector: the names stay
		config.detstruct first = config.detector.get(0);
		// The main screen's 10 s poll replaces the detector objects; a new object at index 0 shows
		// the refill came.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Harness.waitFor(() -> config.detector.get(0) != first, 5000);
		String[] names = { "", "Living \"room\"", "Living room" };
		for (String name : names) {
			// Each round long-presses the temperature row. The dialog still showing "Temperature"
			// proves the refused names were not applied.
			list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
			idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			MyEditText field = (MyEditText) shadowOf(dialog).getView();
			assertEquals("Temperature", field.getText().toString());
			field.setText(name);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			if (name.isEmpty())
				assertEquals(monitor.getString(R.string.nameisempty), ShadowToast.getTextOfLatestToast());
			else if (name.contains("\""))
				assertEquals(monitor.getString(R.string.nameisfailed), ShadowToast.getTextOfLatestToast());
		}
		// The accepted name shows once the hub's reply returns. The pressure row keeps its
		// default.
		Harness.waitFor(() -> "Living room".equals(text(row(list, 1), R.id.sensorname)), 5000);
		assertEquals("Living room", hub.snames.get(SensorHub.TEMPERATURE));
		assertEquals("Pressure", text(row(list, 3), R.id.sensorname));
	}

	/** Whether the chart holds the hub's record of the temperature: its finished periods. */
	private static boolean charts(int type, int from, int points) {
		// The hub's record for the given type (0, 1 or 2 below), taken at the current time.
		int[] record = SensorHub.record(SensorHub.TEMPERATURE, type, System.currentTimeMillis());
		// config.max_x must equal the number of points charted.
		if (config.max_x != points)
			return false;
		// The last point is the period still running, so it is not compared. The record holds
		// tenths offset by 1000; an entry of 1235 must chart as 23.5, within 0.01.
		for (int i = 0; i < points - 1; i++)
			if (Math.abs(config.lineData[i] - (record[from + i] - 1000) / 10f) > 0.01)
				return false;
		return true;
	}

	@Test
	public void historyChartsTheHubsRecordForDayWeekMonthAndYear() {
		SensorHub.frost = 300; // a cold spell: readings below zero
		openSensorScreens();
		sr_monitorActivity monitor = openMonitor().get();
		ListView list = monitor.findViewById(R.id.sensorlist);
		// The RF row opens no dialog and no history screen.
		list.performItemClick(row(list, 0), 0, 0); // the RF sensor keeps no history
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(monitor).getNextStartedActivity());
		list.performItemClick(row(list, 1), 1, 1);
		sr_HistoryActivity history = Robolectric.buildActivity(sr_HistoryActivity.class,
				started(monitor, sr_HistoryActivity.class)).setup().get();
		assertEquals("Temperature", text(history.getWindow().getDecorView(), R.id.sensorname));
		Harness.waitFor(() -> charts(0, 0, 24), 5000);
		for (int i = 0; i < 24; i++)
			assertTrue(config.min_y <= config.lineData[i]);
		RadioGroup period = history.findViewById(R.id.radiotimer);
		period.check(R.id.radio2);
		// The week is seven points of type 1 from entry 23. The month below is thirty points of
		// the same type from entry 0.
		Harness.waitFor(() -> charts(1, 23, 7), 5000);
		// Sorting the six finished days: the lowest below the highest rules out a flat line.
		float[] week = Arrays.copyOf(config.lineData, 6); // the finished days differ: no flat line
		Arrays.sort(week);
		assertTrue(week[0] < week[5]);
		period.check(R.id.radio3);
		// Asserted at once, with no wait: the month must chart from data already at hand.
		assertTrue(charts(1, 0, 30));
		period.check(R.id.radio4);
		Harness.waitFor(() -> charts(2, 0, 12), 5000);
		// The year's last x label is the current month as two digits.
		assertEquals(String.format("%tm", System.currentTimeMillis()), config.coord_x[11]);
	}

	@Test
	public void ruleTemperatureAbove25OpensPort2OfTheStripIsSavedShownAndDeleted() throws Exception {
		openSensorScreens();
		openMonitor();
		ActivityController<sr_rulelistActivity> tab = openRules();
		sr_rulelistActivity rules = tab.get();
		rules.findViewById(R.id.addrule).performClick();
		Intent add = started(rules, sr_ruleeditActivity.class);
		// The add button opens the editor for a new rule, not for an edit.
		assertFalse(add.getBooleanExtra("ISEDIT", true));
		ActivityController<sr_ruleeditActivity> editor = Robolectric.buildActivity(sr_ruleeditActivity.class, add).setup();
		sr_ruleeditActivity edit = editor.get();

		// the trigger: the temperature sensor, above 25
		clickRow(edit, R.id.rulesensortext);
		sr_rulesensorActivity sensors = Robolectric.buildActivity(sr_rulesensorActivity.class,
				started(edit, sr_rulesensorActivity.class)).setup().get();
		ListView trig = sensors.findViewById(R.id.trigsensorlist);
		assertEquals(3, trig.getAdapter().getCount());
		// Checking the second row picks the temperature sensor and leaves the first row unchecked.
		row(trig, 1).findViewById(R.id.sensorBox).performClick();
		idle();
		assertEquals(SensorHub.TEMPERATURE, config.sr_newrule.op.id);
		assertTrue(((CheckBox) row(trig, 1).findViewById(R.id.sensorBox)).isChecked());
		assertFalse(((CheckBox) row(trig, 0).findViewById(R.id.sensorBox)).isChecked());
		((RadioGroup) row(trig, 1).findViewById(R.id.tempGroup)).check(R.id.hightemp);
		((SeekBar) row(trig, 1).findViewById(R.id.seekbr)).setProgress(35);
		// Seek progress 35 reads as 25℃, so the bar runs 10 below its degrees.
		assertEquals("25℃", text(row(trig, 1), R.id.seektext));
		sensors.findViewById(R.id.rulesensor).performClick();
		assertTrue(sensors.isFinishing());
		// The editor reads config.sr_newrule again on resume, so the label shows the chosen
		// sensor.
		editor.pause().resume();
		assertEquals("Temperature", text(edit.getWindow().getDecorView(), R.id.rulesensortext));

		// the target: port 2 of the strip
		clickRow(edit, R.id.ruledevicetext);
		sr_ruledevActivity device = Robolectric.buildActivity(sr_ruledevActivity.class,
				started(edit, sr_ruledevActivity.class)).setup().get();
		assertEquals("Power strip", text(device.getWindow().getDecorView(), R.id.selopdevice));
		((CheckBox) device.findViewById(R.id.portBox2)).setChecked(true);
		device.OnRuleDevBack(null);
		assertTrue(device.isFinishing());
		editor.pause().resume();
		assertEquals("Power strip", text(edit.getWindow().getDecorView(), R.id.ruledevicetext));
		// The speaker's tone row is hidden for a strip target.
		assertEquals(View.GONE, edit.findViewById(R.id.spklayout).getVisibility());

		// open, from 07:30, on Mondays and Sundays, disabled: the choices stay across the time screen
		clickRow(edit, R.id.ruleoptext);
		assertEquals("Open", text(edit.getWindow().getDecorView(), R.id.ruleoptext));
		clickRow(edit, R.id.starttime);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(7, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		((CheckBox) edit.findViewById(R.id.checkday0)).setChecked(true);
		((CheckBox) edit.findViewById(R.id.checkday6)).setChecked(true);
		((ToggleButton) edit.findViewById(R.id.enswitch)).setChecked(false);
		// A trip to the time screen and straight back must keep the days, time and switch set
		// above.
		edit.OnEditTime(null);
		Robolectric.buildActivity(RuleTimeActivity.class, started(edit, RuleTimeActivity.class)).setup().get()
				.OnRuleTimeBack(null);
		editor.pause().resume();
		edit.OnEditOk(null);
		// The upload is done once the hub's rules hold the temperature sensor's id.
		Harness.waitFor(() -> hub.rules.contains(SensorHub.TEMPERATURE), 5000);
		JSONObject saved = new JSONArray(hub.rules).getJSONObject(0);
		// Expected: en 0 for disabled; cond 1 for above; 25 degrees stored as 125. Port 2 marked 1
		// and every other port 2. Start 07:30, with 12:00 in the second time slot.
		assertEquals(0, saved.getInt("en"));
		JSONObject trigger = saved.getJSONArray("trig").getJSONObject(0);
		assertEquals(1, trigger.getInt("cond"));
		assertEquals(125, trigger.getInt("data"));
		assertEquals(STRIP, saved.getString("tagsn"));
		assertEquals("[2,1,2,2,2,2]", saved.getJSONArray("port").toString());
		assertEquals("[1,1,0,0,0,0,0]", saved.getJSONArray("day").toString());
		assertEquals("[\"07:30\",\"12:00\"]", saved.getJSONArray("time").toString());

		// reopening the rule tab shows it as set
		config.sr_rulelist.clear();
		ListView list = rules.findViewById(R.id.listrule);
		awaitChange(list, () -> {
			tab.pause().resume();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		});
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Temperature: Open Power strip", text(row(list, 0), R.id.textop));
		assertEquals("07:30", text(row(list, 0), R.id.starttext));
		assertEquals("Mon,Sun", text(row(list, 0), R.id.textday));
		// A disabled rule is drawn gray; once the hub reports it enabled, black.
		assertEquals(Color.GRAY, ((TextView) row(list, 0).findViewById(R.id.textop)).getCurrentTextColor());

		// enabled on the hub: its row, redrawn, is no longer gray
		hub.rules = hub.rules.replace("\"en\":0", "\"en\":1");
		awaitChange(list, () -> {
			tab.pause().resume();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		});
		assertEquals(Color.BLACK, ((TextView) row(list, 0).findViewById(R.id.textop)).getCurrentTextColor());

		// long press, delete: the hub's list is empty again; lifting the finger opens no editor
		tab.visible();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View press = list.getChildAt(0);
		long down = SystemClock.uptimeMillis();
		press.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Holding past the long-press timeout opens the row's menu. The lift after it must not
		// start the editor.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		press.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		idle();
		assertNull(shadowOf(rules).getNextStartedActivity());
		// Menu item 1 deletes; the hub's list and the adapter both become empty.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Harness.waitFor(() -> hub.rules.equals("[]"), 5000);
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void addingARuleNeedsASensorATargetAndRoomForIt() throws Exception {
		openSensorScreens();
		sr_rulelistActivity rules = openRules().get();
		rules.findViewById(R.id.addrule).performClick();
		// Before the monitor has polled, no trigger sensor is known, and adding is refused with a
		// toast.
		assertEquals(rules.getString(R.string.notrigsensor), ShadowToast.getTextOfLatestToast());
		openMonitor();
		// With sensors known but no target device, adding is refused and nothing starts.
		config.tagdev.clear();
		rules.findViewById(R.id.addrule).performClick();
		assertEquals(rules.getString(R.string.notagdev), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(rules).getNextStartedActivity());

		// OK with no target device refuses the rule
		config.sr_newrule = new config.ruledata();
		sr_ruleeditActivity edit = Robolectric.buildActivity(sr_ruleeditActivity.class).setup().get();
		assertEquals(edit.getString(R.string.nodevice), text(edit.getWindow().getDecorView(), R.id.ruledevicetext));
		// OK without a target shows the same text as a toast, keeps the editor open and adds
		// nothing.
		edit.OnEditOk(null);
		assertEquals(edit.getString(R.string.nodevice), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		assertEquals(0, config.sr_rulelist.size());

		// five rules: a sixth is refused
		String rule = "{\"en\":1,\"trig\":[{\"id\":\"03000000\",\"cond\":0,\"data\":40}],\"tagsn\":\"" + STRIP
				+ "\",\"port\":[1,2,2,2,2,2],\"delay\":20,\"op\":2,\"spk\":0,\"day\":[1,1,1,1,1,1,1],\"time\":[\"06:00\",\"12:00\"]}";
		// Five stored rules: the add button then starts nothing.
		hub.rules = "[" + String.join(",", rule, rule, rule, rule, rule) + "]";
		ActivityController<sr_rulelistActivity> tab = openRules();
		rules = tab.get();
		assertEquals(5, config.sr_rulelist.size());
		rules.findViewById(R.id.addrule).performClick();
		assertNull(shadowOf(rules).getNextStartedActivity());

		// no hub listed any more (a sign-out drops one of the account): the tab still resumes
		config.sr.clear();
		tab.pause().resume();
	}

	/** The editor's OK on config.sr_newrule as set (the app sends its whole list), then the hub's copy of one rule. */
	private JSONObject save(ActivityController<sr_ruleeditActivity> editor, int index) throws Exception {
		editor.pause().resume();
		// Emptied first, so the wait sees only the new upload. The app sends its whole list, so
		// index picks one rule of it.
		hub.rules = "[]";
		editor.get().OnEditOk(null);
		Harness.waitFor(() -> !hub.rules.equals("[]"), 5000);
		return new JSONArray(hub.rules).getJSONObject(index);
	}

	private static int threshold(JSONObject rule) throws Exception {
		return rule.getJSONArray("trig").getJSONObject(0).getInt("data");
	}

	@Test
	public void thresholdEncodingSurvivesASaveAndAReloadOfARenamedSensor() throws Exception {
		hub.snames.put(SensorHub.TEMPERATURE, "Living room");
		openSensorScreens();
		openMonitor();
		ActivityController<sr_rulelistActivity> tab = openRules();

		// 25 degrees on the strip; 60 % on the speaker, with alarm tone 1
		config.sr_newrule = new config.ruledata();
		config.sr_newrule.op.id = SensorHub.TEMPERATURE;
		config.sr_newrule.op.data = 25;
		config.sr_newrule.tagid = STRIP;
		// The chained assignment sets both the first port and isopen to 1.
		config.sr_newrule.tagport[0] = config.sr_newrule.isopen = 1;
		ActivityController<sr_ruleeditActivity> editor = Robolectric.buildActivity(sr_ruleeditActivity.class).setup();
		// 25 degrees goes out as 125; humidity 60 below goes out as 60.
		assertEquals(125, threshold(save(editor, 0)));
		config.sr_newrule = new config.ruledata();
		config.sr_newrule.op.id = SensorHub.HUMIDITY;
		config.sr_newrule.op.hum = 60;
		config.sr_newrule.tagid = SPEAKER;
		config.sr_newrule.tagport[0] = config.sr_newrule.isopen = 1;
		editor = Robolectric.buildActivity(sr_ruleeditActivity.class).setup();
		sr_ruleeditActivity edit = editor.get();
		assertEquals(View.VISIBLE, edit.findViewById(R.id.spklayout).getVisibility());
		edit.findViewById(R.id.spklayout).performClick();
		idle();
		// Item 2 is alarm tone 1, saved as spk 2. The speaker rule carries one port.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("Alarm tone 1", text(edit.getWindow().getDecorView(), R.id.rulespk));
		JSONObject humid = save(editor, 1);
		assertEquals(60, threshold(humid));
		assertEquals(2, humid.getInt("spk"));
		assertEquals("[1]", humid.getJSONArray("port").toString());

		// reloaded, each opens for editing with its threshold as set, and saves the same again
		sr_rulelistActivity rules = tab.get();
		ListView list = rules.findViewById(R.id.listrule);
		awaitChange(list, () -> {
			tab.pause().resume();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		});
		// The row uses the sensor's name from the hub, not the default.
		assertEquals("Living room: Open Power strip", text(row(list, 0), R.id.textop));
		row(list, 0).performClick();
		idle();
		// Loading the rule turns 125 back into 25; saving it again must give 125 once more.
		assertEquals(25, config.sr_newrule.op.data);
		editor = Robolectric.buildActivity(sr_ruleeditActivity.class, started(rules, sr_ruleeditActivity.class)).setup();
		assertEquals(125, threshold(save(editor, 0)));
		row(list, 1).performClick();
		idle();
		assertEquals(60, config.sr_newrule.op.hum);
		sr_rulesensorActivity sensors = Robolectric.buildActivity(sr_rulesensorActivity.class).setup().get();
		// Row 2 of a fresh trigger list shows the loaded 60% humidity.
		assertEquals("60%", text(row(sensors.findViewById(R.id.trigsensorlist), 2), R.id.seektext));

		// a list 10 px high, scrolled down to the humidity row: that row takes no view of the RF row
		ListView trig = Robolectric.buildActivity(sr_rulesensorActivity.class).create().get().findViewById(R.id.trigsensorlist);
		trig.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
		trig.layout(0, 0, 480, 10);
		// Scrolls 9 px at a time, at most 100 times, until row 2 is laid out. The child index
		// counts from the first visible row, so the view checked is the humidity row's, possibly a
		// recycled one.
		for (int i = 0; i < 100 && trig.getLastVisiblePosition() < 2; i++)
			trig.scrollListBy(9);
		View humidity = trig.getChildAt(2 - trig.getFirstVisiblePosition());
		assertEquals("Humidity", text(humidity, R.id.sensorname));
		assertEquals("60%", text(humidity, R.id.seektext));
	}

	@Test
	public void ruleOperationStepHandsOnToTheRuleTime() {
		// A speaker target shows the speaker options. Open with the second "after" choice hides
		// the delay, and OK saves isopen 1 and operation 2.
		config.PROGRAM = 2;
		config.sr_newrule = new config.ruledata();
		config.sr_newrule.tagid = SPEAKER;
		sr_ruleopActivity op = Robolectric.buildActivity(sr_ruleopActivity.class).setup().get();
		assertEquals(View.VISIBLE, op.findViewById(R.id.speaklayout).getVisibility());
		((RadioGroup) op.findViewById(R.id.opGroup)).check(R.id.opradio0);
		op.findViewById(R.id.afterradio1).performClick();
		assertEquals(View.GONE, op.findViewById(R.id.delaylayout).getVisibility());
		op.findViewById(R.id.ruleopok).performClick();
		assertEquals(1, config.sr_newrule.isopen);
		assertEquals(2, config.sr_newrule.operation);
		Intent time = started(op, RuleTimeActivity.class);
		// The time step opens for a new rule; its start time defaults to 06:00.
		assertFalse(time.getBooleanExtra("ISEDIT", true));
		RuleTimeActivity step = Robolectric.buildActivity(RuleTimeActivity.class, time).setup().get();
		assertEquals("06:00", text(step.getWindow().getDecorView(), R.id.starttime));
	}
}
