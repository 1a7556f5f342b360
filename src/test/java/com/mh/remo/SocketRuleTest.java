/*
 * Drives the strip's energy, rule and anti-burglar screens through Robolectric and checks what
 * reaches the shared strip object, whose fields each test seeds and reads directly. Every test
 * starts from the reset strip that setUp registers as the current device. tearDown undoes the
 * strip state and the price fields in config that the energy test changes. Helpers lay out list
 * views so their rows exist, rebuild the editor from the intent the list started, and turn the
 * strip's stored rule strings back into JSON. Waits first advance the main looper's clock and then
 * poll in real time, because requests go through config.netThread.
 */
package com.mh.remo;

import static com.mh.remo.SocketTest.after;
import static com.mh.remo.SocketTest.latestAlert;
import static com.mh.remo.SocketTest.strip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.Locale;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Energy history and cost, timer rules, the rule-time screen and the anti-burglar schedule. */
@RunWith(AppRunner.class)
public class SocketRuleTest {

	@Before
	public void setUp() throws Exception {
		// Reset before registering, so useStrip copies the default port names into the device it
		// adds to config.sw.
		Harness.setUp();
		SocketTest.resetStrip();
		SocketTest.useStrip();
	}

	@After
	public void tearDown() throws Exception {
		SocketTest.resetStrip();
		// resetStrip does not send this: a payload with en 0 and zeroed port, time and week arrays
		// goes straight to the strip's command handler, bypassing the app and its network thread.
		strip.command(207, "{\"en\":0,\"port\":[0,0,0,0,0,0],\"time\":[0,0],\"week\":[0,0,0,0,0,0,0]}");
		config.cur_history_wat = config.cur_type_wat = 0;
		// Restores the price the cost view starts from, 0.1 in unit 0. The energy test shows that
		// as euros and then sets 0.25 in unit 1, shown as dollars.
		config.cash = 0.1f;
		config.unit = 0;
		Harness.reset();
	}

	/** Sum of the strip's own 510 answer: port -1 for all, the last n values, in kWh. */
	static float kwh(int type, int port, int n) throws Exception {
		// Asks the strip itself rather than the app, so the expected totals come from the same
		// data the screen fetched; data.watt holds one array per port.
		JSONArray watt = new JSONObject(strip.command(510, "{\"type\":" + type + "}")).getJSONObject("data").getJSONArray("watt");
		float sum = 0;
		// Adds the last n entries of each selected port, each divided by 1000, so every port array
		// must hold at least n values. For example, n = 24 on 24-value arrays reads k = 0..23, and
		// port 1 keeps only the second array.
		for (int p = 0; p < 6; p++)
			for (int k = watt.getJSONArray(p).length() - n; k < watt.getJSONArray(p).length(); k++)
				if (port < 0 || port == p)
					sum += watt.getJSONArray(p).getDouble(k) / 1000f;
		return sum;
	}

	static float shown(sw_wattActivity a) {
		// Takes the text before the first space, so "12.34 kWh" and "1.23 €" both parse. The field
		// must begin with a plain float.
		return Float.parseFloat(((TextView) a.findViewById(R.id.cashcost)).getText().toString().split(" ")[0]);
	}

	@Test
	public void energyHistoryByPeriodAndPortAndItsCostAtTheSetPrice() throws Exception {
		sw_wattActivity a = Robolectric.buildActivity(sw_wattActivity.class).setup().get();
		TextView total = a.findViewById(R.id.cashcost);
		// The screen fetches in the background; the kWh suffix marks a drawn total, so the
		// comparison never reads an empty field.
		Harness.waitFor(() -> total.getText().toString().endsWith("kWh"), 5000);
		// Day view sums all six ports over their last 24 values, with max_x 24 for the chart. The
		// 0.02 tolerance covers rounding in the shown text.
		assertEquals(kwh(0, -1, 24), shown(a), 0.02);
		assertEquals(24, config.max_x);

		a.OnList(null);
		// Item 2 picks the second port, index 1 in the strip's data, named Port 2; the total then
		// narrows to that port alone.
		shadowOf(latestAlert()).clickOnItem(2);
		assertEquals("Port 2", ((TextView) a.findViewById(R.id.sockname)).getText().toString());
		assertEquals(kwh(0, 1, 24), shown(a), 0.02);
		a.findViewById(R.id.radio2).performClick();
		// radio2 asks for type 1 with seven values. Waiting for both max_x and the closed dialog
		// ensures the new reply is read, not the old day total.
		Harness.waitFor(() -> config.max_x == 7 && !ShadowDialog.getLatestDialog().isShowing(), 5000);
		assertEquals(kwh(1, 1, 7), shown(a), 0.02);
		a.findViewById(R.id.radio4).performClick();
		// radio4 asks for type 2 with twelve values. The year total is kept for the cost checks,
		// with a wider 0.05 tolerance.
		Harness.waitFor(() -> config.max_x == 12 && !ShadowDialog.getLatestDialog().isShowing(), 5000);
		float year = shown(a);
		assertEquals(kwh(2, 1, 12), year, 0.05);

		a.findViewById(R.id.radio6).performClick();
		// radio6 shows cost instead of energy: the year total times the default 0.1, with two
		// decimals and the euro sign of unit 0.
		assertEquals(String.format("%.2f \u20ac", 0.1f * year), total.getText().toString());
		a.SetCash(null);
		AlertDialog cost = latestAlert();
		// The price dialog holds three pickers. Unit 1 with 0 and 25 makes a price of 0.25, which
		// the strip stores as the string "0.25" together with money 1.
		View input = shadowOf(cost).getView();
		((NumberPicker) input.findViewById(R.id.unit)).setValue(1);
		((NumberPicker) input.findViewById(R.id.data1)).setValue(0);
		((NumberPicker) input.findViewById(R.id.data2)).setValue(25);
		cost.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the OK button posted, so the request is on its way before the waits
		// start.
		shadowOf(Looper.getMainLooper()).idle();
		Harness.waitFor(() -> "0.25".equals(strip.cost), 5000);
		assertEquals(1, strip.money);
		// The strip's fields change when the request arrives; the success toast marks the reply as
		// handled by the screen.
		Harness.waitFor(() -> a.getString(R.string.successful).equals(ShadowToast.getTextOfLatestToast()), 5000);
		// After the reply the total is recomputed at 0.25 with the dollar sign of unit 1, and the
		// unit-cost field shows the raw price.
		assertEquals(String.format("%.2f $", 0.25f * year), total.getText().toString());
		assertEquals("0.25", ((TextView) a.findViewById(R.id.unitcost)).getText().toString());
	}

	static sw_RuleListActivity ruleList() {
		sw_RuleListActivity list = Robolectric.buildActivity(sw_RuleListActivity.class).setup().get();
		// 800 ms of looper time lets the screen's delayed load run; the wait then ends once its
		// latest dialog has closed.
		after(800, () -> !ShadowDialog.getLatestDialog().isShowing());
		ListView lv = list.findViewById(R.id.listrule);
		// Robolectric lays out nothing by itself. Measuring and laying the list out 3000 px tall
		// makes it build child rows, which getChildAt needs.
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 3000);
		return list;
	}

	static View ruleRow(sw_RuleListActivity list, int i) {
		// Index among laid-out children. It matches the adapter position only because the list is
		// laid out from its top and never scrolled.
		return ((ListView) list.findViewById(R.id.listrule)).getChildAt(i);
	}

	static sw_RuleEditActivity editor(sw_RuleListActivity list) {
		// Fails unless the list's last started activity is the rule editor. The editor is built
		// from that very intent so it sees the extras the list put in it.
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(sw_RuleEditActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(sw_RuleEditActivity.class, intent).setup().get();
	}

	static void port(sw_RuleEditActivity e, int port, int button) {
		// Relies on the per-port rows having consecutive ids from edit_rules_1, so port 2 is
		// edit_rules_1 + 1. The button id picks the radio inside that row.
		e.findViewById(R.id.edit_rules_1 + port - 1).findViewById(button).performClick();
	}

	@Test
	public void weeklyRuleIsAddedListedEditedSwitchedAndDeleted() throws Exception {
		sw_RuleListActivity list = ruleList();
		list.findViewById(R.id.addrule).performClick();
		// Set before the editor is built, so the editor opens showing 07:30.
		config.sw_newrule.time = new int[] { 7, 30 };
		sw_RuleEditActivity e = editor(list);
		assertEquals("07:30", ((TextView) e.findViewById(R.id.edit_rules_time)).getText().toString());
		e.findViewById(R.id.edit_rules_repeat_1).performClick(); // Monday
		// Picking a weekday makes the rule weekly, so the date field is hidden.
		assertEquals(View.INVISIBLE, e.findViewById(R.id.edit_rules_date).getVisibility());
		port(e, 1, R.id.radio_group_edit_rules_one);
		e.findViewById(R.id.title_right).performClick();
		Harness.waitFor(() -> strip.rules.size() == 1, 5000);
		JSONObject rule = new JSONObject(strip.rules.get(0));
		// Port 1 got 1 from the first radio and untouched ports stay 2. Week index 1 is Monday,
		// index 0 being Sunday. Time counts minutes after midnight, 7 × 60 + 30 = 450, and day
		// stays 0 for a rule with weekdays.
		assertEquals("[1,2,2,2,2,2]", rule.get("port").toString());
		assertEquals("[0,1,0,0,0,0,0]", rule.get("week").toString());
		assertEquals(450, rule.getInt("time"));
		assertEquals(0, rule.getInt("day"));

		list = ruleList();
		// A fresh list reads the rule back from the strip: one entry, its time, and port 1 shown
		// as open.
		assertEquals(1, config.sw_rulelist.size());
		assertEquals("07:30", ((TextView) ruleRow(list, 0).findViewById(R.id.schedulle_item_time)).getText().toString());
		assertEquals(list.getString(R.string.open), ((TextView) ruleRow(list, 0).findViewById(R.id.schedulle_item_port_1)).getText().toString());
		shadowOf((ListView) list.findViewById(R.id.listrule)).performItemClick(0);
		e = editor(list);
		// Editing the same row with the third radio gives port 2 the value 0. The id stays the
		// same, so the strip replaced the rule rather than adding one.
		port(e, 2, R.id.radio_group_edit_rules_three);
		e.findViewById(R.id.title_right).performClick();
		Harness.waitFor(() -> rule(0).optJSONArray("port").optInt(1) == 0, 5000);
		assertEquals(rule.getInt("id"), rule(0).getInt("id"));

		list = ruleList();
		// The row's enable switch sends the rule again with en 0.
		ruleRow(list, 0).findViewById(R.id.schedulle_item_enable_switch).performClick();
		Harness.waitFor(() -> rule(0).optInt("en") == 0, 5000);
		Harness.waitFor(config.sw_rulelist::isEmpty, 5000); // the reply empties the list until it is read again
		ListView lv = list.findViewById(R.id.listrule);
		lv.layout(0, 0, 480, 2000); // laid out meanwhile (a scroll, a resize): no stale row
		// After 800 ms of looper time the list has been read again and holds the one rule, now
		// disabled.
		after(800, () -> config.sw_rulelist.size() == 1 && !config.sw_rulelist.get(0).isenable);

		// The long-click listener is called directly for row 0; the menu's second item deletes,
		// and the strip's rule list empties.
		lv.getOnItemLongClickListener().onItemLongClick(lv, ruleRow(list, 0), 0, 0);
		shadowOf(latestAlert()).clickOnItem(1); // delete
		Harness.waitFor(() -> strip.rules.isEmpty(), 5000);
	}

	static JSONObject rule(int i) {
		// Checked JSON errors become an AssertionError, so the method fits inside waitFor's
		// BooleanSupplier lambdas.
		try {
			return new JSONObject(strip.rules.get(i));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static JSONObject oneOff(Calendar c) throws Exception {
		// Calendar months count from 0, hence the + 1. The encoded moment serves as both id and
		// day.
		int day = sw_RuleEditActivity.getDstOffsetTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), 0);
		// With time 0 and an all-zero week, the moment is carried by day alone; port 1 is set to 1
		// and the rest to 2.
		return new JSONObject().put("id", day).put("en", 1).put("port", new JSONArray("[1,2,2,2,2,2]"))
				.put("day", day).put("time", 0).put("week", new JSONArray("[0,0,0,0,0,0,0]"));
	}

	@Test
	public void oneOffRulesKeepTheirDateWhenSwitchedAndShowDisabledOncePast() throws Exception {
		Calendar c = Calendar.getInstance();
		// Two days ahead at 10:00 gives the upcoming rule; four days back from there, two days ago
		// at 10:00, gives one already past.
		c.add(Calendar.DATE, 2);
		c.set(Calendar.HOUR_OF_DAY, 10);
		c.set(Calendar.MINUTE, 0);
		JSONObject next = oneOff(c);
		c.add(Calendar.DATE, -4);
		strip.rules.add(next.toString());
		// The future rule is stored first, so it is row 0 and the past one row 1.
		strip.rules.add(oneOff(c).toString());
		int day = next.getInt("day");

		sw_RuleListActivity list = ruleList();
		ToggleButton soon = ruleRow(list, 0).findViewById(R.id.schedulle_item_enable_switch);
		assertTrue(soon.isChecked());
		// The past rule shows unchecked even though the strip holds en 1 for it.
		assertFalse(((ToggleButton) ruleRow(list, 1).findViewById(R.id.schedulle_item_enable_switch)).isChecked());
		// The time text begins with the hour and two spaces, with more text after them.
		assertTrue(((TextView) ruleRow(list, 0).findViewById(R.id.schedulle_item_time)).getText().toString().startsWith("10:00  "));

		// Switching off and back on must send day unchanged each time; only en flips.
		soon.performClick();
		Harness.waitFor(() -> rule(0).optInt("en") == 0, 5000);
		assertEquals(day, rule(0).getInt("day"));
		list = ruleList();
		ruleRow(list, 0).findViewById(R.id.schedulle_item_enable_switch).performClick();
		Harness.waitFor(() -> rule(0).optInt("en") == 1, 5000);
		assertEquals(day, rule(0).getInt("day"));
	}

	static void addRules(int n) throws Exception {
		// Rule i is on for every port and weekday at 60 × i minutes, so rule 3 sits at 03:00. Ids
		// run 0..n-1.
		for (int i = 0; i < n; i++)
			strip.rules.add(new JSONObject().put("id", i).put("en", 1).put("port", new JSONArray("[1,1,1,1,1,1]"))
					.put("day", 0).put("time", 60 * i).put("week", new JSONArray("[1,1,1,1,1,1,1]")).toString());
	}

	@Test
	public void aThirteenthRuleIsRefused() throws Exception {
		addRules(12);
		sw_RuleListActivity list = ruleList();
		// Twelve rules fill the list. The add button then starts no editor, so
		// getNextStartedActivity returns null.
		assertEquals(12, ((ListView) list.findViewById(R.id.listrule)).getAdapter().getCount());
		list.findViewById(R.id.addrule).performClick();
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void rulesComeAPageAtATimeAndEveryReloadStartsAtTheFirst() throws Exception {
		// Two rules per reply, so three rules take two pages.
		strip.perPage = 2;
		addRules(3);
		ActivityController<sw_RuleListActivity> c = Robolectric.buildActivity(sw_RuleListActivity.class).setup();
		ListView lv = c.get().findViewById(R.id.listrule);
		after(800, () -> lv.getCount() == 3);
		c.pause().resume(); // back from the editor
		// A count of 3 again, rather than 6 or a partial page, with id 0 first, shows the reload
		// began again at the first page.
		after(800, () -> lv.getCount() == 3);
		assertEquals(0, config.sw_rulelist.get(0).id);

		strip.rules.set(1, "{\"id\":1}"); // a rule the app cannot read: the list ends all the same
		c.pause().resume();
		// The unreadable entry is left out and the other two are still listed.
		after(800, () -> lv.getCount() == 2);
	}

	static void pickTime(int hour, int minute) {
		// The latest dialog must be a TimePickerDialog or the cast fails; idling runs what the
		// positive button posted.
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(hour, minute);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void portsThenRuleTimeThenANameAddANewRuleThatTheSocketScreenSends() throws Exception {
		Robolectric.buildActivity(sw_mainActivity.class).setup();
		// A fresh swrule, so no ports are set and nothing is left over from another test.
		config.sw_newrule = new config.swrule();
		sw_RulePort ports = Robolectric.buildActivity(sw_RulePort.class).setup().get();
		assertEquals(ports.getString(R.string.next), ((TextView) ports.findViewById(R.id.ruleportok)).getText().toString());
		// With no port ticked, the next button refuses with a toast and starts nothing.
		ports.findViewById(R.id.ruleportok).performClick();
		assertEquals(ports.getString(R.string.mustoneport), ShadowToast.getTextOfLatestToast());
		// Ticking port 2 shows its check image. On next, port[1] becomes 1 before the time screen
		// starts.
		ports.findViewById(R.id.checkBox2).performClick();
		assertEquals(View.VISIBLE, ports.findViewById(R.id.image_choose2).getVisibility());
		ports.findViewById(R.id.ruleportok).performClick();
		assertEquals(1, config.sw_newrule.port[1]);
		Intent next = shadowOf(ports).getNextStartedActivity();
		assertEquals(RuleTimeActivity.class.getName(), next.getComponent().getClassName());

		RuleTimeActivity t = Robolectric.buildActivity(RuleTimeActivity.class, next).setup().get();
		t.findViewById(R.id.radio1).performClick(); // open only
		assertEquals(View.GONE, t.findViewById(R.id.stoplayout).getVisibility());
		// The start row opens a TimePickerDialog, set to 19:15 through pickTime.
		t.findViewById(R.id.startlayout).performClick();
		pickTime(19, 15);
		t.OnCycleTime(null);
		AlertDialog days = latestAlert();
		shadowOf(days).clickOnItem(0); // Monday
		shadowOf(days).clickOnItem(2); // Wednesday
		days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The days dialog lists Monday first, and the chosen days are shown joined by a comma.
		assertEquals(t.getString(R.string.mon) + "," + t.getString(R.string.wed),
				((TextView) t.findViewById(R.id.cycletime)).getText().toString());
		// Completing asks for a name; entering it stores the rule locally as entry 0 and sends the
		// list to the strip.
		t.OnRuleTimeCompleted(null);
		SocketTest.enterName("Evening");
		assertEquals("Evening", config.sw_rulelist.get(0).name);
		Harness.waitFor(() -> !strip.ruleList.equals("[]"), 5000);
		JSONObject sent = new JSONArray(strip.ruleList).getJSONObject(0);
		assertEquals("Evening", sent.optString("rname"));
		// With the open-only choice, the stop time goes out as FF:FF.
		assertEquals("[\"19:15\",\"FF:FF\"]", sent.optJSONArray("time").toString());
		// Days go out Sunday first, so Monday and Wednesday are indices 1 and 3.
		assertEquals("[0,1,0,1,0,0,0]", sent.optJSONArray("day").toString());
		assertEquals("[0,1,0,0,0,0]", sent.optJSONArray("port").toString());
	}

	@Test
	public void antiBurglarNeedsAnHourADayAndAPortAndIsKept() throws Exception {
		AntiBurglarActivity a = Robolectric.buildActivity(AntiBurglarActivity.class).setup().get();
		// Waits until the dialog shown while the schedule loads has closed.
		Harness.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
		// DAY_OF_WEEK runs from 1 for Sunday to 7, so minus 1 indexes the Sunday-first days array.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		int[] days = { R.id.random_repeat_sun, R.id.random_repeat_mon, R.id.random_repeat_tue, R.id.random_repeat_wed,
				R.id.random_repeat_thu, R.id.random_repeat_fri, R.id.random_repeat_sat };
		// A new schedule starts with today ticked, the option rows hidden and port rows named from
		// the device.
		assertTrue(((CheckBox) a.findViewById(days[today])).isChecked());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.random_repeat_ly).getVisibility());
		assertEquals("Port 1", ((TextView) a.findViewById(R.id.port_1)).getText().toString());

		// eandom_switch turns the schedule on and reveals its settings.
		a.findViewById(R.id.eandom_switch).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.random_switch_ly).getVisibility());
		a.findViewById(R.id.random_start_time_rl).performClick();
		pickTime(8, 0);
		a.findViewById(R.id.random_end_time_rl).performClick();
		pickTime(8, 45);
		// 08:00 to 08:45 is refused with random_hint4. 08:00 to 09:30 then fails as well while no
		// port is ticked.
		a.findViewById(R.id.random_done_ly).performClick();
		assertEquals(a.getString(R.string.random_hint4), ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.random_end_time_rl).performClick();
		pickTime(9, 30);
		a.findViewById(R.id.random_done_ly).performClick();
		assertEquals(a.getString(R.string.OperationFailed), ShadowToast.getTextOfLatestToast());
		// random_repeat_3 ticks port 3, the last part missing.
		a.findViewById(R.id.random_repeat_3).performClick();
		Locale locale = Locale.getDefault();
		Locale.setDefault(new Locale("ar")); // a phone in Arabic: the device still gets plain digits
		a.findViewById(R.id.random_done_ly).performClick();
		Locale.setDefault(locale);
		// The screen finishes once the strip has answered.
		Harness.waitFor(a::isFinishing, 5000);
		JSONObject random = new JSONObject(strip.random);
		assertEquals(1, random.getInt("en"));
		assertEquals("[0,0,1,0,0,0]", random.get("port").toString());
		// Port 3 is index 2. Times are minutes after midnight: 8 × 60 = 480 and 9 × 60 + 30 = 570.
		assertEquals("[480,570]", random.get("time").toString());

		// A second screen reads the schedule back from the strip: enabled, port 3 ticked, end time
		// 09:30.
		AntiBurglarActivity again = Robolectric.buildActivity(AntiBurglarActivity.class).setup().get();
		Harness.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
		assertTrue(((ToggleButton) again.findViewById(R.id.eandom_switch)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.random_repeat_3)).isChecked());
		assertEquals("09:30", ((TextView) again.findViewById(R.id.random_end_time)).getText().toString());
	}

	@Test
	public void legacyRuleRowShowsTheWindowAndDaysAndReportsTaps() {
		config.swrule rule = new config.swrule();
		rule.starttime = "07:00";
		rule.endtime = "FF:FF";
		// Monday to Friday, Sunday first, is shown as workday; an end of FF:FF hides the stop
		// text.
		rule.weekday = new int[] { 0, 1, 1, 1, 1, 1, 0 };
		config.sw_rulelist.add(rule);
		// A one-element array lets the anonymous handler record the last message code.
		int[] got = new int[1];
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got[0] = msg.what;
			}
		};
		android.app.Activity list = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		// The row comes straight from the adapter, with a FrameLayout as parent and no ListView,
		// and shows entry 0 of config.sw_rulelist.
		View row = new MyRuleItem(list, h).getView(0, null, new FrameLayout(list));
		assertEquals("07:00", ((TextView) row.findViewById(R.id.starttext)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.stoptext).getVisibility());
		assertEquals(list.getString(R.string.workday), ((TextView) row.findViewById(R.id.textday)).getText().toString());
		// A click sends message 1104 to the handler and sets cur_rule to the row's position, 0.
		row.findViewById(R.id.rulelayout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1104, got[0]);
		assertEquals(0, config.cur_rule);
		assertTrue(row.findViewById(R.id.rulelayout).performLongClick()); // taken: no click follows
		shadowOf(Looper.getMainLooper()).idle();
		// The long click reports 1105 instead.
		assertEquals(1105, got[0]);
	}
}
