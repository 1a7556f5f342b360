/*
 * A custom view that paints a color disc, a center on/off button and a brightness marker into an
 * offscreen bitmap, which onDraw copies to the screen. Each touch is sorted by its distance from
 * the center. A press on the button toggles the light when released. A press in the ring picks the
 * color by reading a pixel of a snapshot of the view. A press on the marker drags it along a
 * 270-degree arc to set brightness from 0 to 200. Results go into config.light and out through
 * SetLight, throttled during drags, and SetAngle places the marker from a given brightness.
 */
package com.mh.remo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

@SuppressLint("ResourceAsColor")
public class sp_ZoomView extends View
{
	private static final long DELAY_TIME = 100;
	/**
	 * Gesture states held in MOVE_STATE: set on ACTION_DOWN from where the finger landed, read by
	 * the later MOVE and UP events, and reset to STATE_NONE on UP.
	 */
	private int STATE_NONE = 0;
	private int STATE_BTN=1;
	private int STATE_COLOR=2;
	private int STATE_BR=3;
	private int MOVE_STATE=0;
	private boolean isTurnOn=true;
	private Bitmap magnifierBitmap = null;
	private Bitmap resBitmap = null;
	private Bitmap layBitmap = null;
	private Bitmap bg = null;
	private Bitmap colorbtn1 = null;
	private Bitmap colorbtn2 = null;
	private Bitmap point = null;
	private int rotX = config.lysize/2;
	private int rotY = config.lysize/2;
	private int brX=0;
	private int brY=0;
	private int btnX=0;
	private int btnY=0;
	private int moveTimes=8;
	private Paint paint = new Paint();
	private Canvas canvas;

    private Rect srcRect;
    private Point dstPoint;

    /**
     * Each bitmap is recycled only while still live and then nulled, so a second call finds
     * nothing to free.
     */
    private void free_bitmap()
    {
        if(bg!=null && !bg.isRecycled()){
            bg.recycle();
            bg = null;
        };

        if(colorbtn1!=null && !colorbtn1.isRecycled()){
            colorbtn1.recycle();
            colorbtn1 = null;
        };

        if(colorbtn2!=null && !colorbtn2.isRecycled()){
            colorbtn2.recycle();
            colorbtn2 = null;
        };
        
        if(point!=null && !point.isRecycled()){
            point.recycle();
            point = null;
        };

        if(magnifierBitmap!=null && !magnifierBitmap.isRecycled()){
            magnifierBitmap.recycle();
            magnifierBitmap = null;
        };

        if(resBitmap!=null && !resBitmap.isRecycled()){
            resBitmap.recycle();
            resBitmap = null;
        };


        System.gc();
    }

    @Override
    protected void onDetachedFromWindow() {
        // After this, bg, point and the button bitmaps are gone, so drawLayout must not run on
        // this instance again.
        free_bitmap();

    	super.onDetachedFromWindow();
    }
    
    @Override
    public void destroyDrawingCache() {
    	super.destroyDrawingCache();
    }
    
	public sp_ZoomView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		btnX=config.lysize/2 - config.Btn_Radius;
		btnY=config.lysize/2 - config.Btn_Radius;		
					
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.colordisc);
		bg = Bitmap.createScaledBitmap(bmp, config.clr_width, config.clr_height, false); 

		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.switchbtn1);
		colorbtn1 = Bitmap.createScaledBitmap(bmp, config.Btn_Radius*2, config.Btn_Radius*2, false);

		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.switchbtn2);
		colorbtn2 = Bitmap.createScaledBitmap(bmp, config.Btn_Radius*2, config.Btn_Radius*2, false);

		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.point);
		point = Bitmap.createScaledBitmap(bmp, config.Br_Radius, config.Br_Radius, false);

		magnifierBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.magnifier);
		
		/* 初始化灯 */
		if(config.light.br==0)
			isTurnOn=false;
		else
			isTurnOn=true;

		srcRect = new Rect(0, 0, config.RADIUS * 2, config.RADIUS * 2);
		dstPoint = new Point(0, 0);
		
        resBitmap = Bitmap.createBitmap(config.lysize, config.lysize, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(resBitmap);
 
		drawLayout();
	}

	/**
	 * Sorts a touch by its distance from the center, truncated to int: 0 at or inside Btn_Radius,
	 * 1 strictly between Btn_Radius and Rot_Radius, 2 beyond. For example, a touch 30 right and 40
	 * below the center is 50 away.
	 */
	private int GetRange(int x,int y)
	{
		int sidelen=(int)Math.sqrt(Math.pow(Math.abs(x - rotX),2)+Math.pow(Math.abs(y - rotY),2));
		if(sidelen<=config.Btn_Radius)
			return 0;
		else if(sidelen>config.Btn_Radius && sidelen<config.Rot_Radius)
			return 1;
		else
			return 2;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{		
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();
			
		int range=GetRange(x,y);
		if (action == MotionEvent.ACTION_DOWN) 
		{
			if(range==0)
			{ // button
				MOVE_STATE=STATE_BTN;
				paint.setColor(config.light.color);
				canvas.drawCircle(config.lysize/2, config.lysize/2, config.Btn_Radius-20, paint);
				canvas.drawBitmap(colorbtn2, btnX, btnY, null);
			}
			else if(range==1)
			{ // color 
				MOVE_STATE=STATE_COLOR;
				// Redraws the dial, then snapshots the view so the color under the finger can be
				// read; the snapshot stays in layBitmap for the move events of this drag.
				drawLayout();
				layBitmap = getViewBitmap(this);
                config.light.color = layBitmap.getPixel(x, y);

                SetLight();
			}
			else if(x>brX && x<brX+config.Br_Radius && y>brY && y<brY+config.Br_Radius)
			{ // rotate
				MOVE_STATE=STATE_BR;
				SetLight();
			}
		}
		else if(action==MotionEvent.ACTION_MOVE)
		{
			if(MOVE_STATE==STATE_COLOR)
			{
				// Leaving the ring drops the event but keeps the color drag active, so it resumes
				// when the finger comes back.
				if(range!=1)
					return false;
	
				config.light.x = x;
				config.light.y = y;
				srcRect.offsetTo(x - config.RADIUS, y - config.RADIUS);
				dstPoint.set(x - config.RADIUS, config.RADIUS + y);

                // Starting from 8, the first test passes at once; after each reset, values 0 to 5
                // fail and 6 passes, so the color is sent on every seventh move event.
                if(moveTimes++ >5){ // 为了不过于频繁的更新数据，这里做了一个延时
                    moveTimes=0;
                    config.light.color = layBitmap.getPixel(x, y);
                    SetLight();
                }

				drawLayout();
			}
			else if(MOVE_STATE==STATE_BR)
			{ // rotate
				float angle;
				int newx,newy;
				// The angle is the finger's angle from the horizontal through the center, 0 to 90
				// degrees. The marker goes Lay_Radius from (Lay_Radius, Lay_Radius) at that angle,
				// in the finger's quadrant.
				int sidelen=(int)(Math.sqrt(Math.pow(Math.abs(x - rotX),2)+Math.pow(Math.abs(y - rotY),2)));
				angle=(float)(Math.asin((float)Math.abs(y - rotY) / sidelen)*180/Math.PI);
				newy=(int) (config.Lay_Radius*Math.sin(angle*Math.PI/180));
				newx=(int) (config.Lay_Radius*Math.cos(angle*Math.PI/180));
				
				// The quadrants map onto one dial: lower-left 0-45, upper-left 45-135, upper-right
				// 135-225, lower-right 225-270. The lower halves reject angles over 45, which
				// leaves a gap at the bottom, and a touch at x == rotX counts as left.
				if(x>rotX)
				{
					if(y>rotY)
					{
						if(angle>45)
							return false;
						
						brX=config.Lay_Radius+newx;
						brY=config.Lay_Radius+newy;
						angle+=225;
					}
					else 
					{
						brX=config.Lay_Radius+newx;
						brY=config.Lay_Radius-newy;
						angle=225-angle;
					}		
				}
				else
				{
					if(y>rotY)
					{
						if(angle>45)
							return false;
						
						brX=config.Lay_Radius-newx;
						brY=config.Lay_Radius+newy;
						angle=45-angle;
					}
					else
					{
						brX=config.Lay_Radius-newx;
						brY=config.Lay_Radius-newy;
						angle+=45;
					}		
				}
				drawLayout();
				
				// The cast applies to angle before the integer division, so 135 degrees gives
				// 135*200/270 = 100, and 270 degrees gives 200.
				config.light.br=((int)angle*200/270);

				if(moveTimes++ >10)
				{
					moveTimes=0;					
					SetLight();
				}
			}	
		}
		else if (action == MotionEvent.ACTION_UP) 
		{
			if(MOVE_STATE==STATE_BTN)
			{ // 开关
				isTurnOn=!isTurnOn;
				if(isTurnOn)
					paint.setColor(config.light.color);
				else
					paint.setColor(0xff222222);
				
				canvas.drawCircle(config.lysize/2, config.lysize/2, config.Btn_Radius-20, paint);
				canvas.drawBitmap(colorbtn1, btnX, btnY, null);

				SetAngle(isTurnOn ? 200 : 0);
				config.light.br = isTurnOn ? 200 : 0;
			}
			else if(MOVE_STATE==STATE_COLOR) // color
				drawLayout(); // 选中了新颜色后，绘制新颜色
            // Runs on every release, whatever gesture ran, so the last value of a throttled drag
            // is sent.
            SetLight();
			MOVE_STATE=STATE_NONE;
		}

		invalidate();
		return true;
	}

	public void drawLayout()
	{
		// CLEAR wipes resBitmap to transparent; the paint then stays in SRC mode, which the circle
		// draws in onTouchEvent also use.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));  
		canvas.drawPaint(paint);
			
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC)); 	
		// The marker is drawn first, so the disc covers it where they overlap; the center circle
		// and button go on top.
		canvas.drawBitmap(point, brX, brY,null);
		canvas.drawBitmap(bg, config.clrX, config.clrY, null);
		if(isTurnOn)
			paint.setColor(config.light.color);
		else
			paint.setColor(0xff222222);
		canvas.drawCircle(config.lysize/2, config.lysize/2, config.Btn_Radius-20, paint);
		canvas.drawBitmap(colorbtn1, btnX, btnY, null);
	}
	
	/**
	 * Renders the view through its drawing cache and copies the result, so the returned bitmap
	 * outlives destroyDrawingCache, or returns null if no cache was built. The caching flag and
	 * the cache background color are restored afterwards.
	 */
	private Bitmap getViewBitmap(View v) {
		 v.clearFocus();
		 v.setPressed(false);
		 boolean willNotCache = v.willNotCacheDrawing();
		 v.setWillNotCacheDrawing(false);
		 // Reset the drawing cache background color to fully transparent
		 // for the duration of this operation
		 int color = v.getDrawingCacheBackgroundColor();
		 v.setDrawingCacheBackgroundColor(0);
		 if (color != 0)
			 v.destroyDrawingCache();
		 v.buildDrawingCache();
		 Bitmap cacheBitmap = v.getDrawingCache();
		 if (cacheBitmap == null)
			 return null;
		 Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
		 // Restore the view
		 v.destroyDrawingCache();
		 v.setWillNotCacheDrawing(willNotCache);
		 v.setDrawingCacheBackgroundColor(color);
		 return bitmap;
	}

	protected void onDraw(Canvas canvas)
	{
		canvas.drawBitmap(resBitmap, 0, 0, null);
	}

	/**
	 * Does the reverse of the brightness drag, mapping a brightness of 0-200 to 0-270 degrees
	 * using integer math. For example, 100 gives 27000/200 = 135, region 3 with angle 90, so the
	 * marker lands at (Lay_Radius, 0), the top.
	 */
	public void SetAngle(int progress)
	{
		float angle;
		int reg,newx,newy;
		
		angle=270*(progress)/200;
		// Each region turns the dial angle into an angle from the horizontal: 1 lower-left, 2
		// upper-left, 3 upper-right, 4 lower-right, with screen y pointing down.
		if(angle<45)
		{//1//
			angle=45-angle;
			reg=1;
		}
		else if(angle<135)	
		{//2//
			angle=angle-45;
			reg=2;
		}
		else if(angle<225)
		{//3//
			angle=90-(angle-135);
			reg=3;
		}
		else
		{//4//
			angle=angle-225;
			reg=4;
		}
		newy=(int) (config.Lay_Radius*Math.sin(angle*Math.PI/180));
		newx=(int) (config.Lay_Radius*Math.cos(angle*Math.PI/180));
		if(reg==1)
		{
			brX=config.Lay_Radius-newx;
			brY=config.Lay_Radius+newy;
		}
		else if(reg==2)
		{
			brX=config.Lay_Radius-newx;
			brY=config.Lay_Radius-newy;
		}
		else if(reg==3)
		{
			brX=config.Lay_Radius+newx;
			brY=config.Lay_Radius-newy;
		}
		else if(reg==4)
		{
			brX=config.Lay_Radius+newx;
			brY=config.Lay_Radius+newy;
		}
		drawLayout();
	}

	private void SetLight()
	{
		// Message 104 has the device screen send the current light settings, as OnWhite does.
		config.device_handler.sendEmptyMessage(config.lightcmd.CMD_LIGHT);
	}
}
