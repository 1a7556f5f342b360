/*
 * Shows the current device's power port by port on up to six small meters and keeps the per-port
 * readings refreshed every five seconds while visible. onCreate lays out the first m_num meters
 * and port names from the cached config values. onResume starts runnable on handler after one
 * second. Each run sends GET_CUR_WAT, and the reply reaches mHandler and then AnalyWatt, which
 * writes config.port_vol and config.port_switch and moves the meters. Tapping a meter opens a
 * sw_powerdlg for that port, and at most one dialog is open at a time.
 */
package com.mh.remo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class sw_powerDetailActivity extends Activity {

	private sw_powerviews[] pwViews =new sw_powerviews[6];
	private TextView[] pname = new TextView[6];
	private sw_powerdlg dlg = null;
	
	/**
	 * Timer posts go through handler, while request replies arrive on mHandler, so onPause only
	 * has to cancel runnable on handler.
	 */
	Handler handler =new Handler();
	

	Intent intent = new Intent();
	
	Runnable runnable = new Runnable() {  
	    @Override  
	    public void run() {  
	    	GetWattData(); 
	    	//handler自带方法实现定时器  
	        handler.postDelayed(this, 5000);  
	    }  
	}; 
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}    
    private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage (Message msg) 
		{
			switch (msg.what)
			{
			case config.cmd.GET_CUR_WAT:
				AnalyWatt(msg.getData().getInt("code"), msg.getData().getString("response"));
				break;
			}
		}
	};	
	
	public void GetWattData()
	{
		String strjson = String.format("{\"sn\":\"%s\"}", config.curdev.m_id);	
		config.SendHttp(mHandler, config.cmd.GET_CUR_WAT, strjson, config.curdev.m_url, this);
	}
	
	public void AnalyWatt(int code, String m_Array)
	{
		float tmp_vol = 0;
		int i;
		if(code == config.RESULT_OK)
		{
			try
			{
				JSONObject jsonObject = new JSONObject(m_Array);
				JSONArray jsonArray;
				jsonArray = jsonObject.getJSONArray("watt");
				// Each watt entry is stored and drawn on the meter with the same index, so the
				// reply may hold at most six entries, the size of pwViews.
				for(i = 0; i < jsonArray.length(); i ++)
				{
					config.port_vol[i] = Float.parseFloat(jsonArray.getString(i));// 取出 watt
					pwViews[i].updatedata(config.port_vol[i]);
					tmp_vol += config.port_vol[i];
				}

				jsonArray = jsonObject.getJSONArray("switch");
				// The loop stops at the first port in state 2. Ports after it keep their previous
				// port_switch values until a later reply.
				for(i = 0; i < jsonArray.length(); i ++)
				{
					config.port_switch[i] = jsonArray.getInt(i);// 取出 switch
					if(config.port_switch[i] == 2)
					{
						config.curdev.isProtect = true;
						break;
					}
				}
				// i reaches the array length only when no port is in state 2. For example, [1,1]
				// clears both flags, while [1,2,1] breaks at i = 1 and leaves the device
				// protected.
				if(i == jsonArray.length())
				{
					config.curdev.isProtect = false;
					config.sw.get(config.cur_sw).isProtect = false;
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}	
	
		}
	}    
    
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sw_powerdetail);
        
        pwViews[0] = (sw_powerviews)findViewById(R.id.powerviews1);
        pwViews[1] = (sw_powerviews)findViewById(R.id.powerviews2);
        pwViews[2] = (sw_powerviews)findViewById(R.id.powerviews3);
        pwViews[3] = (sw_powerviews)findViewById(R.id.powerviews4);
        pwViews[4] = (sw_powerviews)findViewById(R.id.powerviews5);
        pwViews[5] = (sw_powerviews)findViewById(R.id.powerviews6);
        pname[0] = (TextView)findViewById(R.id.portname1);
        pname[1] = (TextView)findViewById(R.id.portname2);
        pname[2] = (TextView)findViewById(R.id.portname3);
        pname[3] = (TextView)findViewById(R.id.portname4);
        pname[4] = (TextView)findViewById(R.id.portname5);
        pname[5] = (TextView)findViewById(R.id.portname6);
        
        if(config.sw.size() !=0 )
        {
	        // Only the first m_num views are made visible and filled, so m_num must not exceed
	        // six. A port in state 2 gets its name drawn in red.
	        for(int i = 0; i < config.curdev.m_num; i ++)
	        {
	        	pwViews[i].setVisibility(View.VISIBLE);
	        	pwViews[i].settype(i);
	        	if(config.port_switch[i] == 2)
	        		pname[i].setTextColor(Color.RED);	        		
	        	else
	        		pname[i].setTextColor(Color.BLACK);
	        		
	        	pname[i].setText(config.curdev.pname[i]);
	        	pwViews[i].updatedata(config.port_vol[i]);
	        }
        }
    }
    public void OnDetail(View v)
    {
		int curport = 0;
		// The guard keeps a second tap from opening another dialog; dlg is cleared only by the
		// close button below.
		if(dlg == null)
		{
			// Maps the tapped meter's id to a 0-based port index; an unmatched id leaves port 0.
			if(v.getId()==R.id.powerviews1)
			{
				curport = 0;
			}  
			 
			 if(v.getId()==R.id.powerviews2)
			 {
				 curport = 1;
			 }
			 if(v.getId()==R.id.powerviews3)
			 {
				 curport = 2;
			 }
			 if(v.getId()==R.id.powerviews4)
			 {
				 curport = 3;
			 } 
			 if(v.getId()==R.id.powerviews5)
			 {
			  	curport = 4;
			 } 
			 if(v.getId()==R.id.powerviews6)
			 {
			  	curport = 5;
			 }
 

			dlg=new sw_powerdlg(this, config.curdev.pname[curport], curport);
			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);		
			dlg.show();

			final Button btnClose = (Button) dlg.findViewById(R.id.dlgclose);
			btnClose.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					dlg.dismiss();
					dlg = null;
				}
			});  	    			
		}
    }
    
    public void OnBack(View v)
    {
    	finish();
    }
    
    @Override  
    protected void onPause()  
    {  
        // 停止定时器  
        handler.removeCallbacks(runnable); 
        super.onPause();  
    }	
    
    @Override  
    protected void onResume()  
    {  
        if(config.sw.size() > 0)
        {
        	handler.postDelayed(runnable, 1000);
        }
        super.onResume();    
    }    
    
}
