package com.mh.remo;

import static com.mh.remo.SpeakerTest.drag;
import static com.mh.remo.SpeakerTest.idle;
import static com.mh.remo.SpeakerTest.next;
import static com.mh.remo.SpeakerTest.openSpeaker;
import static com.mh.remo.SpeakerTest.speaker;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Speaker;

/** Music from the phone, radio stations and the light rules of the speaker bulb (issue 10). */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicTest {

	@Before
	public void setUp() throws Exception {
		Harness.setUp();
		speaker.spkmode = 0;
		speaker.rules = "[]";
		config.isPlaying = false;
		config.sp_rulelist.clear();
	}

	/** A song file of the given size on the phone, and its row in the media store. */
	private static byte[] song(String title, int seconds, int size) throws Exception {
		// Each byte depends on its index and on the title's length, so the songs' contents differ;
		// for "Morning" (length 7) they start 7, 14, 21.
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++)
			data[i] = (byte) (i * 7 + title.length());
		// Written to the temp folder; the row's _data column holds this path, and the song is read
		// from there.
		File file = new File(System.getProperty("java.io.tmpdir"), title + ".mp3");
		Files.write(file.toPath(), data);
		// Duration is given in milliseconds, and _id is the file size, which differs for each song
		// in these tests (10500, 3000, 6000).
		MediaRows.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "title", title, "duration",
				seconds * 1000, "artist", "Band", "_id", size, "_display_name", file.getName(), "_data",
				file.getPath());
		return data;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int rows(String table) {
		// Opens the app's database read-only and counts the rows of the table, then closes it
		// again.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DBManager.DB_PATH + "/remodate.db", null,
				SQLiteDatabase.OPEN_READONLY);
		int n = db.rawQuery("SELECT * FROM " + table, null).getCount();
		db.close();
		return n;
	}

	@Test
	public void refreshListsTheSongsOfTenSecondsOrMoreAndPlayingStreamsThemWhole() throws Exception {
		byte[] first = song("Morning", 200, 10500);
		// At 9 s, this song is below the ten-second minimum, so the list and the "music" table
		// hold only the other two.
		song("Jingle", 9, 3000);
		byte[] second = song("Evening", 30, 6000);
		openSpeaker();
		sp_musicActivity music = Robolectric.buildActivity(sp_musicActivity.class).setup().get();
		ListView list = music.findViewById(R.id.listmusic);
		music.OnRefreshMusic(null);
		idle(0);
		assertEquals(2, list.getCount());
		assertEquals(2, rows("music"));
		// The songs keep the order of the media rows, with Jingle skipped, so Evening is at index
		// 1.
		assertEquals("Evening", config.musiclist.get(1).name);

		// the second song, from its row: the speaker is idle, so the player opens
		shadowOf(list).performItemClick(1);
		Harness.waitFor(() -> shadowOf(music).peekNextStartedActivity() != null, 5000);
		sp_musicplayer player = next(music, sp_musicplayer.class);
		player.OnPlayBtn(null);
		// the stream carries the file and nothing after it
		Harness.waitFor(() -> speaker.received().length >= second.length && config.isPlaying, 5000);
		// The wait is for the full length; the exact comparison then proves the stream holds this
		// file and nothing after it.
		assertArrayEquals(second, speaker.received());
		// Mode 1 while music plays; radio sets 2 and a pause sets 0, as checked below.
		assertEquals(1, speaker.spkmode);
		idle(1000);
		// After idle(1000), the progress bar is at 1 and the label reads one second.
		assertEquals(1, ((ProgressBar) player.findViewById(R.id.musicprogress)).getProgress());
		assertEquals("00:00:01", ((TextView) player.findViewById(R.id.musicduration)).getText().toString());

		// previous: a replay of the first song
		player.OnPlayPre(null);
		// From index 1, previous goes to index 0: playing first stops, then the name changes, and
		// after idle(2000) the whole first song streams again.
		Harness.waitFor(() -> !config.isPlaying && "Morning".equals(text(player, R.id.musicname)), 5000);
		idle(2000);
		Harness.waitFor(() -> speaker.received().length >= first.length && config.isPlaying, 5000);
		// An exact match here means the received bytes hold only this new stream.
		assertArrayEquals(first, speaker.received());
		idle(2000);
		// From Morning, next moves on to index 1 again, Evening.
		player.OnPlayNext(null);
		Harness.waitFor(() -> !config.isPlaying && "Evening".equals(text(player, R.id.musicname)), 5000);
		idle(2000);
		Harness.waitFor(() -> speaker.received().length >= second.length && config.isPlaying, 5000);
		assertArrayEquals(second, speaker.received());

		player.OnPlayBtn(null); // pause
		// A second press on the play button pauses, which puts the speaker's mode back to 0.
		Harness.waitFor(() -> !config.isPlaying && speaker.spkmode == 0, 5000);
		player.OnVolume(null);
		assertEquals(View.VISIBLE, player.findViewById(R.id.volumelayout).getVisibility());
		// The volume bar is shown only after OnVolume; dragging it to 60 sends 60 to the speaker.
		drag(player.findViewById(R.id.volumebar), 60);
		Harness.waitFor(() -> speaker.volume == 60, 5000);

		// the current song comes back on the next start
		config.music.musicitem = 0;
		Robolectric.buildActivity(sp_mainActivity.class).setup();
		assertEquals(1, config.music.musicitem);
		assertEquals(1, config.music.musicmode);
	}

	@Test
	public void aRadioStationPlaysOnTheSpeakerAndABusySpeakerSaysSo() {
		openSpeaker();
		sp_radioActivity radio = Robolectric.buildActivity(sp_radioActivity.class).setup().get();
		ListView list = radio.findViewById(R.id.listradio);
		// The radio list holds three stations, and index 1 is "News".
		assertEquals(3, list.getCount());
		shadowOf(list).performItemClick(1);
		Harness.waitFor(() -> shadowOf(radio).peekNextStartedActivity() != null, 5000);
		sp_musicplayer player = next(radio, sp_musicplayer.class);
		assertEquals("News", ((TextView) player.findViewById(R.id.musicname)).getText().toString());
		Harness.waitFor(() -> config.radiolist.get(1).url.equals(speaker.radio), 5000);
		// The speaker gets the station's URL and switches to mode 2.
		assertEquals(2, speaker.spkmode);

		// While a station plays, choosing another one shows the isplay toast and opens no player.
		shadowOf(list).performItemClick(2);
		Harness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
		assertEquals(radio.getString(R.string.isplay), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(radio).getNextStartedActivity());
	}

	@Test
	public void aStationKeepsItsNameWhenTheDeviceTabReplays() {
		openSpeaker();
		// The music list is filled, so the device tab has songs; the test checks that a replay
		// still names the station, not a song.
		for (String name : new String[] {"Song A", "Song B"}) {
			config.musicinfo song = new config.musicinfo();
			song.name = name;
			config.musiclist.add(song);
		}
		sp_radioActivity radio = Robolectric.buildActivity(sp_radioActivity.class).setup().get();
		shadowOf((ListView) radio.findViewById(R.id.listradio)).performItemClick(1);
		Harness.waitFor(() -> shadowOf(radio).peekNextStartedActivity() != null, 5000);
		sp_musicplayer player = next(radio, sp_musicplayer.class);
		Harness.waitFor(() -> config.radiolist.get(1).url.equals(speaker.radio), 5000);
		// Closes the player; SpeakerTest.device() then gives the device tab.
		player.OnMusicPlayBack(null);
		sp_deviceActivity dev = SpeakerTest.device(); // back on the device tab
		assertEquals("News", text(dev, R.id.musicname));

		// next: a replay, whose answers reach the device tab and the closed player
		dev.OnHomeNext(null);
		// The replay first stops playing and then, after idle(2000), starts again; the name must
		// survive on both screens.
		Harness.waitFor(() -> !config.isPlaying, 5000);
		idle(2000);
		Harness.waitFor(() -> config.isPlaying, 5000);
		assertEquals("News", text(dev, R.id.musicname));
		assertEquals("News", text(player, R.id.musicname));
	}

	private static sp_RuleList rules() {
		ActivityController<sp_RuleList> c = Robolectric.buildActivity(sp_RuleList.class).setup();
		// The wait dialog is taken right after setup, while the list loads its rules from the
		// speaker; the helper then waits until it closes.
		Dialog wait = ShadowDialog.getLatestDialog();
		idle(800);
		Harness.waitFor(() -> !wait.isShowing(), 5000);
		return c.get();
	}

	private static void name(String name) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
	}

	@Test
	public void aLightRuleIsAddedAtSevenOnWorkdaysEditedAndDeleted() throws Exception {
		openSpeaker();
		sp_RuleList list = rules();
		list.OnRuleAdd(null);
		sp_colordisc disc = next(list, sp_colordisc.class);
		// When a rule is added, the colour disc's button reads "next", because a time screen
		// follows.
		assertEquals(list.getString(R.string.next), ((TextView) disc.findViewById(R.id.nextbtn)).getText().toString());
		// White gives the 255 checked for "b" below.
		disc.OnWhite(null);
		disc.OnBtn(null);
		RuleTimeActivity time = next(disc, RuleTimeActivity.class);
		((RadioButton) time.findViewById(R.id.radio1)).performClick();
		time.OnStartTime(null);
		// Answers the open time picker with 07:00.
		SocketRuleTest.pickTime(7, 0);
		time.OnCycleTime(null);
		AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
		ListView week = days.getListView();
		// The dialog lists Monday first, but the stored "day" array starts with Sunday:
		// [0,1,1,1,1,1,0] is Sunday off, Monday to Friday on, Saturday off.
		for (int day = 0; day < 7; day++) // Monday first: on to Friday, Saturday and Sunday off
			week.performItemClick(week.getAdapter().getView(day, null, week), day, day);
		days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		time.OnRuleTimeCompleted(null);
		name("Wake");
		Harness.waitFor(() -> speaker.rules.contains("Wake"), 5000);
		JSONObject rule = new JSONArray(speaker.rules).getJSONObject(0);
		// "FF:FF" in the second place marks that the rule has no stop time.
		assertEquals("[\"07:00\",\"FF:FF\"]", rule.getJSONArray("time").toString());
		assertEquals("[0,1,1,1,1,1,0]", rule.getJSONArray("day").toString());
		assertEquals(255, rule.getInt("b"));

		// after reopening: one row, opening at 07:00 on workdays
		list = rules();
		ListView rows = list.findViewById(R.id.listrule);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("07:00", ((TextView) row.findViewById(R.id.starttext)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.stoptext).getVisibility());
		assertEquals(list.getString(R.string.workday), ((TextView) row.findViewById(R.id.textday)).getText().toString());

		// A click on the row opens the editor, with the summary "at 07:00 open (workday)".
		row.findViewById(R.id.rulelayout).performClick();
		idle(0);
		sp_RuleEdit edit = next(list, sp_RuleEdit.class);
		assertEquals("Wake", ((TextView) edit.findViewById(R.id.rulename)).getText().toString());
		assertEquals(list.getString(R.string.at) + " 07:00 " + list.getString(R.string.open) + " ("
				+ list.getString(R.string.workday) + ")", ((TextView) edit.findViewById(R.id.ruletime)).getText().toString());
		edit.OnEditRuleName(null);
		name("Morning");
		// OK sends the rule again, now under the name "Morning".
		edit.OnSpRuleEditOk(null);
		Harness.waitFor(() -> speaker.rules.contains("\"rname\":\"Morning\""), 5000);

		// A long click opens the row's menu; item 1 deletes the rule, which leaves an empty array
		// on the speaker.
		row.findViewById(R.id.rulelayout).performLongClick();
		idle(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Harness.waitFor(() -> speaker.rules.equals("[]"), 5000);
	}

	@Test
	public void aRuleHeldDownOpensOnlyItsMenu() {
		speaker.rules = "[{\"rname\":\"r\",\"en\":1,\"time\":[\"06:00\",\"FF:FF\"],\"spk\":0,"
				+ "\"day\":[1,1,1,1,1,1,1],\"r\":1,\"g\":2,\"b\":3,\"br\":50}]";
		openSpeaker();
		sp_RuleList list = rules();
		idle(100);
		View row = ((ListView) list.findViewById(R.id.listrule)).getChildAt(0).findViewById(R.id.rulelayout);
		// A press held for 1000 ms is a long press: its menu must open, and the release must not
		// also open the editor.
		SpeakerTest.touch(row, MotionEvent.ACTION_DOWN, 20, 20);
		idle(1000);
		SpeakerTest.touch(row, MotionEvent.ACTION_UP, 20, 20);
		idle(0);
		assertEquals(list.getString(R.string.edit), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void theRuleListOpensWithNoSpeaker() {
		// With no speaker opened, the list screen still starts and shows no rules.
		sp_RuleList list = Robolectric.buildActivity(sp_RuleList.class).setup().get();
		assertEquals(0, ((ListView) list.findViewById(R.id.listrule)).getCount());
	}

	@Test
	public void aSixthRuleIsRefusedAndAnotherSpeakerListsItsOwn() throws Exception {
		String rule = "{\"rname\":\"r\",\"en\":1,\"time\":[\"06:00\",\"FF:FF\"],\"spk\":0,"
				+ "\"day\":[1,1,1,1,1,1,1],\"r\":1,\"g\":2,\"b\":3,\"br\":50}";
		// Five rules are already on the speaker, so OnRuleAdd starts no new screen.
		speaker.rules = "[" + String.join(",", rule, rule, rule, rule, rule) + "]";
		AppCtrlActivity app = Harness.startApp();
		Speaker second = SpeakerTest.secondSpeaker();
		second.rules = "[{\"rname\":\"r\",\"en\":0,\"time\":[\"FF:FF\",\"23:15\"],\"spk\":0,"
				+ "\"day\":[1,0,0,0,0,0,1],\"r\":9,\"g\":9,\"b\":9,\"br\":9}]";
		openSpeaker(app);
		sp_RuleList list = rules();
		assertEquals(5, ((ListView) list.findViewById(R.id.listrule)).getCount());
		list.OnRuleAdd(null);
		assertNull(shadowOf(list).getNextStartedActivity());

		list.OnSelDev(null);
		// Choosing the second speaker makes it the current device and reloads the list, which now
		// holds its one rule with stop time 23:15 and no start.
		SpeakerTest.choose(1);
		Harness.waitFor(() -> config.sp_rulelist.size() == 1, 5000);
		assertEquals(second.sn, config.curdev.m_id);
		assertEquals("23:15", config.sp_rulelist.get(0).endtime);
	}

	@Test
	public void theRuleTimerEditsTheRuleTimes() {
		config.sp_newrule = new config.sprule();
		config.sp_newrule.endtime = "FF:FF"; // an open-only rule: the picker opens at 00:00
		sp_RuleTimer timer = Robolectric.buildActivity(sp_RuleTimer.class,
				new Intent().putExtra("ISEDIT", true)).setup().get();
		timer.OnEndTime(null);
		SocketRuleTest.pickTime(21, 30);
		timer.OnRuleTimeCompleted(null);
		// Only the stop time was picked, so endtime changes from "FF:FF" to "21:30".
		assertEquals("21:30", config.sp_newrule.endtime);
		assertEquals(sp_RuleEdit.class.getName(), shadowOf(timer).getNextStartedActivity().getComponent().getClassName());
	}
}
