/*
 * Draws y-axis labels: sect_y + 1 values stepping evenly from max_y at start_y down to min_y at
 * end_y, with text size chosen by config.reslevel.
 */
package com.mh.remo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class WattCoordinate extends  View {
	private Paint paint;
	public WattCoordinate(Context context,AttributeSet attrs) {
		super(context, attrs);
		paint=new Paint();
	}
	@Override  
    protected void onDraw(Canvas canvas) {  
        super.onDraw(canvas);  
        paint.setColor(Color.rgb(6, 162, 81));    
		if(config.reslevel == 2)
			paint.setTextSize(36);
		else if(config.reslevel == 1)
			paint.setTextSize(24);
		else
			paint.setTextSize(16);
        for(int i=0 ; i<config.sect_y + 1 ; i++){
        	String title;
        	// For example, with min_y 0, max_y 100 and sect_y 4, i = 1 gives 75 and i = 4 gives 0.
        	Float flt = (((config.max_y - config.min_y)*(config.sect_y - i))/config.sect_y)+config.min_y;
			// Values of 10 or more print truncated to integers; smaller ones print with three
			// decimals.
			if(flt >= 10){
				title = String.format("%d", flt.intValue());
			}else{
				title = String.format("%.3f", flt);
			}
        	canvas.drawText(title, 5,  config.start_y + (config.end_y - config.start_y)*i/config.sect_y - 5, paint);
        }
	}

}
