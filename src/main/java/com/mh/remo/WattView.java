/*
 * Draws a bar chart from config: five grey background bands, then an x-axis line at end_y. For
 * each of max_x columns it draws the coord_x label below the axis and, when the value is nonzero,
 * the value above the bar. Last come the bars, each as tall as lineData[i]/max_y of the span from
 * start_y to end_y.
 */
package com.mh.remo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class WattView extends  View {
	private Paint paint ;
	public WattView(Context context,AttributeSet attrs) {
		super(context, attrs);
		paint=new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setAntiAlias(true);
		paint.setColor(Color.rgb(6, 162, 81));
		if(config.reslevel == 2)
			paint.setTextSize(36);
		else if(config.reslevel == 1)
			paint.setTextSize(26);
		else
			paint.setTextSize(20);

		// sz is one fifth of the plot height, and each band fills the lower half of a fifth; for
		// example, end_y 500 and start_y 0 give bands at 450–500, 350–400 and so on.
		int sz = (config.end_y - config.start_y)/5 ;
		// draw background
		for(int i = 0 ; i < 5 ; i++){
			paint.setColor(Color.rgb(221, 221, 221));
			canvas.drawRect(0,config.end_y - sz/2 - i*sz,config.max_x*(config.chart_interval+ config.chart_width), config.end_y - i*sz, paint);
		}
		paint.setColor(Color.rgb(6, 162, 81));
		canvas.drawLine(config.start_x, config.end_y, config.max_x*(config.chart_interval+ config.chart_width),  config.end_y, paint);

		// coord_x and lineData must hold at least max_x entries.
		for(int i=0 ; i<config.max_x ; i++){
			paint.setColor(Color.rgb(6, 162, 81));
			canvas.drawText(config.coord_x[i], config.start_x + (config.chart_width + config.chart_interval)*i, config.end_y + 30, paint);
			Float value = config.lineData[i];

			// Zero values get no label, and their bars have no height.
			if(value.floatValue() != 0){
				String label;
				// Values above 9 print truncated to integers.
				if(value > 9){
					label = String.format("%d", value.intValue());
				}else{
					label = String.format("%.3f", value);
				}
				paint.setColor(Color.BLUE);
				// The label sits 10 pixels above the bar top.
				canvas.drawText(label, config.start_x + (config.chart_width + config.chart_interval)*i, config.end_y - (config.end_y - config.start_y)*config.lineData[i]/config.max_y - 10, paint);
			}
		}
		paint.setColor(Color.rgb(6, 162, 81));
		for(int i=0 ; i<config.max_x ; i++){
			canvas.drawRect(config.start_x + (config.chart_width + config.chart_interval)*i, config.end_y - (config.end_y - config.start_y)*config.lineData[i]/config.max_y, config.start_x + (config.chart_width + config.chart_interval)*i + config.chart_width, config.end_y, paint);
		}
	}

}
