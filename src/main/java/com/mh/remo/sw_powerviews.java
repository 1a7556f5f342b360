/*
 * Draws a power gauge: a dial bitmap, the scale's end labels, the current reading as four blue
 * digits, and a needle bitmap rotated by an angle. Sizes and text positions come from one of three
 * layouts chosen by config.reslevel (465, 314 or 209 pixel squares). Callers pass readings to
 * updatedata, which picks the scale, stores the rounded value and the angle, and asks for a
 * redraw. settype swaps the dial and needle source images, and onDraw rescales both from those
 * sources on every pass.
 */
package com.mh.remo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class sw_powerviews  extends View {
	/**
	 * Needle angle in degrees: 0 at the start of the scale and 250 at maxdata. Only updatedata
	 * sets it.
	 */
	private float degree= 0;
	/**
	 * Last reading rounded to a whole number, which onDraw shows digit by digit.
	 */
	private int watter= 0;
	/**
	 * Full-scale value drawn as the right-hand label: 100, 500 or a whole number of thousands.
	 */
	private	int	maxdata= 100;
	
	private  Matrix mMatrix = new Matrix();
	/**
	 * Edge length in pixels of the square the dial and needle are scaled to. It stays 0 in the
	 * layout editor.
	 */
	private int newLength = 0;
	
	private Bitmap mBackGround;
	private Bitmap mHand;
	
	String title = null;
	private Paint mPaint = new Paint();
	
	/**
	 * Field initializers run after the View super constructor, so getResources is usable here.
	 * These are the unscaled sources, and settype replaces them.
	 */
	private Bitmap bm1 = 
			   BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.meter_s1));
	private Bitmap bm2 = 
			   BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.tick_s1));
	
	@Override
	protected void onDetachedFromWindow() {
		// Frees the pixel memory of the two sources and the two scaled copies when the view leaves
		// its window, skipping any that are null or already recycled.
		if(bm1 != null && !bm1.isRecycled())
		{
			bm1.recycle();
		}
		if(bm2 != null && !bm2.isRecycled())
		{
			bm2.recycle();
		}
		if(mBackGround != null && !mBackGround.isRecycled())
		{
			mBackGround.recycle();
		}
		if(mHand != null && !mHand.isRecycled())
		{
			mHand.recycle();	
		}
		System.gc(); 
		super.onDetachedFromWindow();
	}

	public sw_powerviews(Context context, AttributeSet attrs) { 

		super(context, attrs);
		
		// isInEditMode is true in the layout editor, where config is not read and no scaled copies
		// are made.
		if (!isInEditMode()) 
		{
			if(config.reslevel == 2)
			{
				newLength = 465;
			}
			else if(config.reslevel == 1)
			{
				newLength = 314;
			}
			else
			{
				newLength = 209;
			}
		
			mBackGround = Bitmap.createScaledBitmap(bm1, newLength, newLength, false);
			mHand = Bitmap.createScaledBitmap(bm2, newLength, newLength, false);
		}

	}

	@Override 
	protected void onDraw(Canvas canvas) { 
		super.onDraw(canvas);
		
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.BLACK);
		// The dial is rescaled from bm1 on every draw, so a style picked by settype appears at the
		// next redraw.
		mBackGround = Bitmap.createScaledBitmap(bm1, newLength, newLength, false);
		canvas.drawBitmap(mBackGround, 0, 0, mPaint);

		// Scale labels are "0" on the left and maxdata on the right, for example "2000" after a
		// reading of 1234.6.
		title = String.format("%d", maxdata);
		mPaint.setColor(Color.BLACK);
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);
		if(config.reslevel == 2)
		{
			mPaint.setTextSize(38);
	        canvas.drawText("0", 100, 240+ 125, mPaint);
	        canvas.drawText(title, 320, 240 + 125, mPaint);
	        
	        mPaint.setTextSize(46);
	        mPaint.setColor(Color.BLUE);
	        
	        // Thousands, hundreds, tens and units digits are drawn at fixed x positions: 1235
	        // draws 1, 2, 3, 5, and 42 draws 0, 0, 4, 2.
	        canvas.drawText(Integer.toString((watter/1000)), 155, 240+150, mPaint);
	        canvas.drawText(Integer.toString((watter%1000)/100), 200, 240+ 150, mPaint);
			canvas.drawText(Integer.toString((watter%100)/10), 245, 240+ 150, mPaint);
			canvas.drawText(Integer.toString((watter%10)), 285, 240 +150, mPaint);	
		}
		else if(config.reslevel == 1)
		{
			mPaint.setTextSize(24);
	        canvas.drawText("0", 60, 245, mPaint);
	        canvas.drawText(title, 220, 245, mPaint);
	        
	        mPaint.setTextSize(32);
	        mPaint.setColor(Color.BLUE);
	        
	        canvas.drawText(Integer.toString((watter/1000)), 105, 262, mPaint);
	        canvas.drawText(Integer.toString((watter%1000)/100), 135, 262, mPaint);
			canvas.drawText(Integer.toString((watter%100)/10), 165, 262, mPaint);
			canvas.drawText(Integer.toString((watter%10)), 190, 262, mPaint);
		}
		else
		{
			mPaint.setTextSize(18);
	        canvas.drawText("0", 30, 165, mPaint);
	        canvas.drawText(title, 140, 165, mPaint);
	        
	        mPaint.setTextSize(24);
	        mPaint.setColor(Color.BLUE);
	        
	        canvas.drawText(Integer.toString((watter/1000)), 71, 175, mPaint);
	        canvas.drawText(Integer.toString((watter%1000)/100), 89, 175, mPaint);
			canvas.drawText(Integer.toString((watter%100)/10), 110, 175, mPaint);
			canvas.drawText(Integer.toString((watter%10)), 128, 175, mPaint);
		}
		
		mHand = Bitmap.createScaledBitmap(bm2, newLength, newLength, false);
		
		// Rotation pivots on the view's center. The needle is drawn at the origin, so it turns
		// about its own center when the view is newLength pixels square.
		mMatrix.setRotate(degree, getWidth() / 2, getHeight() / 2); 
		canvas.drawBitmap(mHand, mMatrix, null);

	} 
	/**
	 * Picks the full scale from the raw reading: below 100 gives 100, below 500 gives 500,
	 * anything else gives the next whole thousand above it. For example, 1234.6 gives (int)2.2346
	 * = 2, so 2000, and exactly 1000 gives 2000. The angle is computed in integer arithmetic
	 * before the float store: 1235*250/2000 = 154, not 154.375.
	 */
	public void updatedata(float watt)
	{	
		if(watt < 100) maxdata =100;
		else if(watt < 500) maxdata =500;
		else maxdata = (int)((watt/1000.0f)+1)*1000;
		
		watter = Math.round(watt);	
		degree = watter*250/maxdata;
		invalidate();
	}
	
	public void  settype(int style)
	{
		// Styles 0 to 5 select matching dial and needle images, and any other value keeps the
		// current ones. No redraw is requested here.
		switch(style)
		{
		case 0:
			bm1 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.meter_s1));
			bm2 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.tick_s1));
			break;
		case 1:
			bm1 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.meter_s2));
			bm2 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.tick_s2));
			break;
		case 2:
			bm1 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.meter_s3));
			bm2 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.tick_s3));
			break;
		case 3:
			bm1 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.meter_s4));
			bm2 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.tick_s4));
			break;
		case 4:
			bm1 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.meter_s5));
			bm2 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.tick_s5));
			break;
		case 5:
			bm1 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.meter_s6));
			bm2 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.tick_s6));
			break;
		}
	}
}
