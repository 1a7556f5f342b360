/*
 * Shows the selected device's total power on a large meter and refreshes it every five seconds
 * while the activity is in front. onResume first draws the cached readings through loadPage, then
 * starts the polling loop if any device exists. runnable requests GET_CUR_WAT for config.curdev,
 * and the reply comes back to mHandler, which passes it to AnalyWatt. AnalyWatt writes the shared
 * config arrays (port_vol, amp, port_switch) and the protection flag, then updates the meter, the
 * total and the alarm controls. onPause cancels the loop, and picking another device in
 * OnSelectDev restarts it through onResume.
 */
package com.mh.remo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class sw_powerActivity extends Activity {

    private TextView wattView;
    private Button detailBtn;
    private ImageView imgicon;
    private sw_powerviewb pwViewb;
    private TextView devtext;
    private Button imgalarm;
    private TextView textalarm;
    private ImageView posicon;
    private ProgressBar poswait;
    
	/**
	 * Each run sends one request and then reposts itself on mHandler, so the chain repeats every
	 * 5000 ms until removeCallbacks(runnable) cancels the pending post.
	 */
	Runnable runnable = new Runnable() {  
	    @Override  
	    public void run() {  
	    	GetWattData();   
	        //handler自带方法实现定时器  
	        mHandler.postDelayed(this, 5000);  
	    }  
	}; 
	
    /**
     * Flag 0 is the initial icon set by loadPage, 1 is a RESULT_OK reply, and 2 is
     * RESULT_UNLINE. Each flag picks the local or remote variant from curdev.isLocal. Any other
     * value leaves the icon unchanged.
     */
    private void DisplayIcon(int flag)
	{
		// Example: a RESULT_OK reply for a remote device gives flag 1, which shows remoteicon1.
		switch(flag)
		{
		case 0:
			if(config.curdev.isLocal)
			{
				posicon.setImageResource(R.drawable.localicon);
			}
			else
			{
				posicon.setImageResource(R.drawable.remoteicon);
			}
			break;
		case 1:
			if(config.curdev.isLocal)
			{
				posicon.setImageResource(R.drawable.localicon1);
			}
			else
			{
				posicon.setImageResource(R.drawable.remoteicon1);
			}
			break;
		case 2:
			if(config.curdev.isLocal)
			{
				posicon.setImageResource(R.drawable.localicon2);
			}
			else
			{
				posicon.setImageResource(R.drawable.remoteicon2);
			}
			break;
		}
	}	
    
    /**
     * Only GET_CUR_WAT replies are acted on, reading the "code" and "response" keys from the
     * message bundle; any other message, such as a CTRL_SWITCH reply sent from OnReset, falls
     * through the switch.
     */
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
		// The request body carries only the device id, for example m_id "A1" gives {"sn":"A1"}.
		String strjson = String.format("{\"sn\":\"%s\"}", config.curdev.m_id);	
		config.SendHttp(mHandler, config.cmd.GET_CUR_WAT, strjson, config.curdev.m_url, this);
	}
	
	public void AnalyWatt(int code, String m_Array)
	{
		// On a timeout the progress spinner takes the place of the position icon; every other code
		// hides the spinner again.
		if(code == config.RESULT_TIMEOUT)
		{
			poswait.setVisibility(View.VISIBLE);
			posicon.setVisibility(View.GONE);
		}
		else
		{
			poswait.setVisibility(View.GONE);
			posicon.setVisibility(View.VISIBLE);
		}
		// Only RESULT_OK goes on to parse the response; a timeout or any other failure leaves the
		// values shown as they were.
		if(code == config.RESULT_UNLINE)
		{
			DisplayIcon(2);
		}
		else if(code == config.RESULT_OK)
		{
			DisplayIcon(1);
			float tmp_vol = 0;
			int i;
			try
			{
				JSONObject jsonObject = new JSONObject(m_Array);
				JSONArray jsonArray;
				// Watt entries arrive as strings and are parsed as floats into port_vol by index,
				// so the reply must not hold more entries than port_vol can store; for example
				// ["1.5","2.25"] gives a total of 3.75.
				jsonArray = jsonObject.getJSONArray("watt");
				for(i = 0; i < jsonArray.length(); i ++)
				{
					config.port_vol[i] = Float.parseFloat(jsonArray.getString(i));// 取出 watt
					tmp_vol += config.port_vol[i];
				}

				
				// amp is reset first so it holds only the sum from this reply rather than adding
				// to earlier polls.
				config.amp = 0;
				jsonArray = jsonObject.getJSONArray("amp");
				for(i = 0; i < jsonArray.length(); i ++)
				{
					config.amp += Float.parseFloat(jsonArray.getString(i));// 取出 amp
				}
				
				jsonArray = jsonObject.getJSONArray("switch");
				for(i = 0; i < jsonArray.length(); i ++)
				{
					config.port_switch[i] = jsonArray.getInt(i);// 取出 switch
				}						
				
				jsonArray = jsonObject.getJSONArray("switch");
				// Both the current device and its list entry start unprotected, and curdev is set
				// back to protected if any port reports state 2.
				config.curdev.isProtect = false;
				config.sw.get(config.cur_sw).isProtect = false;
				for(i = 0; i < jsonArray.length(); i ++)
				{
					config.port_switch[i] = jsonArray.getInt(i);// 取出 switch
					if(config.port_switch[i] == 2)
					{
						config.curdev.isProtect = true;
					}
				}

			} catch (JSONException e)
			{
				e.printStackTrace();
			}	
			
			// The total keeps two decimals, for example 3.75 is shown as "3.75".
			String wattstr = String.format("%.2f", tmp_vol);
			wattView.setText(wattstr);
			if(config.curdev.isProtect)
			{
		        imgalarm.setBackgroundResource(R.drawable.resbtn);
		        imgalarm.setVisibility(Button.VISIBLE);
		        textalarm.setVisibility(Button.VISIBLE);
			}
			else
			{
				imgalarm.setVisibility(Button.GONE);
				textalarm.setVisibility(Button.GONE);
			}
			pwViewb.updatedata(tmp_vol);
		}

	}
	
	/**
	 * Renders the page only from cached config data, without any network call. With no devices, it
	 * shows a long, centred toast and puts the same text in the device label.
	 */
	public  void loadPage()
	{
		if(config.sw.size() != 0)
		{
			devtext.setText(config.curdev.m_name);
			
			DisplayIcon(0);
			
			// A one-port device hides the detail button. m_mode 0 to 3 selects the plug artwork,
			// and any other mode uses the mode 0 image.
			if(config.curdev.m_num == 1)
			{
				detailBtn.setVisibility(Button.GONE);
				if(config.curdev.m_mode == 0)
				{
					imgicon.setImageResource(R.drawable.oneporteu);	
				}
				else if(config.curdev.m_mode == 1)
				{
					imgicon.setImageResource(R.drawable.oneportam);
				}
				else if(config.curdev.m_mode == 2)
				{
					imgicon.setImageResource(R.drawable.oneportch);
				}
				else if(config.curdev.m_mode == 3)
				{
					imgicon.setImageResource(R.drawable.oneportsw);
				}		
				else
				{
					imgicon.setImageResource(R.drawable.oneporteu);
				}
			}
			else
			{
				detailBtn.setVisibility(Button.VISIBLE);
				if(config.curdev.m_mode == 0)
				{
					imgicon.setImageResource(R.drawable.sixporteu);
				} 
				else if(config.curdev.m_mode == 1)
				{
					imgicon.setImageResource(R.drawable.sixportam);

				}
				else if(config.curdev.m_mode == 2)
				{
					imgicon.setImageResource(R.drawable.sixportch);
				}
				else if(config.curdev.m_mode == 3)
				{
					imgicon.setImageResource(R.drawable.sixportsw);
				}
				else
				{
					imgicon.setImageResource(R.drawable.sixporteu);
				}
			}
			// Sums the cached per-port watts for the first m_num ports, so the meter shows the
			// last known total before the first poll reply arrives.
			float tmp_vol = 0;
			int i;
			for(i = 0; i < config.curdev.m_num; i ++)
			{
				tmp_vol += config.port_vol[i];
			}
			String wattstr = String.format("%.2f", tmp_vol);
			wattView.setText(wattstr);
			pwViewb.updatedata(tmp_vol);
		}
		else
		{
			Toast toast = Toast.makeText(this, this.getString(R.string.nodevice), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER,0,0);
			toast.show();
			devtext.setText(this.getString(R.string.nodevice));
		}
	}
	
    public void OnDetail(View v)
    {
		Intent intent=new Intent();
		intent.setClass(this,sw_powerDetailActivity.class);
		startActivity(intent);    	
    }
    
    /**
     * Acts only while the device is flagged as protected. It sends one CTRL_SWITCH request with
     * state 1 for each port in state 2, using a 1-based port number, so index 2 is sent as
     * "port":3. Locale.US keeps the digits ASCII.
     */
    public void OnReset(View v)
    {
    	if(config.curdev.isProtect)
    	{
    		int i;
    		for(i = 0; i< config.curdev.m_num; i++)
    		{
    			if(config.port_switch[i] == 2)
    			{
    				String strjson = String.format(Locale.US, "{\"sn\":\"%s\",\"port\":%d,\"state\":%d}", config.curdev.m_id, i + 1, 1);
    				config.SendHttp(mHandler, config.cmd.CTRL_SWITCH, strjson, config.curdev.m_url, this);
    				imgalarm.setBackgroundResource(R.drawable.probtn);
    			}
    		}
    	}
    }    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sw_powerb);


        wattView=(TextView)findViewById(R.id.mainwatt);
        detailBtn=(Button)findViewById(R.id.detailwatt);
        imgicon=(ImageView) findViewById(R.id.powericon);
        pwViewb = (sw_powerviewb)findViewById(R.id.bigmeter);
        devtext= (TextView)findViewById(R.id.choosebtn);
        posicon =(ImageView)findViewById(R.id.posicon);
        imgalarm = (Button)findViewById(R.id.alarmbtn);
        textalarm =(TextView)findViewById(R.id.textalarm);
        poswait=(ProgressBar)findViewById(R.id.poswait);
        // Loads the first entry of the meter artwork tables for the total-power view.
        pwViewb.setback(0);
    }
    
    @Override  
    protected void onPause()  
    {  
        // 停止定时器  
        mHandler.removeCallbacks(runnable); 
        super.onPause();  
    }	
    
    @Override  
    protected void onResume()  
    {  
        // loadPage runs before the first poll, and the first request waits 200 ms instead of the
        // full 5000 ms period.
        loadPage();
        if(config.sw.size()> 0)
        {
        	mHandler.postDelayed(runnable, 200);
        } 
        super.onResume();    
    }    
    
    //BACK main page  
    public void OnHome(View v){
        finish(); 
    }    

    public void OnSelectDev(View v)
    {

        // The list uses config.sw_listItemAdapter, so list positions match indices into config.sw.
        AlertDialog.Builder listDlg=new AlertDialog.Builder(sw_powerActivity.this); 
        final View listview=getLayoutInflater().inflate(R.layout.devlist, null);
        ListView myListView = (ListView)listview.findViewById(R.id.devlistview);
        myListView.setAdapter(config.sw_listItemAdapter); 
 
        listDlg.setView(listview);    
        final AlertDialog dlg=listDlg.show();
        

        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
      
            @Override
            public void onItemClick(AdapterView<?> arg0 ,View arg1,int position,long id){
            
            		// curdev becomes the same object as the selected list entry, and its id is
            		// saved.
            		config.cur_sw = position;
            		config.curdev = config.sw.get(config.cur_sw);
                    
                    dlg.dismiss();
                    config.saveswid(config.sw.get(config.cur_sw).m_id);
                    
                    // The pending poll is removed before onResume posts a new one, so only one
                    // polling chain runs for the newly chosen device.
                    mHandler.removeCallbacks(runnable);
                    onResume();
                    
            }
        }); 
    }
}
