package com.mh.remo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import standin.Speaker;
import standin.Standins;

/** The speaker bulb's device tab, colour disc, scenes and dance (issue 9). */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpeakerTest {

	static final Speaker speaker = Standins.speaker;
	private static Speaker second;
	private static ActivityController<sp_deviceActivity> tab;

	@Before
	public void setUp() throws Exception {
		Harness.setUp();
		speaker.spkmode = 0;
		config.isPlaying = config.isdance = false;
	}

	/**
	 * The app's main screen, then the light button: the speaker screen with its control thread,
	 * and its first tab, the device tab (the host's part: the tab host's own start does nothing).
	 */
	static sp_deviceActivity openSpeaker() {
		return openSpeaker(Harness.startApp());
	}

	static sp_deviceActivity openSpeaker(AppCtrlActivity app) {
		app.OnLight(null);
		Robolectric.buildActivity(sp_mainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		Harness.waitFor(() -> config.ctrlThread.getHandler() != null, 5000);
		return device();
	}

	/** A screen that another one asked for (the host's part: Robolectric only records them). */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The device tab, as sp_mainActivity starts it. */
	static sp_deviceActivity device() {
		tab = Robolectric.buildActivity(sp_deviceActivity.class).setup();
		return tab.get();
	}

	static void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	static void tap(View v) {
		touch(v, MotionEvent.ACTION_DOWN, 20, 20);
		touch(v, MotionEvent.ACTION_UP, 20, 20);
		idle(0);
	}

	/** A drag of a seek bar to a value, as the user's finger makes it. */
	static void drag(SeekBar bar, int to) {
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(bar);
		bar.setProgress(to);
		l.onStopTrackingTouch(bar);
		idle(0);
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets the app's threads run for a while (a bounded wait for something that must not come). */
	static void pause(long millis) {
		long end = System.currentTimeMillis() + millis;
		Harness.waitFor(() -> System.currentTimeMillis() >= end, millis + 1000);
	}

	static View scene(ViewFlipper flipper, int page, int button) {
		return flipper.getChildAt(page).findViewById(R.id.spscenebtn1 + button - 1);
	}

	@Test
	public void lightStateAllOffAllOnAndTheBarsReachTheSpeaker() {
		speaker.volume = 30;
		speaker.br = 120;
		sp_deviceActivity dev = openSpeaker();
		SeekBar br = dev.findViewById(R.id.seekbr), volume = dev.findViewById(R.id.seekvolume);
		Harness.waitFor(() -> volume.getProgress() == 30 && br.getProgress() == 120, 5000);

		// no saved scene: all on, all off and add on one page
		ViewFlipper flipper = dev.findViewById(R.id.ViewFlipper01);
		assertEquals(1, flipper.getChildCount());
		assertEquals(View.VISIBLE, scene(flipper, 0, 3).getVisibility());
		assertEquals(View.INVISIBLE, scene(flipper, 0, 4).getVisibility());

		tap(scene(flipper, 0, 2));
		Harness.waitFor(() -> speaker.br == 0, 5000);
		idle(10000); // the next poll shows it
		Harness.waitFor(() -> br.getProgress() == 0, 5000);
		tap(scene(flipper, 0, 1));
		Harness.waitFor(() -> speaker.br == 200, 5000);

		drag(br, 150);
		Harness.waitFor(() -> speaker.br == 150, 5000);
		drag(volume, 70);
		Harness.waitFor(() -> speaker.volume == 70, 5000);
	}

	@Test
	public void theColourDiscSetsColourAndBrightnessLive() {
		sp_deviceActivity dev = openSpeaker();
		dev.OnColorDisc(null);
		sp_colordisc disc = next(dev, sp_colordisc.class);
		View view = disc.findViewById(R.id.imagecolorbg);
		int c = config.lysize / 2, ring = config.Btn_Radius + 40;
		// the ring, where the disc's colours are: red at the top, cyan at the bottom
		touch(view, MotionEvent.ACTION_DOWN, c, c - ring);
		touch(view, MotionEvent.ACTION_UP, c, c - ring);
		idle(0);
		Harness.waitFor(() -> speaker.r == 255 && speaker.g == 0 && speaker.b == 0, 5000);
		touch(view, MotionEvent.ACTION_DOWN, c, c + ring);
		touch(view, MotionEvent.ACTION_UP, c, c + ring);
		idle(0);
		Harness.waitFor(() -> speaker.r == 0 && speaker.g == 255 && speaker.b == 255, 5000);
		// the centre button switches it off, then on
		touch(view, MotionEvent.ACTION_DOWN, c, c);
		touch(view, MotionEvent.ACTION_UP, c, c);
		idle(0);
		Harness.waitFor(() -> speaker.br == 0, 5000);
		touch(view, MotionEvent.ACTION_DOWN, c, c);
		touch(view, MotionEvent.ACTION_UP, c, c);
		idle(0);
		Harness.waitFor(() -> speaker.br == 200 && speaker.r == 0 && speaker.g == 255, 5000);

		speaker.br = 10;
		disc.OnWhite(null);
		Harness.waitFor(() -> speaker.r == 255 && speaker.b == 255 && speaker.br == 200, 5000);
	}

	@Test
	public void scenePagesTapLongPressDeleteAndSwipe() {
		AppCtrlActivity app = Harness.startApp();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DBManager.DB_PATH + "/remodate.db", null,
				SQLiteDatabase.OPEN_READWRITE);
		for (int i = 1; i <= 5; i++) {
			ContentValues cv = new ContentValues();
			cv.put("name", "Scene " + i);
			cv.put("rule", String.format("[{\"name\":\"SPEAK\",\"id\":\"80000000\",\"color\":%d,\"br\":%d,\"x\":100,\"y\":100}]",
					Color.rgb(i * 40, 10, 20), i * 30));
			db.insert("scene", null, cv);
		}
		db.close();
		sp_deviceActivity dev = openSpeaker(app);
		ViewFlipper flipper = dev.findViewById(R.id.ViewFlipper01);

		// 5 scenes: all on, all off and 4 scenes, then the 5th and add on page 2
		assertEquals(2, flipper.getChildCount());
		Rect area = new Rect(), button = new Rect();
		flipper.getGlobalVisibleRect(area);
		for (int i = 1; i <= 6; i++) { // the whole page on screen
			View b = scene(flipper, 0, i);
			assertTrue(b.getHeight() > 0 && b.getGlobalVisibleRect(button) && button.height() == b.getHeight()
					&& area.contains(button));
		}
		assertEquals(6, scene(flipper, 1, 1).getTag());
		assertEquals(View.VISIBLE, scene(flipper, 1, 2).getVisibility());
		assertEquals(View.INVISIBLE, scene(flipper, 1, 3).getVisibility());

		tap(scene(flipper, 0, 5)); // Scene 3
		Harness.waitFor(() -> speaker.r == 120 && speaker.g == 10 && speaker.br == 90, 5000);

		View first = scene(flipper, 0, 3);
		touch(first, MotionEvent.ACTION_DOWN, 200, 20);
		touch(first, MotionEvent.ACTION_UP, 20, 20);
		idle(0);
		assertEquals(1, flipper.getDisplayedChild());
		touch(first, MotionEvent.ACTION_DOWN, 20, 20);
		touch(first, MotionEvent.ACTION_UP, 200, 20);
		idle(0);
		assertEquals(0, flipper.getDisplayedChild());

		// a long press on Scene 1 offers edit or delete
		touch(first, MotionEvent.ACTION_DOWN, 20, 20);
		idle(800);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle(0);
		assertEquals(4, config.SceneList.size());
		assertEquals("Scene 2", config.SceneList.get(0).name);
		db = SQLiteDatabase.openDatabase(DBManager.DB_PATH + "/remodate.db", null, SQLiteDatabase.OPEN_READONLY);
		Cursor cur = db.rawQuery("SELECT name FROM scene", null);
		assertEquals(4, cur.getCount());
		db.close();
		// 4 scenes: add alone on page 2
		assertEquals(2, flipper.getChildCount());
		assertEquals(View.VISIBLE, scene(flipper, 1, 1).getVisibility());
		assertEquals(View.INVISIBLE, scene(flipper, 1, 2).getVisibility());
	}

	@Test
	public void aNewSceneWithAPictureIsPreviewedSavedAndApplied() throws Exception {
		File pic = new File(System.getProperty("java.io.tmpdir"), "evening.png");
		BufferedImage green = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 300; x++)
			for (int y = 0; y < 300; y++)
				green.setRGB(x, y, Color.rgb(20, 200, 60));
		ImageIO.write(green, "png", pic);
		Uri image = Uri.parse("content://media/external/images/media/1");
		MediaRows.add(image, "_data", pic.getPath());

		sp_deviceActivity dev = openSpeaker();
		ViewFlipper flipper = dev.findViewById(R.id.ViewFlipper01);
		tap(scene(flipper, 0, 3)); // add
		sp_colorscene editor = next(dev, sp_colorscene.class);
		editor.OnPhoto(null);
		Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));

		// moving the light over the picture shows its colour on the speaker
		View view = editor.findViewById(R.id.imgscene);
		idle(1000);
		touch(view, MotionEvent.ACTION_DOWN, 150, 150);
		for (int i = 0; i < 5; i++)
			touch(view, MotionEvent.ACTION_MOVE, 150 + i, 150);
		touch(view, MotionEvent.ACTION_UP, 154, 150);
		idle(0);
		Harness.waitFor(() -> speaker.r == 20 && speaker.g == 200 && speaker.b == 60, 5000);

		editor.OnSceneSave(null);
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(name).getView()).setText("Evening");
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(editor.isFinishing());
		assertEquals("Evening", config.SceneList.get(0).name);
		assertEquals(pic.getPath(), config.SceneList.get(0).pic);

		// back on the device tab it shows; tapping it applies it
		tab.pause().resume();
		assertEquals(2, scene(flipper, 0, 3).getTag());
		speaker.r = speaker.g = speaker.b = 0;
		tap(scene(flipper, 0, 3));
		Harness.waitFor(() -> speaker.r == 20 && speaker.g == 200 && speaker.b == 60, 5000);

		// edit: a new name replaces the row
		touch(scene(flipper, 0, 3), MotionEvent.ACTION_DOWN, 20, 20);
		idle(800);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		tab.pause();
		editor = next(dev, sp_colorscene.class);
		// the tab's poll answers under the editor, with another light on the speaker
		speaker.r = 1;
		speaker.br = 77;
		config.SendHttp(config.device_handler, 551, "{\"sn\":\"" + speaker.sn + "\"}", config.curdev.m_url, dev);
		pause(1000);
		editor.OnSceneSave(null);
		name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(name).getView()).setText("Night");
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DBManager.DB_PATH + "/remodate.db", null, SQLiteDatabase.OPEN_READONLY);
		Cursor cur = db.rawQuery("SELECT name, pic, rule FROM scene", null);
		assertEquals(1, cur.getCount());
		cur.moveToFirst();
		assertEquals("Night", cur.getString(0));
		assertEquals(pic.getPath(), cur.getString(1));
		assertEquals(Color.rgb(20, 200, 60), new org.json.JSONArray(cur.getString(2)).getJSONObject(0).getInt("color"));
		db.close();
	}

	@Test
	public void aSceneOfTwoLightsKeepsEachLightWithItsIdAndTheEditorMovesTheChosenOne() throws Exception {
		// a picture green on the left, blue on the right; the disc shows it 368 px wide from 42
		File pic = new File(System.getProperty("java.io.tmpdir"), "halves.png");
		BufferedImage halves = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 100; x++)
			for (int y = 0; y < 100; y++)
				halves.setRGB(x, y, x < 50 ? Color.rgb(20, 200, 60) : Color.rgb(30, 60, 220));
		ImageIO.write(halves, "png", pic);
		AppCtrlActivity app = Harness.startApp();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DBManager.DB_PATH + "/remodate.db", null,
				SQLiteDatabase.OPEN_READWRITE);
		ContentValues cv = new ContentValues();
		cv.put("name", "Two");
		cv.put("pic", pic.getPath());
		cv.put("rule", String.format("[{\"name\":\"Lamp\",\"id\":\"80000001\",\"color\":%d,\"br\":60,\"x\":300,\"y\":200},"
				+ "{\"name\":\"Desk\",\"id\":\"80000002\",\"color\":%d,\"br\":120,\"x\":150,\"y\":200}]", Color.RED, Color.BLUE));
		db.insert("scene", null, cv);
		db.close();
		sp_deviceActivity dev = openSpeaker(app);
		ViewFlipper flipper = dev.findViewById(R.id.ViewFlipper01);

		// tapped, each light goes to its own id: the last one is the desk
		tap(scene(flipper, 0, 3));
		Harness.waitFor(() -> speaker.ledid.equals("80000002") && speaker.b == 255 && speaker.br == 120, 5000);

		// the editor takes each light's colour from the picture under it, not from the speaker's own light
		config.light.x = config.light.y = 100;
		touch(scene(flipper, 0, 3), MotionEvent.ACTION_DOWN, 20, 20);
		idle(800);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		tab.pause();
		sp_colorscene editor = next(dev, sp_colorscene.class);
		idle(1000);
		// the lamp's red flag stands over the lamp, on the blue half, before and while the desk moves
		View view = editor.findViewById(R.id.imgscene);
		int flagX = 300 - config.ptX + 30, flagY = 200 - config.ptY + 20;
		assertTrue(Color.red(shownAt(view, flagX, flagY)) > 200);
		// the desk chosen, a press where no flag is moves the desk alone
		editor.OnBulb(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		touch(view, MotionEvent.ACTION_DOWN, 150, 330);
		for (int i = 0; i < 5; i++)
			touch(view, MotionEvent.ACTION_MOVE, 150 + i, 330);
		assertTrue(Color.red(shownAt(view, flagX, flagY)) > 200);
		touch(view, MotionEvent.ACTION_UP, 154, 330);
		idle(0);
		Harness.waitFor(() -> speaker.ledid.equals("80000002") && speaker.g == 200 && speaker.br == 120, 5000);

		editor.OnSceneSave(null);
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		db = SQLiteDatabase.openDatabase(DBManager.DB_PATH + "/remodate.db", null, SQLiteDatabase.OPEN_READONLY);
		Cursor cur = db.rawQuery("SELECT rule FROM scene", null);
		cur.moveToFirst();
		assertEquals(String.format("[{\"name\":\"Lamp\",\"id\":\"80000001\",\"color\":%d,\"br\":60,\"x\":300,\"y\":200},"
				+ "{\"name\":\"Desk\",\"id\":\"80000002\",\"color\":%d,\"br\":120,\"x\":153,\"y\":330}]",
				Color.rgb(30, 60, 220), Color.rgb(20, 200, 60)), cur.getString(0));
		db.close();
	}

	/** The colour that a view shows at a point. */
	static int shownAt(View v, int x, int y) {
		Bitmap shown = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(shown));
		return shown.getPixel(x, y);
	}

	@Test
	public void aSceneWhosePictureIsGoneAndAPressThatAParentTakes() {
		AppCtrlActivity app = Harness.startApp();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DBManager.DB_PATH + "/remodate.db", null,
				SQLiteDatabase.OPEN_READWRITE);
		ContentValues cv = new ContentValues();
		cv.put("name", "Gone");
		cv.put("pic", "/data/data/com.mh.remo/gone.png");
		cv.put("rule", new config.scenestruct().rule);
		db.insert("scene", null, cv);
		db.close();
		sp_deviceActivity dev = openSpeaker(app);
		ViewFlipper flipper = dev.findViewById(R.id.ViewFlipper01);
		View gone = scene(flipper, 0, 3);

		// a parent that takes the gesture cancels it: no long press
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		touch(gone, MotionEvent.ACTION_DOWN, 20, 20);
		touch(gone, MotionEvent.ACTION_CANCEL, 20, 20);
		idle(800);
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

		// the editor shows the plain disc; deleting the scene takes its button away
		touch(gone, MotionEvent.ACTION_DOWN, 20, 20);
		idle(800);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		tab.pause();
		sp_colorscene editor = next(dev, sp_colorscene.class);
		idle(1000);
		editor.OnSceneBack(null);
		tab.resume();
		touch(gone, MotionEvent.ACTION_DOWN, 20, 20);
		idle(800);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle(0);
		assertEquals(0, config.SceneList.size());

		// closed, the tab leaves no handler for later messages
		tab.pause().stop().destroy();
		assertNull(config.device_handler);
	}

	@Test
	public void danceFollowsTheMicrophoneUntilUnticked() {
		// a loud room: every byte far from silence
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
				for (int i = off; i < off + len; i++)
					buf[i] = (byte) (i % 2 == 0 ? 60 : -60);
				return len;
			}
		});
		sp_deviceActivity dev = openSpeaker();
		CheckBox dance = dev.findViewById(R.id.dance);
		dance.performClick();
		idle(0);
		Harness.waitFor(() -> speaker.r == 250 && speaker.g == 0 && speaker.b == 0 && speaker.br == 200, 5000);

		dance.performClick();
		idle(0);
		pause(500); // a last sample may be on its way
		speaker.r = 1;
		pause(1000);
		assertEquals(1, speaker.r);
	}

	@Test
	public void anUntickedDanceStopsTheMicrophone() {
		AtomicReference<AudioRecord> mic = new AtomicReference<>();
		ShadowAudioRecord.setSourceProvider(record -> {
			mic.set(record);
			return new ShadowAudioRecord.AudioRecordSource() {};
		});
		CheckBox dance = openSpeaker().findViewById(R.id.dance);
		dance.performClick();
		idle(0);
		Harness.waitFor(() -> mic.get() != null, 5000);

		dance.performClick();
		idle(0);
		pause(2500); // a last sample, then a second's wait
		assertEquals(AudioRecord.RECORDSTATE_STOPPED, mic.get().getRecordingState());
	}

	@Test
	public void anotherSpeakerChosenInTheListGetsTheLaterDatagrams() throws Exception {
		AppCtrlActivity app = Harness.startApp();
		Speaker second = secondSpeaker();
		sp_deviceActivity dev = openSpeaker(app);
		SeekBar volume = dev.findViewById(R.id.seekvolume);

		speaker.volume = 30;
		second.volume = 20;
		dev.OnDevList(null);
		choose(1);
		assertEquals("Bedroom", ((TextView) dev.findViewById(R.id.devtext)).getText().toString());
		Harness.waitFor(() -> volume.getProgress() == 20, 5000); // its state, polled
		drag(volume, 35);
		Harness.waitFor(() -> second.volume == 35, 5000);
		assertEquals(30, speaker.volume);

		dev.OnDevList(null);
		choose(0);
		Harness.waitFor(() -> volume.getProgress() == 30, 5000);
		drag(volume, 45);
		Harness.waitFor(() -> speaker.volume == 45, 5000);
	}

	/** A second speaker on the network (after the app's start: it is not in discovery). */
	static Speaker secondSpeaker() throws Exception {
		if (second == null) {
			second = new Speaker("SPW1020000000005", "127.0.0.5");
			second.start();
		}
		config.hswitch dev = new config.hswitch();
		dev.m_id = second.sn;
		dev.m_name = "Bedroom";
		dev.m_ip = "127.0.0.5";
		dev.m_url = "http://127.0.0.5/";
		config.sp.add(dev);
		return second;
	}

	/** Picks a device in the device list dialog that is showing. */
	static void choose(int position) {
		ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.devlistview);
		shadowOf(list).performItemClick(position);
		idle(300);
	}

	@Test
	public void aRemoteSpeakerGetsTheNotSupportedToast() {
		sp_deviceActivity dev = openSpeaker();
		config.musicinfo song = new config.musicinfo();
		song.name = "Song";
		config.musiclist.add(song);
		config.sp.get(0).isLocal = false;
		String nosupport = dev.getString(R.string.nosupportremote);

		dev.OnHomePlay(null);
		assertEquals(nosupport, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		ListView music = Robolectric.buildActivity(sp_musicActivity.class).setup().get().findViewById(R.id.listmusic);
		shadowOf(music).performItemClick(0);
		assertEquals(nosupport, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		ListView radio = Robolectric.buildActivity(sp_radioActivity.class).setup().get().findViewById(R.id.listradio);
		shadowOf(radio).performItemClick(0);
		assertEquals(nosupport, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(dev).getNextStartedActivity());
	}
}
