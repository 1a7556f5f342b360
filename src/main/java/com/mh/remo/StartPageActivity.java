/*
 * Shows a four-page swipeable intro and then hands over to AppCtrlActivity. Pressing the start
 * button on the last page stores isFirst as 1 in the "parameter" preferences, and onCreate
 * forwards at once whenever it finds that flag. Touches go to a GestureDetector whose onFling
 * turns the ViewFlipper and keeps page in step with it.
 */
package com.mh.remo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ViewFlipper;

public class StartPageActivity extends Activity implements OnGestureListener {
	private ViewFlipper flipper;
	GestureDetector detector;
	/**
	 * The minimum horizontal travel, in pixels, for a fling to turn a page.
	 */
	final int FLIP_DISTANCE = 50;
	/**
	 * Index of the page shown, from 0 to 3; it mirrors the flipper so that flings stop at either
	 * end.
	 */
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.startpage);
		// Kept in config so the start button's handler can write to the same preferences.
		config.sharedPreferences = this.getSharedPreferences("parameter",Context.MODE_PRIVATE);  
		if(config.sharedPreferences.getInt("isFirst", 0)==1){
			Intent intent = new Intent();
			intent.setClass(StartPageActivity.this, AppCtrlActivity.class);
			StartPageActivity.this.startActivity(intent);
			// finish does not return from onCreate, so the pages are still built below before the
			// activity closes.
			this.finish();
		}
		detector = new GestureDetector(this);
		
		flipper = (ViewFlipper)this.findViewById(R.id.ViewFlipper01);

		flipper.addView(addImageView(R.drawable.step1));
		flipper.addView(addImageView(R.drawable.step2));
		flipper.addView(addImageView(R.drawable.step3));
		flipper.addView(addImageView(R.drawable.step4));
	}

	private View addImageView(int resID) {
		View page = getLayoutInflater().inflate(R.layout.page, null);
		Button startBtn = (Button) page.findViewById(R.id.startbtn);
		// Only the step4 page shows the start button; commit writes the flag before the next
		// activity starts.
		if (resID == R.drawable.step4) {
			startBtn.setVisibility(View.VISIBLE);
			startBtn.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					SharedPreferences.Editor editor = config.sharedPreferences.edit();
					editor.putInt("isFirst", 1);
					editor.commit();
					Intent intent = new Intent();
					intent.setClass(StartPageActivity.this,AppCtrlActivity.class);
					StartPageActivity.this.startActivity(intent);
					StartPageActivity.this.finish();
				}
			});
		}
		page.setBackgroundResource(resID);
		return page;
	}

	/**
	 * Every touch on the activity is passed to the detector, which calls onFling.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean flag = false;
		// A move from right to left of more than 50 pixels goes forward, so x 300 to 200 turns the
		// page; vertical travel and velocity are ignored, and at an end page nothing moves and
		// false is returned.
		if (e1.getX() - e2.getX() > FLIP_DISTANCE) {
			if (page != 3) {
				page++;
				flipper.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.left_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.left_out));
				flipper.showNext();
				flag = true;
			}
		} else if (e2.getX() - e1.getX() > FLIP_DISTANCE) {
			if (page != 0) {
				page--;
				flipper.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.right_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.right_out));
				flipper.showPrevious();
				flag = true;
			}
		}
		return flag;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
