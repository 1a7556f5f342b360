/*
 * Draws a line chart entirely from static fields in config: grey horizontal bands, a baseline,
 * x-axis labels, a value label and dot for each non-zero point, and a thick line through every
 * point. The text size follows config.reslevel.
 */
package com.mh.remo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SensorView extends View {

    private Paint paint = new Paint();

    public SensorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);//设置抗锯齿
        paint.setColor(Color.rgb(6, 162, 81));
        if (config.reslevel == 2)
            paint.setTextSize(36);
        else if (config.reslevel == 1)
            paint.setTextSize(26);
        else
            paint.setTextSize(20);
        // sz is the integer band height; with start_y 100, end_y 500 and sect_y 4 it is 100, and
        // band i fills the lower half of its section, so i=0 covers 450 to 500.
        int sz = (config.end_y - config.start_y) / config.sect_y;
        for (int i = 0; i < config.sect_y; i++) {
            paint.setColor(Color.rgb(221, 221, 221));
            canvas.drawRect(0, config.end_y - sz / 2 - i * sz, config.max_x * config.chart_interval, config.end_y - i * sz, paint);
        }
        paint.setColor(Color.rgb(6, 162, 81));
        canvas.drawLine(config.start_x, config.end_y, config.max_x * config.chart_interval, config.end_y, paint);
        for (int i = 0; i < config.max_x; i++) {
            paint.setColor(Color.rgb(6, 162, 81));
            canvas.drawText(config.coord_x[i], config.start_x + config.chart_interval * i, config.end_y + 30, paint);
            Float data;
            data = config.lineData[i];
            // A value v is placed at end_y − (end_y−start_y)·(v−min_y)/(max_y−min_y); with the
            // numbers above and a range of 0..40, v=10 gives 500 − 400·0.25 = 400. Zero values get
            // no label or dot.
            if (data != 0) {
                String m_date = String.format("%.1f", data);
                paint.setColor(Color.rgb(6, 162, 81));
                canvas.drawText(m_date, config.start_x + config.chart_interval * i - 10, config.end_y - (config.end_y - config.start_y) * (config.lineData[i] - config.min_y) / (config.max_y - config.min_y) - 10, paint);
                canvas.drawCircle(config.start_x + config.chart_interval * i, config.end_y - (config.end_y - config.start_y) * (config.lineData[i] - config.min_y) / (config.max_y - config.min_y), 8, paint);
            }
        }
        // The 7-pixel line joins every neighbouring pair, zero values included, and is drawn over
        // the dots.
        paint.setStrokeWidth(7);
        for (int i = 0; i < config.max_x - 1; i++)
            canvas.drawLine(config.start_x + config.chart_interval * i, config.end_y - (config.end_y - config.start_y) * (config.lineData[i] - config.min_y) / (config.max_y - config.min_y), config.start_x + config.chart_interval * (i + 1), config.end_y - (config.end_y - config.start_y) * (config.lineData[i + 1] - config.min_y) / (config.max_y - config.min_y), paint);
    }
}
