/*
 * Draws a view filled solid red, with the coloricon drawable's bitmap painted unscaled at its
 * top-left corner.
 */
package com.mh.remo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

public class TagView extends View {
	private Paint mPaint;
	private Bitmap mBackGround;
	int color = Color.WHITE;
	public TagView(Context context) {
		super(context);
		mPaint = new Paint();
		mBackGround = ((BitmapDrawable)getResources().getDrawable(R.drawable.coloricon)).getBitmap();
	}

	@Override
	public void onDraw(Canvas canvas){
		super.onDraw(canvas);
		// The white initial value of color is replaced on every draw, so the fill is always red.
		color = Color.rgb(255, 0, 0);
		canvas.drawColor(color);
		canvas.drawBitmap(mBackGround, 0,0, mPaint);
	}

}
