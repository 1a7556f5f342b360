/*
 * Custom view that draws a round power meter. It draws a scaled background bitmap, ten scale
 * labels at fixed pixel positions chosen by config.reslevel, and a needle bitmap rotated around
 * the bitmap centre. updatedata picks the full-scale value and the needle angle and then requests
 * a redraw. setback swaps in another pair of artwork from the two parallel resource tables, scaled
 * to the square side newLength that the constructor chose once.
 */
package com.mh.remo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class sw_powerviewb extends View {

	private float degree = 0;
	private float watter = 0;
	private int maxdata = 100;
	private Matrix mMatrix = new Matrix();
	private String title = null ;
	private int newLength = 0;
	
	/**
	 * drawMeter and drawTick are parallel tables with seven entries each, so setback accepts index
	 * 0 to 6.
	 */
	private int[] drawMeter = { R.drawable.meter_b, R.drawable.meter_b1,R.drawable.meter_b2,R.drawable.meter_b3,R.drawable.meter_b4,
			R.drawable.meter_b5,R.drawable.meter_b6};
	private int[] drawTick ={ R.drawable.tick_b, R.drawable.tick_b1,R.drawable.tick_b2,R.drawable.tick_b3,R.drawable.tick_b4,
			R.drawable.tick_b5,R.drawable.tick_b6};
	private	Paint mPaint = new Paint();
	/**
	 * bm1 and bm2 start as the first artwork pair and are the unscaled sources that the
	 * constructor and setback scale into mBackGround and mHand.
	 */
	private Bitmap bm1 =BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.meter_b));
	private	Bitmap bm2 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.tick_b));
	
	private Bitmap mBackGround;
	private Bitmap mHand;

	@Override
	public void destroyDrawingCache() {
		if (bm1!= null && !bm1.isRecycled()) {
			bm1.recycle();
			}
		if (bm2!= null && !bm2.isRecycled()) {
			bm2.recycle();
			}
		
		if (mBackGround!= null && !mBackGround.isRecycled()) {
			mBackGround.recycle();
			}
		if (mHand!= null && !mHand.isRecycled()) {
			mHand.recycle();
			}
		
		System.gc();
		super.destroyDrawingCache();
	}
	public sw_powerviewb(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Side length in pixels for reslevel 2, 1 and any other value; onDraw's text sizes of 42,
		// 26 and 22 and its label positions follow the same three levels.
		if(config.reslevel == 2)
			newLength = 975;
		else if(config.reslevel == 1)
			newLength = 650;
		else
			newLength = 433;
	    mBackGround = Bitmap.createScaledBitmap(bm1, newLength, newLength,
					false);
	    mHand = Bitmap.createScaledBitmap(bm2, newLength, newLength,
					false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int lev = 0;
		super.onDraw(canvas);
		mPaint.setAntiAlias(true);
		// Draw bitmap background
		canvas.drawBitmap(mBackGround, 0, 0, mPaint);
		mPaint.setColor(Color.BLACK);
		title=String.format("%d", maxdata);
		// lev moves the upper labels 15 px left once full scale exceeds 1000, but only the
		// reslevel 1 layout applies it.
		if(maxdata > 1000)
		{
			lev = 15;
		}
		
		if(config.reslevel == 2)
		{
			mPaint.setTextSize(42.0f);
			canvas.drawText("0",230, 720, mPaint );							
			canvas.drawText(title,650, 720, mPaint );
			// Labels are tenths of full scale with integer division, for example maxdata 500 gives
			// 50, 100, 150 and so on up to 450.
			canvas.drawText(Integer.toString(maxdata/10),220, 545, mPaint );	
			canvas.drawText(Integer.toString(maxdata*2/10),230, 435, mPaint );
			canvas.drawText(Integer.toString(maxdata*3/10),280, 340, mPaint );
			canvas.drawText(Integer.toString(maxdata*4/10),360, 270, mPaint );
			canvas.drawText(Integer.toString(maxdata*5/10),455, 250, mPaint );
			canvas.drawText(Integer.toString(maxdata*6/10),575, 270, mPaint );
			canvas.drawText(Integer.toString(maxdata*7/10),640, 340, mPaint );
			canvas.drawText(Integer.toString(maxdata*8/10),680, 435, mPaint );
			canvas.drawText(Integer.toString(maxdata*9/10),680, 545, mPaint );		
		}
		else if(config.reslevel == 1)
		{
			mPaint.setTextSize(26.0f);
			canvas.drawText("0",140, 480, mPaint );							
			canvas.drawText(title,440, 480, mPaint );
			canvas.drawText(Integer.toString(maxdata/10),140, 365, mPaint );	
			canvas.drawText(Integer.toString(maxdata*2/10),145, 290, mPaint );
			canvas.drawText(Integer.toString(maxdata*3/10),180 - lev, 225, mPaint );
			canvas.drawText(Integer.toString(maxdata*4/10),235 - lev, 180, mPaint );
			canvas.drawText(Integer.toString(maxdata*5/10),310 - lev, 160, mPaint );
			canvas.drawText(Integer.toString(maxdata*6/10),380 - lev, 180, mPaint );
			canvas.drawText(Integer.toString(maxdata*7/10),440 - lev, 225, mPaint );
			canvas.drawText(Integer.toString(maxdata*8/10),460 - lev, 285, mPaint );
			canvas.drawText(Integer.toString(maxdata*9/10),460 - lev, 365, mPaint );
		}
		else
		{
			mPaint.setTextSize(22.0f);
			canvas.drawText("0",95, 325, mPaint );							
			canvas.drawText(title,300, 325, mPaint );
			canvas.drawText(Integer.toString(maxdata/10),87, 245, mPaint );	
			canvas.drawText(Integer.toString(maxdata*2/10),90, 190, mPaint );
			canvas.drawText(Integer.toString(maxdata*3/10),115, 145, mPaint );
			canvas.drawText(Integer.toString(maxdata*4/10),152, 115, mPaint );
			canvas.drawText(Integer.toString(maxdata*5/10),205, 105, mPaint );
			canvas.drawText(Integer.toString(maxdata*6/10),255, 115, mPaint );
			canvas.drawText(Integer.toString(maxdata*7/10),290, 145, mPaint );
			canvas.drawText(Integer.toString(maxdata*8/10),305, 190, mPaint );
			canvas.drawText(Integer.toString(maxdata*9/10),310, 245, mPaint );	
		}

		// Rotates around the centre of the square bitmaps, for example 433 / 2 = 216 px.
		mMatrix.setRotate(degree, newLength / 2, newLength / 2);
		canvas.drawBitmap(mHand, mMatrix, mPaint);
	}

	public void updatedata(float watt)
	{
		// Full scale is 100 below 100 W and 500 below 500 W. At 500 W or more it is the next
		// multiple of 1000 strictly above the value, for example 1234 gives (int)(2.234) * 1000 =
		// 2000 and exactly 1000 also gives 2000.
		if(watt < 100)
		{
			maxdata = 100;
		} else if(watt < 500)
		{
			maxdata = 500;
		}
		else
		{
			maxdata = (int)(watt/1000 + 1) * 1000;
		}
		watter = watt;

		// Full scale maps to 250 degrees, for example 50 W on the 100 scale gives 125 degrees.
		degree = 250 * watter / maxdata;
		invalidate();
	}
	



	public void setback(int index)
    {
    	// All four current bitmaps are released before the new pair is decoded and scaled to the
    	// same newLength.
    	bm1.recycle();
    	bm2.recycle();	
    	
    	mBackGround.recycle();
    	mHand.recycle();
    	
    	try (InputStream meter = getResources().openRawResource(drawMeter[index]);
    			InputStream tick = getResources().openRawResource(drawTick[index])) {
    		bm1 =BitmapFactory.decodeStream(meter);
    		bm2 = BitmapFactory.decodeStream(tick);
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	    	
	    mBackGround = Bitmap.createScaledBitmap(bm1, newLength, newLength,
				false);
	    mHand = Bitmap.createScaledBitmap(bm2, newLength, newLength,
				false);
    }
}
