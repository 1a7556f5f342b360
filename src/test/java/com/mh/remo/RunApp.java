/*
 * Runs the app by hand under Robolectric and is not an assertion test. The first run drives
 * StartPageActivity's guide, clicks its start button, then follow() builds each activity the
 * current one started, in turn. Once the main page is visible, it moves the main looper on so the
 * first sensor poll and the weather can arrive. It closes any dialog, prints the visible views and
 * device counts, and draws the decor view into a PNG. The static config fields filled by the app
 * are what it reads for devices and weather.
 */
package com.mh.remo;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.io.OutputStream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start command (see the README): the stand-ins and host settings, then the launcher under
 * Robolectric; the host starts each activity the app asks for. It goes through the first-run
 * guide as a person would, waits for device discovery, prints what the main screen shows and
 * writes it to target/main.png. The phone knows its location (for the weather). Not part of the
 * test run.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	/**
	 * The newest activity started. follow() replaces it and run() reads its views.
	 */
	private Activity current;

	/** Starts what the current activity asked for, as the system would. */
	private void follow() throws Exception {
		Intent next;
		// The loop reads the queue of the activity just built, so a chain of starts is followed to
		// its end.
		while ((next = shadowOf(current).getNextStartedActivity()) != null) {
			// An intent with no component targets no activity class of the app; it is printed and
			// skipped.
			if (next.getComponent() == null) {
				System.out.println("(outside the app) " + next);
				continue;
			}
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class);
			current = Robolectric.buildActivity(cls, next).setup().get();
			System.out.println("started " + cls.getSimpleName());
		}
	}

	@Test
	public void run() throws Exception {
		Harness.setUp();
		Harness.knowLocation();
		current = Robolectric.buildActivity(StartPageActivity.class).setup().get();
		System.out.println("started StartPageActivity");
		if (current instanceof StartPageActivity) {
			StartPageActivity guide = (StartPageActivity) current;
			ViewFlipper pages = guide.findViewById(R.id.ViewFlipper01);
			// Three flings from x 300 to x 100, each a leftward swipe, move the guide through its
			// pages.
			for (int i = 0; i < 3; i++) {
				long t = SystemClock.uptimeMillis();
				guide.onFling(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0),
						MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0), 0, 0);
			}
			System.out.println("guide page " + (pages.getDisplayedChild() + 1) + " of " + pages.getChildCount());
			// If the flings already finished the guide, the start button is not clicked; follow()
			// still picks up whatever it started.
			if (!guide.isFinishing())
				pages.getCurrentView().findViewById(R.id.startbtn).performClick();
		}
		follow();
		// Looked up once, after follow(), so it may be null if the last activity has no main page;
		// the wait then times out.
		View mainpage = current.findViewById(R.id.mainpage);
		Harness.waitFor(() -> mainpage != null && mainpage.getVisibility() == View.VISIBLE, 15000);
		// the first sensor poll is 10 s after discovery: move the clock on, let it come back
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
		TextView pressure = current.findViewById(R.id.sensorpre);
		// The pressure text is only awaited when a sensor hub was found; without one it stays
		// empty.
		if (!config.sr.isEmpty())
			Harness.waitFor(() -> pressure.getText().length() > 0, 5000);
		// "-" is the placeholder until the weather reply fills temp_min.
		Harness.waitFor(() -> !config.temp_min.equals("-"), 10000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
			// The negative button closes the dialog, and idling lets the dismissal run before the
			// screen is printed and drawn.
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("main screen (" + current.getClass().getSimpleName() + "):");
		print(current.getWindow().getDecorView(), "  ");
		System.out.println("devices: switches " + config.sw.size() + ", sensor hubs " + config.sr.size()
				+ ", speakers " + config.sp.size());
		System.out.println("weather (kept in config, not shown): " + config.location + ", " + config.temp + " ("
				+ config.temp_min + " to " + config.temp_max + "), icon " + config.weathericon);
		View root = current.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. NATIVE graphics mode makes draw()
		// produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/main.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote target/main.png");
	}

	/**
	 * Prints a flat list of what a person would see, all at one indent. An invisible view hides
	 * its whole subtree. A view with text prints its id name and the quoted text. A clickable leaf
	 * or a textless Button prints its id name, or its class name when it has no id. "(disabled)"
	 * marks views that would not respond.
	 */
	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Views with no id (getId() not positive) get an empty name instead of a resource lookup.
		String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(indent + name + " \"" + ((TextView) v).getText() + "\""
					+ (v.isEnabled() ? "" : " (disabled)"));
		else if (v.isClickable() && !(v instanceof ViewGroup) || v instanceof Button)
			System.out.println(indent + (name.isEmpty() ? v.getClass().getSimpleName() : name)
					+ (v.isEnabled() ? "" : " (disabled)"));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent);
	}
}
