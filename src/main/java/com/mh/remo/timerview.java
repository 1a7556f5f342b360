/*
 * Draws a 48-slot on/off schedule as two rows of 24 bars, green for set slots and grey for the
 * rest, under labels 0 to 11; UpdateTimer copies new slot values and triggers a redraw.
 */
package com.mh.remo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class timerview  extends View {
	private Paint paint=new Paint();
	private boolean[]slots=new boolean[48];
	public timerview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
    protected void onDraw(Canvas canvas) {
	    super.onDraw(canvas);
		paint.setAntiAlias(true);
		paint.setColor(0xFFFFFFFF);
		paint.setStrokeWidth(2f);
		paint.setTextSize(20f);
		for (int i=0;i<12;i++)
		{
			canvas.drawText(Integer.toString(i),50+i*(getWidth()-50)/12,20,paint);
		}
	    for (int i=0;i<24;i++)
	    {
	    	if (slots[i]==true)
	    	{
	    		paint.setColor(0xFF00FF00);
	    	}
	    	else
	    	{
	    		paint.setColor(0xFF888888);
	    	}
	    	// Bars start 50 px in and each ends 5 px short of the next; slot i is in the top row
	    	// and slot i+24 sits directly below it.
	    	canvas.drawRect(50+i*(getWidth()-50)/24, 25, 45+(i+1)*(getWidth()-50)/24, 55, paint);
	    	if (slots[i+24]==true)
	    	{
	    		paint.setColor(0xFF00FF00);
	    	}
	    	else
	    	{
	    		paint.setColor(0xFF888888);
	    	}
	    	canvas.drawRect(50+i*(getWidth()-50)/24, 60, 45+(i+1)*(getWidth()-50)/24, 90, paint);
	    }
	}
	
	public void UpdateTimer(boolean[]data)
	{
		// data must hold at least 48 entries.
		for (int i=0;i<48;i++)
		{
			slots[i]=data[i];
		}
		invalidate();
	}
}
