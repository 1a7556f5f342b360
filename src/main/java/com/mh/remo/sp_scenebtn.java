/*
 * Draws a scene button: an image (colordisc unless setsrcid or setsrc chooses another) inset by
 * one pixel, a frame bitmap on top, and a centred caption, all sized from config.laySceneX and
 * laySceneY. Touches become messages to config.device_handler: a horizontal drag over 120 px sends
 * a fling, a short tap sends a scene command with the tag id, and a hold of 800 ms sends an edit
 * command. The frame switches to a pressed bitmap while the button is touched.
 */
package com.mh.remo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class sp_scenebtn extends View {
	
	private String	 textname;
	private Paint	 mPaint=new Paint();
	private Rect	 rect=new Rect();
	private Handler  mHandler=new Handler();
	/**
	 * Set from the tag and sent as a byte, so only its low 8 bits reach the receiver; for example,
	 * 300 arrives as 44.
	 */
	private int        id=0;
	private Bitmap   bg;
	private Bitmap   bitmap;
	/**
	 * Position and time of the last ACTION_DOWN, which ACTION_UP compares against.
	 */
	private int      cx1=0,cy1=0;
	private long     ctime=0;

	 @Override  
    protected void onDetachedFromWindow() 
	 {  
         // Both bitmaps are recycled here, so the view must not be drawn again after it is
         // detached.
         if(!bg.isRecycled())
             bg.recycle();
         if(!bitmap.isRecycled())
            bitmap.recycle();
         super.onDetachedFromWindow();
     }  
    @Override
    public void setTag(Object obj)
	   {
		   // The tag must be an Integer, otherwise the cast throws before super.setTag runs.
		   id=(Integer)obj;
		   super.setTag(obj);
	   }
	public sp_scenebtn(Context context,AttributeSet attrs) {
		super(context, attrs);
		
		bg=BitmapFactory.decodeResource(getResources(), R.drawable.scenebtn1);
		bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.colordisc);
	
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The image fills a square of side laySceneX-2 at (1,1), using laySceneX for both sides.
		// The frame then covers the full laySceneX by laySceneY area.
		canvas.drawBitmap(bitmap,new Rect(0,0,bitmap.getWidth(),bitmap.getHeight()),
				new Rect(1,1,config.laySceneX-1,config.laySceneX-1), mPaint);	
		canvas.drawBitmap(bg,new Rect(0,0,bg.getWidth(),bg.getHeight()),
				new Rect(0,0,config.laySceneX,config.laySceneY), null);
		mPaint.setColor(0xffffffff);
		// Text size follows reslevel: 48 for 2, 36 for 1, and 24 for any other value.
		if(config.reslevel==2)
		mPaint.setTextSize(48f);
		else
		if(config.reslevel==1)
		  mPaint.setTextSize(36f);
		else
		  mPaint.setTextSize(24f);
		// The caption needs setsrcid or setsrc to run before the first draw, because measureText
		// rejects null. It is centred by its measured width, with its baseline at the bottom edge.
		float  strwid=mPaint.measureText(textname);
		canvas.drawText(textname, (config.laySceneX-strwid)/2, config.laySceneY, mPaint);
	}
	
	public void setsrcid(int res,String name)
	{
		bitmap=BitmapFactory.decodeResource(getResources(), res);
		textname=name;
		invalidate();
		
	}
	public void setsrc(String file,String name) 
	{
		if(file==null)
			bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.colordisc);
		else
        {
            BitmapFactory.Options  opb = new BitmapFactory.Options();
        	// Decodes with default options. A file that cannot be decoded gives null and falls
        	// back to colordisc.
        	bitmap=BitmapFactory.decodeFile(file,opb);			
        	if(bitmap==null)
        		bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.colordisc);
        }
		textname=name;
		invalidate();
		
	}
    // long press: posted on touch down, cancelled on touch up or cancel
    Runnable longPress= new Runnable(){

		@Override
		public void run() {
			
			
			Message msg=new Message();
			Bundle bundle=new Bundle();
			msg.what=config.lightcmd.CMD_EDIT;
			bundle.putByte("id", (byte)id);
			msg.setData(bundle);
			config.device_handler.sendMessage(msg);   	
		}
    	
    
    };
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		
		int action=event.getAction();
		int cx=(int) event.getX();
		int cy=(int)event.getY();
	    if(action==MotionEvent.ACTION_DOWN)
		{
	       cx1=cx;
	       cy1=cy;
	       ctime=System.currentTimeMillis();
	       // If no up or cancel arrives within 800 ms, longPress sends CMD_EDIT.
	       mHandler.postDelayed(longPress, 800);
	       bg=BitmapFactory.decodeResource(getResources(), R.drawable.scenebtn2);
	       invalidate();
					
		  
		}
	    else
	    if(action==MotionEvent.ACTION_UP)
		{
	    	long dtime=System.currentTimeMillis();
	    	mHandler.removeCallbacks(longPress);
	    	Message msg=new Message();
	   	    Bundle bundle=new Bundle();
	    	// Checked in order: a right drag over 120 px sends val 1 and a left drag sends val 2.
	    	// Otherwise it is a tap only if the finger stayed within 60 px on both axes and was
	    	// released within 300 ms. For example, down at x=10 and up at x=150 gives 140, so val
	    	// 1. A move of 60 to 120 px, or a press of 300 ms or more, sends nothing.
	    	if(cx-cx1>120)   	
		    {
	    		msg.what=config.lightcmd.CMD_FLING;
	    		bundle.putByte("val", (byte)1);
	   		    msg.setData(bundle);
	   			config.device_handler.sendMessage(msg);
		    }
	    	else
			    if((cx1-cx)>120)
		        {
			    	msg.what=config.lightcmd.CMD_FLING;
			   		bundle.putByte("val", (byte)2);
			   		msg.setData(bundle);
			   		config.device_handler.sendMessage(msg); 
				}
			    else
		        if(Math.abs(cx-cx1)<60&&Math.abs(cy-cy1)<60)
		        {
		          if((dtime-ctime)<300)
		          {
		           	    msg.what=config.lightcmd.CMD_SCENE;
		           		bundle.putByte("val", (byte)id);
		           		msg.setData(bundle);
		           		config.device_handler.sendMessage(msg); 
			       }
		        }
		    bg=BitmapFactory.decodeResource(getResources(), R.drawable.scenebtn1);
			invalidate();		
	     
		}
	    else
	    if(action==MotionEvent.ACTION_CANCEL)
		{
	    	// A parent took the gesture: no long press, and the button is drawn released.
	    	mHandler.removeCallbacks(longPress);
		    bg=BitmapFactory.decodeResource(getResources(), R.drawable.scenebtn1);
			invalidate();
		}
	    	 
		// Consuming every event keeps the later up and cancel events coming to this view.
		return true;
  
		
		
	}
}
