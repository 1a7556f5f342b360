/*
 * Dialog showing one port's power on the large meter, using only cached data. onCreate posts
 * runnable at once, which loads the port's meter artwork (table index port + 1), draws
 * config.port_vol for that port as text and on the meter, and reposts itself every 5000 ms.
 * dismiss cancels the loop.
 */
package com.mh.remo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.TextView;

public class sw_powerdlg extends Dialog{
	private TextView wattView;
	private sw_powerviewb pwViewb;

	private TextView title;
	
	private String pname;
	private int curport = 0;
	Handler handler =new Handler();
	
	Runnable runnable = new Runnable() {  
	    @Override  
	    public void run() {  
	        String wattstr = String.format("%.2f", config.port_vol[curport]);
	        wattView.setText(wattstr + " W");
	        pwViewb.setback(curport + 1);
	        pwViewb.updatedata(config.port_vol[curport]);
	        
	        handler.postDelayed(this, 5000); 
	    }  
	}; 
	
	

	public sw_powerdlg(Context context, String name, int port)
	{ 
		super(context);
		curport = port;
		pname = name;
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.sw_powerdetailb);

		wattView=(TextView)findViewById(R.id.mainwatt);
		pwViewb = (sw_powerviewb)findViewById(R.id.bigmeter);
		title = (TextView)findViewById(R.id.titleview);
		title.setText(pname);
		
		handler.post(runnable);
		super.onCreate(savedInstanceState);
	}	
	
	@Override  
	public void dismiss()  
	{  
	    // 停止定时器  
	    handler.removeCallbacks(runnable); 
	    super.dismiss();
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// The back key is consumed, so the dialog stays open until dismiss is called, for example
		// from the owner's close button.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return true; 
			
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
