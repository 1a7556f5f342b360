/*
 * Tests the first-run guide: a four-page flipper that shows the start button only on its last
 * page, swipes that move one page and stop at either end, and a start tap that stores the isFirst
 * flag, opens AppCtrlActivity and finishes. A second launch reads that flag and goes straight to
 * the app, so the two halves must run in this order against one preference store.
 */
package com.mh.remo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppRunner.class)
public class StartPageActivityTest {

	/**
	 * The down and up events are 50 ms apart and are passed straight to onFling with zero
	 * velocities, so only the two x positions matter: 300 to 100 moves left and is expected to go
	 * forward a page.
	 */
	private static void swipe(StartPageActivity activity, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 100, 0);
		activity.onFling(down, up, 0, 0);
	}

	@Test
	public void guideShowsFourPagesThenStartsTheAppAndIsSkippedNextTime() {
		ActivityController<StartPageActivity> ctl = Robolectric.buildActivity(StartPageActivity.class).setup();
		StartPageActivity activity = ctl.get();
		ViewFlipper flipper = activity.findViewById(R.id.ViewFlipper01);
		assertEquals(4, flipper.getChildCount());
		for (int i = 0; i < 3; i++)
			assertEquals(View.GONE, flipper.getChildAt(i).findViewById(R.id.startbtn).getVisibility());
		View start = flipper.getChildAt(3).findViewById(R.id.startbtn);
		assertEquals(View.VISIBLE, start.getVisibility());

		swipe(activity, 300, 100);
		assertEquals(1, flipper.getDisplayedChild());
		swipe(activity, 100, 300);
		swipe(activity, 100, 300); // no page before the first
		assertEquals(0, flipper.getDisplayedChild());
		// Starting from page 0, five forward swipes would reach page 5, but the flipper stays on
		// page 3.
		for (int i = 0; i < 5; i++)
			swipe(activity, 300, 100); // none after the last
		assertEquals(3, flipper.getDisplayedChild());

		start.performClick();
		assertEquals(1, RuntimeEnvironment.getApplication()
				.getSharedPreferences("parameter", Context.MODE_PRIVATE).getInt("isFirst", 0));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AppCtrlActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// Setup of this new activity finds isFirst at 1, so it starts AppCtrlActivity and finishes
		// without showing the guide.
		StartPageActivity again = Robolectric.buildActivity(StartPageActivity.class).setup().get();
		assertEquals(AppCtrlActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}
}
