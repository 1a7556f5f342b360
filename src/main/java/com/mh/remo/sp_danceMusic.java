/*
 * Samples the microphone on its own thread and, while enabled, turns each buffer into a loudness
 * level from 1 to 10. It then sends the control thread a light command and sleeps 200 ms. Loudness
 * sets the color, stepped from (200,180,200) toward red, and the brightness, level*20. Message 1
 * on getHandler enables sampling, and message 2 or pause disables it.
 */
package com.mh.remo;

import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import java.util.Locale;

public class sp_danceMusic extends Thread
{
	private static int SAMPLE_RATE_IN_HZ = 8000;
	private Handler handler = null;
	private int r2 = 255, g2 = 0, b2 = 0, r1 = 200, g1 = 180, b1 = 200;
	private int c1 = Color.rgb(r1, g1, b1), c2 = Color.rgb(r2, g2, b2);
	/**
	 * Integer steps of a tenth of each difference: cr = 5, cg = -18, cb = -20, so level 10 gives
	 * (250, 0, 0) and level 1 gives (205, 162, 180).
	 */
	private int cr = (r2 - r1) / 10, cg = (g2 - g1) / 10, cb = (b2 - b1) / 10;

	private int r = 0, g = 0, b = 0;

	private int br = 100, level = 0;
	private volatile boolean isRun = false;
	private int bs = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
	private AudioRecord ar = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bs);

    public sp_danceMusic()
    {
        // Bound to the looper of the thread that builds this object, so messages 1 and 2 are
        // handled there, not in run; isRun is volatile so the sampling loop sees the change.
        handler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                switch(msg.what)
                {
                    case 1:
                        isRun = true;
                        break;
                    case 2:
                        isRun = false;
                        break;
                }
            }
        };
    }

    public Handler getHandler()
    {
        return handler;
    }

	public void run() 
	{
		Looper.prepare();		
	    // The 16-bit samples are read as single bytes, so the average below is taken over bytes.
	    byte[] buffer = new byte[bs];
	    super.run();
		while(true)
		{
		    while(isRun)
		    {
		    	// The microphone records only while sampling: the first sample after message 1
		    	// starts it again.
		    	if(ar.getRecordingState()!=AudioRecord.RECORDSTATE_RECORDING)
		    		ar.startRecording();
		    	ar.read(buffer, 0, bs);
		    	int t = 0;
		        for (int i=0; i<buffer.length; i++) 
		        	t += Math.abs(buffer[i]);

		        t /= buffer.length;
		        // Averages of 30 or less give level 1, 38 or more give 10, and 31 to 37 give t-27,
		        // so 34 gives 7 and brightness 140; levels 2 and 3 never occur.
		        if(t<=30)
		        	level=1;
		        else if(t>=38)
		        	level=10;
		    	else
		    		level=t-30+3;    		
		        r=r1+cr*level;
		        g=g1+cg*level;
		        b=b1+cb*level;
		        br = level*20;
		        SetLight();
		        System.out.printf("volume=%d level=%d\n",t,level);
	    		try {
	    			Thread.sleep(200);      
	    		} catch (InterruptedException e) {
	    			e.printStackTrace();
	    		} 		        
		    }
    		// When paused, it waits 1 s and stops recording. The outer loop then checks isRun
    		// again every second, with the microphone off.
    		try {
    			Thread.sleep(1000);      
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		} 		    
		    ar.stop();
		}
	}
	
	private void SetLight()
	{
		Message msg = new Message();
		Bundle bundle = new Bundle();

		msg.what=config.lightcmd.SET_LIGHT;
				
		// Locale.US keeps the numbers in ASCII digits; bleid, x and y come from config.light,
		// where the dial stores the last picked position.
		String buf=String.format(Locale.US, "{\"bleid\":\"%s\",\"r\":%d,\"g\":%d,\"b\":%d,\"br\":%d,\"x\":%d,\"y\":%d}", 
                config.light.m_id,
				r,
				g,
				b,
				br,
				config.light.x,
				config.light.y);
		
		bundle.putString("context", buf);		
		msg.setData(bundle);
		
		config.ctrlThread.getHandler().sendMessage(msg);		
	}
	
	public void pause()
	{
	    isRun=false;
	}
	
	/**
	 * Calls Thread.start only once, so a later call does nothing. Sampling itself begins only
	 * after message 1.
	 */
	public void start()
	{
	    if(getState()==State.NEW)
	    {
	        super.start();
	    }
	}
}
