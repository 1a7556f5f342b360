/*
 * Draws a colour-picker scene for a list of light bulbs and lets the user drag bulbs across a
 * colour disc and turn a brightness knob around a ring. All drawing goes into the off-screen
 * resBitmap through drawLayout, and onDraw only copies that bitmap to the screen. On touch-down
 * inside the disc, the bulbs under the finger become the selection in config.curSceneBulb and a
 * snapshot of the view is taken. Dragging then moves those bulbs, samples their colour from the
 * snapshot and shows a popup Magnifier below the finger. Dragging the knob sets each selected
 * bulb's brightness from 0 to 200. Changes reach the devices through SetSceneLight, which is
 * throttled while dragging and always called on release.
 */
package com.mh.remo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import java.util.ArrayList;

public class sp_ZoomScene extends View {
	/**
	 * Milliseconds between touch-down in the disc and the magnifier popup appearing; ACTION_UP
	 * cancels the pending popup, so a tap released before this delay never shows it.
	 */
	private static final long DELAY_TIME = 100;
	private int STATE_NONE=0;
	private int STATE_BTN=1;
	private int STATE_COLOR=2;
	private int STATE_BR=3;
	/**
	 * Chosen on ACTION_DOWN and read by ACTION_MOVE to decide which drag to handle; ACTION_UP
	 * resets it to STATE_NONE.
	 */
	private int MOVE_STATE=STATE_NONE;
	
	private PopupWindow popup;
	private Bitmap point;
	/**
	 * Time of the last touch-down inside the disc that was not a double tap; a new touch-down less
	 * than 300 ms later counts as a double tap.
	 */
	private long clickTime=0;
	private Magnifier magnifier;
	private Rect srcRect;
	private Point dstPoint;
	
	private Bitmap magnifierBitmap = null;
	private Bitmap flagBitmap = null;
	private Bitmap resBitmap = null;
	private Bitmap layBitmap = null;
	private Bitmap bg = null;
	private Bitmap colorbg=null;
	
	/**
	 * Centre of the disc and of the brightness ring, half of lysize, which is also the side of the
	 * square colorbg drawn at 0,0.
	 */
	private int rotX = config.lysize/2;
	private int rotY = config.lysize/2;
	
	/**
	 * Top-left corner of the knob bitmap; drawLayout draws the knob here and ACTION_DOWN uses it
	 * as the knob's Br_Radius-square hit box.
	 */
	private int brX=0;
	private int brY=0;
	
	/**
	 * Throttle counter for device updates; starting at 6, the first update fires on the fourth
	 * move (6, 7, 8 fail the test and 9 passes), then every tenth move.
	 */
	private int moveTimes=6;
	private Canvas canvas;
	private Paint paint = new Paint();
	
	
    @Override
    protected void onDetachedFromWindow() {
        // Each bitmap is checked for null and earlier recycling, so detaching again does not
        // recycle it twice.
        if (magnifierBitmap != null && !magnifierBitmap.isRecycled()) {
        	magnifierBitmap.recycle();
        	magnifierBitmap = null;
        }
        if (flagBitmap != null && !flagBitmap.isRecycled()) {
        	flagBitmap.recycle();
        	flagBitmap = null;
        }
        if (resBitmap != null && !resBitmap.isRecycled()) {
        	resBitmap.recycle();
        	resBitmap = null;
        }
        if (bg != null && !bg.isRecycled()) {
        	bg.recycle();
        	bg = null;
        }
        if (colorbg != null && !colorbg.isRecycled()) {
        	colorbg.recycle();
        	colorbg = null;
        }
        if (point != null && !point.isRecycled()) {
        	point.recycle();
        	point = null;
        }
        System.gc();
        super.onDetachedFromWindow();
    }
	
	public sp_ZoomScene(Context context, AttributeSet attrs) {
		super(context, attrs);
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.colordisc);
		bg = Bitmap.createScaledBitmap(bmp, config.clr_width, config.clr_height, false);
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.colorbg);
		colorbg = Bitmap.createScaledBitmap(bmp, config.lysize, config.lysize, false);
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.point);
		point = Bitmap.createScaledBitmap(bmp, config.Br_Radius, config.Br_Radius, false);
		magnifierBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.magnifier);
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.coloricon);
		flagBitmap = Bitmap.createScaledBitmap(bmp, config.point_width, config.point_height, false);
		
        magnifier = new Magnifier(context);
        popup = new PopupWindow(magnifier, config.SIZE, config.SIZE);
        popup.setAnimationStyle(android.R.style.Animation_Toast);
        srcRect = new Rect(0, 0, config.RADIUS * 2, config.RADIUS * 2);
        dstPoint = new Point(0, 0);
        resBitmap = Bitmap.createBitmap(config.dm.widthPixels, config.lysize, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(resBitmap);
        // Seeds the selection with bulb 0 so that curSceneBulb.get(0) has an entry on the first
        // touch.
        config.curSceneBulb.add(0);
        drawLayout(null);
	}
	
	// 1 = inside the colour disc, 2 = outside it
	private int GetRange(int x,int y){

		// Straight-line distance from the disc centre, truncated; a touch 30 px right of and 40 px
		// below the centre gives 50.
		int sidelen =(int) Math.sqrt(Math.pow(Math.abs(x - rotX), 2) + Math.pow(Math.abs(y - rotY), 2)); 
		if (sidelen < config.Rot_Radius) return 1;
		return 2;
	}
	
	// Bulbs whose flag lies under the touch point, or the current selection if none does
	private ArrayList GetPoint(int x,int y){
		ArrayList alist = new ArrayList();
		alist.clear();
		for(int i=0;i<config.BulbArray.size();i++)
			{   config.light bulb = config.BulbArray.get(i);		
				// Hit box of 70 by 90 px around each bulb; bulbs stacked at one spot are all
				// selected together.
				if(x>bulb.x-35 && x<bulb.x+35 && y>bulb.y-45 && y<bulb.y+45) {
					System.out.printf("select %d\n", i);
					alist.add(i);
					}
			}
		// Returns the shared config.curSceneBulb list itself, not a copy, so a touch on empty disc
		// keeps the current selection.
		if (alist.size() == 0){
			alist = config.curSceneBulb;
		}
		return alist;
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		if (config.BulbArray.size() == 0){
			return false;
		}
		int action=event.getAction();
		int x = (int)event.getX();
		int y = (int)event.getY();
		int range = GetRange(x,y);
		if (action == MotionEvent.ACTION_DOWN) {
			  if (range == 1){
					MOVE_STATE=STATE_COLOR;
					// Double tap inside the disc fans out the stacked selection: the bulb at index
					// i moves i*35 px left and i*45 px up from the first, which matches the
					// half-extents of GetPoint's hit box.
					if (System.currentTimeMillis() - clickTime < 300){
						 config.light first = config.BulbArray.get(config.curSceneBulb.get(0));
						 int curx = first.x;
						 int cury = first.y;
						for(int i=1;i < config.curSceneBulb.size();i++){
							config.light bulb = config.BulbArray.get(config.curSceneBulb.get(i));
							bulb.x = curx - i * 35;
							bulb.y = cury - i * 45;
						}
						return false;
					}
					clickTime = System.currentTimeMillis();
					config.curSceneBulb = GetPoint(x,y);
					config.light bulb = config.BulbArray.get(config.curSceneBulb.get(0));
			  		SetAngle(bulb.br);	
			  		// Selected flags are left out before the snapshot, so colours sampled later
			  		// come from the disc, not from a flag icon.
			  		drawLayout(config.curSceneBulb);
			  		layBitmap = getViewBitmap(this);
					removeCallbacks(showZoom);
					postDelayed(showZoom, DELAY_TIME);
				}
			  else if (x > brX && x < brX+config.Br_Radius && y > brY && y < brY+config.Br_Radius){
				  MOVE_STATE = STATE_BR;
			  }
			}
		
		else if (action == MotionEvent.ACTION_MOVE) {
				if (MOVE_STATE == STATE_COLOR){
					if (range == 1){
						if (!popup.isShowing()) {
							showZoom.run();
						}
						// The magnifier source is the 2*RADIUS square centred on the finger, and
						// the popup sits RADIUS px left of and RADIUS px below it.
						srcRect.offsetTo(x - config.RADIUS, y - config.RADIUS);
				        dstPoint.set(x - config.RADIUS, config.RADIUS+y);
						// Bulb positions and colours are committed only on throttled moves; in
						// between, only the magnifier and the drawing follow the finger.
						if (moveTimes++ > 8) {
							moveTimes = 0;
							for (int i=0; i < config.curSceneBulb.size(); i++){
								config.light bulb = config.BulbArray.get(config.curSceneBulb.get(i));
								bulb.x = x;
								bulb.y = y;
								bulb.color = layBitmap.getPixel(x,y);
								
							}
							SetSceneLight();
						}	
						popup.update(getLeft()+dstPoint.x, getTop()+dstPoint.y, -1, -1);
						magnifier.invalidate();
						drawLayout(config.curSceneBulb);
					}
					else {
						return false;
					}
				}
				else if(MOVE_STATE == STATE_BR) {
					
					int sidelen = (int)Math.sqrt(Math.pow(Math.abs(x - rotX), 2) + Math.pow(Math.abs(y - rotY), 2)); 
					// Angle above or below horizontal, 0 to 90 degrees, from the vertical offset.
					// It is mapped to a 270-degree dial: 0 at the lower-left 45-degree point, 135
					// straight up and 270 at the lower right. Touches more than 45 degrees below
					// horizontal are rejected, which leaves the gap at the bottom.
					float deg = (float)((Math.asin((float)Math.abs(y-rotY)/sidelen))*180/Math.PI);
					int newy =(int) (config.Lay_Radius*Math.sin(deg*Math.PI/180));
					int newx =(int) (config.Lay_Radius*Math.cos(deg*Math.PI/180));
					if (x > rotX && y > rotY) {
						if (deg > 45) return false;
						brX = config.Lay_Radius+newx;
						brY = config.Lay_Radius+newy;
						deg = 225+deg;
					}
					else if (x > rotX && y <= rotY) {
						brX = config.Lay_Radius+newx;
						brY = config.Lay_Radius-newy;
						deg = 225-deg;
					}
					else if(x <= rotX && y>rotY){
						if (deg > 45) return false;
						brX = config.Lay_Radius-newx;
						brY = config.Lay_Radius+newy;
						deg = 45 - deg;
					}
					else {
						brX = config.Lay_Radius-newx;
						brY = config.Lay_Radius-newy;
						deg = 45+deg;	
					}
					drawLayout(null);
					for(int i=0;i<config.curSceneBulb.size();i++){
						config.light bulb = config.BulbArray.get(config.curSceneBulb.get(i));
						// Dial degrees scaled to brightness 0..200 in integer maths; straight up
						// gives 135*200/270 = 100.
						bulb.br = (int)deg*200/270;
					}	
					if (moveTimes++ > 8) {
						moveTimes = 0;
						SetSceneLight();
						}	
				}		
				
			}
			else if (action == MotionEvent.ACTION_UP) {
				if (MOVE_STATE == STATE_COLOR){
					// On release, any unselected bulb within 35 px on both axes of the first
					// selected bulb snaps onto it and joins the selection.
					config.light first = config.BulbArray.get(config.curSceneBulb.get(0));
					int curx = first.x;
					int cury = first.y;
					for (int i=0;i < config.BulbArray.size();i++){
						if (config.curSceneBulb.contains(i)) continue;
						config.light bulb = config.BulbArray.get(i);
						if (Math.abs(bulb.x - curx) < 35){
							if (Math.abs(bulb.y - cury) < 35){
								bulb.x = curx;
								bulb.y = cury;
								config.curSceneBulb.add(i);
							}
						}
					}
					removeCallbacks(showZoom);
					popup.dismiss();
						
					drawLayout(null);
				}
	
				
				// Runs for every release, even with no drag, so the devices always get the final
				// state.
				SetSceneLight();
				MOVE_STATE = STATE_NONE;

			}
		
	
		invalidate();
		return true;
	}
	
	public  void drawLayout(ArrayList curList)
	{
        // CLEAR wipes the bitmap to transparent, then layers go disc, background, knob, then
        // flags, so flags sit on top.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		canvas.drawBitmap(bg, config.clrX, config.clrY, null);// 显示背景
		canvas.drawBitmap(colorbg, 0,0, null); 
	    canvas.drawBitmap(point, brX, brY, null);
		// With a list, the flags of those bulbs are skipped; the callers pass the selection while
		// it is being dragged.
		if (curList == null){
			for(int i=0;i<config.BulbArray.size();i++){
				config.light bulb = config.BulbArray.get(i);
				canvas.drawBitmap(flagBitmap, bulb.x-config.ptX, bulb.y-config.ptY, null);
				}
		}
		else{
			for(int i=0;i<config.BulbArray.size();i++)
				if (!curList.contains(i)){
					 config.light bulb = config.BulbArray.get(i);
					 canvas.drawBitmap(flagBitmap, bulb.x-config.ptX, bulb.y-config.ptY, null);
				}
			}
	}
	
	/**
	 * Renders the view through its drawing cache, which draws resBitmap via onDraw, and returns a
	 * copy; the result is null if no cache could be built.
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
		
		if (color != 0) {
			v.destroyDrawingCache();
		}
		v.buildDrawingCache();
		Bitmap cacheBitmap = v.getDrawingCache();
		Bitmap bitmap=null;
		
		if (cacheBitmap != null){
			// The cache is copied before destroyDrawingCache, so the returned bitmap outlives the
			// cache.
			bitmap = Bitmap.createBitmap(cacheBitmap);	
			v.destroyDrawingCache();
			v.setWillNotCacheDrawing(willNotCache);
			v.setDrawingCacheBackgroundColor(color);
		}

		return bitmap;
	}
	
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(resBitmap, 0, 0, null);
	}
	
	
	Runnable showZoom = new Runnable() {
        @Override
        public void run() {
            popup.showAtLocation(sp_ZoomScene.this, Gravity.NO_GRAVITY, 
                    sp_ZoomScene.this.getLeft() + dstPoint.x, 
                    sp_ZoomScene.this.getTop() + dstPoint.y);
        }  
    };
	
    // Places the brightness knob on the ring for the given brightness (0..200)
    public void SetAngle(int progress){	
		int reg=1;
		// Inverse of the knob drag: progress 100 gives 27000/200 = 135 degrees, which falls in
		// region 3 with 90 degrees, putting the knob at (Lay_Radius, 0), straight up.
		float degree = progress*270/200;
			if (degree < 45){
				degree = 45 - degree ;
				reg = 1;
			}
			else if (degree < 135){
				degree -= 45; 
				reg = 2;
			}
			else if (degree < 225){
				degree =90 -( degree - 135) ;
				reg = 3;
			}
			else {
				degree -= 225;
				reg = 4;
			}
			int newy =(int) (config.Lay_Radius*Math.sin(degree*Math.PI/180));
			int newx =(int) (config.Lay_Radius*Math.cos(degree*Math.PI/180));
			if (reg==1){
				brX = config.Lay_Radius-newx;
				brY = config.Lay_Radius+newy;
			}
			else if (reg == 2){
				brX = config.Lay_Radius-newx;
				brY = config.Lay_Radius-newy;
			}
			else if (reg == 3){
				brX = config.Lay_Radius+newx;
				brY = config.Lay_Radius-newy;
			}
			else if(reg == 4){
				brX = config.Lay_Radius+newx;
				brY = config.Lay_Radius+newy;
			}
		drawLayout(null);
	}
	
    /**
     * Takes a fresh snapshot with every flag drawn and re-reads each bulb's colour at its own
     * position.
     */
    private void UpdateColor(){
    	layBitmap = getViewBitmap(this);
    	for(int i=0;i<config.BulbArray.size();i++){
			config.light bulb = config.BulbArray.get(i);
			bulb.color = layBitmap.getPixel(bulb.x, bulb.y);
		}
    }
    /**
     * A null path or an undecodable file falls back to the bundled disc; the result is scaled like
     * the constructor's copy before the scene and bulb colours are refreshed.
     */
    public void setbkground(String path){
    	if (path == null) {
    		bg = BitmapFactory.decodeResource(getResources(), R.drawable.colordisc);
    	}
    	else {
    		bg = BitmapFactory.decodeFile(path);
    		if (bg == null)
    			bg = BitmapFactory.decodeResource(getResources(), R.drawable.colordisc);
    	}
    	bg = Bitmap.createScaledBitmap(bg, config.clr_width, config.clr_height, false);
    	canvas.drawBitmap(resBitmap, 0, 0, null);
    	drawLayout(null);
    	UpdateColor();
    }
    private void SetSceneLight(){
		// Asks the device handler to apply the scene; the handler reads the bulb data from config.
		config.device_handler.sendEmptyMessage(config.lightcmd.CMD_SCENE_BR);
    }
    /**
     * Popup content: a circle showing the area around the finger from the latest snapshot, with
     * the magnifier frame and a flag icon on top.
     */
    class Magnifier extends View {
        private Paint mPaint = new Paint();
        private Rect rect;
        private Path clip;
        public Magnifier(Context context) {
            super(context);
            
            mPaint.setAntiAlias(true);
            mPaint.setColor(0xFF008000);
            mPaint.setStyle(Paint.Style.STROKE);
            
            rect = new Rect(0, 0, config.RADIUS * 2, config.RADIUS * 2);
            clip = new Path();
            // The clip circle is offset by 2 px from the top-left corner.
            clip.addCircle(config.RADIUS + 2, config.RADIUS + 2, config.RADIUS, Path.Direction.CW);
        }
        
        protected void onDraw(Canvas canvas) {
            canvas.save();
            canvas.clipPath(clip);
            // Copies srcRect from the snapshot into a 2*RADIUS square at the corner; layBitmap
            // must already be taken, which ACTION_DOWN does before posting showZoom.
            canvas.drawBitmap(layBitmap, srcRect, rect, mPaint);
            canvas.drawBitmap(magnifierBitmap, new Rect(0, 0, magnifierBitmap.getWidth(), magnifierBitmap.getHeight()), new Rect(0, 0, config.SIZE, config.SIZE), mPaint);
            canvas.drawBitmap(flagBitmap, new Rect(0, 0, flagBitmap.getWidth(), flagBitmap.getHeight()), new Rect(config.ploc, 15, config.flagwidth+config.ploc, config.flagwidth+15), mPaint);
        }
    }
}
