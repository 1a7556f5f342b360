/*
 * Shows one device's screen as a five-tab TabActivity and receives messages that refresh the
 * device list or upload rules. onCreate publishes mHandler through config.swHandler, turns
 * config.swid into an index in config.sw, stores that device as config.curdev and picks a chart
 * interval, then builds the list and the tabs. Other code posts INITDEVLIST or STATE_SETRULE to
 * that handler. SetRule sends the whole config.sw_rulelist as one JSON request, and its reply
 * comes back to the same handler as CTRL_RULE. onDestroy clears the shared handler reference.
 */
package com.mh.remo;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.TabHost;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class sw_mainActivity extends TabActivity {
 	TabHost tabHost=null;
 	Handler handler = new Handler();
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sw_main);
        // Set first so other screens can post to this activity through the shared config field
        // from the moment it is created.
        config.swHandler=mHandler;
        // Must run before curdev is read, because it sets config.cur_sw.
        FindCurDev();
    	config.curdev=config.sw.get(config.cur_sw);
		// chart_interval follows config.reslevel: 2 gives 45, 1 gives 30 and any other value gives
		// 20.
		if(config.reslevel==2)
			config.chart_interval=45;
		else if(config.reslevel==1)
			config.chart_interval=30;
		else
			config.chart_interval=20;
        updateDevList();
 		initTabHost();        
    }
    private void FindCurDev() {
		// Linear search by m_id, so the first match wins if ids repeat.
		for(int i=0;i<config.sw.size();i++) {
			if(config.swid.equals(config.sw.get(i).m_id)) {
				config.cur_sw=i;
				return;
			}
		}
		config.cur_sw=0;//if not found, default to the first device
	}
	@Override
    protected void onDestroy() {
        config.swHandler=null;
        super.onDestroy();
    }

    /**
     * Builds one map per device, in config.sw order, keyed to the three columns the adapter binds.
     */
    public void updateDevList() {//rebuild the device list from config.sw
    	config.sw_listItem.clear();
    	for(int i=0;i<config.sw.size();i++) {
    		HashMap<String, Object> map = new HashMap<String, Object>();
    		// An m_num of 1 selects the single-port icon set and any other count selects the strip
    		// set. In both, m_mode 0 to 3 picks a variant and any other mode falls back to the
    		// mode-0 icon.
    		if(config.sw.get(i).m_num==1) {
    			if(config.sw.get(i).m_mode==0)
    				map.put("ItemIcon", R.drawable.oneporteu);
    			else if(config.sw.get(i).m_mode==1)
    				map.put("ItemIcon", R.drawable.oneportam);
    			else if(config.sw.get(i).m_mode==2)
    				map.put("ItemIcon", R.drawable.oneportch);
    			else if(config.sw.get(i).m_mode==3)
    				map.put("ItemIcon", R.drawable.oneportsw);
    			else
    				map.put("ItemIcon", R.drawable.oneporteu);
    		} else {
    			if(config.sw.get(i).m_mode==0)
    				map.put("ItemIcon", R.drawable.stripiconeu);
    			else if(config.sw.get(i).m_mode==1)
    				map.put("ItemIcon", R.drawable.stripiconam);
    			else if(config.sw.get(i).m_mode==2)
    				map.put("ItemIcon", R.drawable.stripiconch);
    			else if(config.sw.get(i).m_mode==3)
    				map.put("ItemIcon", R.drawable.stripiconsw);
    			else
    				map.put("ItemIcon", R.drawable.stripiconeu);
    		}
    		if(config.sw.get(i).isLocal)
    			map.put("ItemLocal", R.drawable.localicon);
    		else
    			map.put("ItemLocal", R.drawable.remoteicon);
    		map.put("ItemTitle", config.sw.get(i).m_name);
    		config.sw_listItem.add(map);
    	}
    	// The adapter is created once and kept in config, bound to the same sw_listItem list that
    	// is cleared and refilled above, so later calls only need the notify below.
    	if(config.sw_listItemAdapter==null) 
    		config.sw_listItemAdapter=new MySimpleAdapter(this,
        		config.sw_listItem,//dataSource
				R.layout.list_item,
				new String[] {"ItemIcon","ItemTitle","ItemLocal"},
				new int[] {R.id.SelectIcon,R.id.devname,R.id.postionicon},0);
    	config.sw_listItemAdapter.notifyDataSetChanged();
    }

	@SuppressLint("HandlerLeak") 
	 private Handler mHandler = new Handler() {    
	     public void handleMessage(Message msg) { 
	    	 // INITDEVLIST and STATE_SETRULE come from other screens; CTRL_RULE is the reply to
	    	 // the request SetRule sends through this same handler.
	    	 switch(msg.what) {
	    	 case config.INITDEVLIST:
	    		updateDevList();
	    		break;
	    	 case config.STATE_SETRULE://a rule added in RuleTimeActivity
	    		SetRule();
	    		break;
 			case config.cmd.CTRL_RULE://result of setting the rules
	    		 AnalySetRule(msg.getData().getInt("code"),msg.getData().getString("response"));
	    		 break;           
	    	 }       
	     }        
	   };	   
	   
	/**
	 * The whole rule list is sent each time. Example, one enabled rule named Lamp on the first
	 * port with weekday flags 1,1,1,1,1,0,0:
	 * {"sn":"<id>","rule":[{"en":1,"port":[1,0,0,0,0,0],"time":["<start>","<end>"],"day":[1,1,1,1,1,0,0],"rname":"Lamp"}]}.
	 * An empty list gives "rule":[].
	 */
	public void SetRule() {//send the rule list to the device
		StringBuffer strMsg=new StringBuffer();
		strMsg.append(String.format("{\"sn\":\"%s\",\"rule\":[", config.curdev.m_id));
		for(int i=0;i<config.sw_rulelist.size();i++) {
			// Locale.US keeps the %d digits ASCII. The name goes through JSONObject.quote, which
			// adds the surrounding quotes and escapes its content, while the times are placed
			// between quotes exactly as given.
			String cmd=String.format(Locale.US, "{\"en\":%d,\"port\":[%d,%d,%d,%d,%d,%d]," +
					"\"time\":[\"%s\",\"%s\"],\"day\":[%d,%d,%d,%d,%d,%d,%d],\"rname\":%s}", 
					config.sw_rulelist.get(i).isenable?1:0,
					config.sw_rulelist.get(i).port[0],
					config.sw_rulelist.get(i).port[1],
					config.sw_rulelist.get(i).port[2],
					config.sw_rulelist.get(i).port[3],
					config.sw_rulelist.get(i).port[4],
					config.sw_rulelist.get(i).port[5],
					config.sw_rulelist.get(i).starttime,
					config.sw_rulelist.get(i).endtime,
					config.sw_rulelist.get(i).weekday[0],
					config.sw_rulelist.get(i).weekday[1],
					config.sw_rulelist.get(i).weekday[2],
					config.sw_rulelist.get(i).weekday[3],
					config.sw_rulelist.get(i).weekday[4],
					config.sw_rulelist.get(i).weekday[5],
					config.sw_rulelist.get(i).weekday[6],
					JSONObject.quote(config.sw_rulelist.get(i).name));
			// The comma goes only between elements, so the array stays valid JSON.
			if(i!=config.sw_rulelist.size()-1) cmd+=",";
			strMsg.append(cmd);
		}
		strMsg.append("]}");
		String query = strMsg.toString();	
		config.SendHttp(mHandler, config.cmd.CTRL_RULE, query,config.curdev.m_url, this);
	}
		  
	public void initTabHost() {
 		// The null check stops the five tabs from being added twice if this is called again.
 		if(tabHost == null) {
 			tabHost = getTabHost();
 			tabHost.addTab(tabHost.newTabSpec("tab1")
		    			.setIndicator(getString(R.string.power),getResources().getDrawable(R.drawable.now))
		    			.setContent(new Intent(this,sw_powerActivity.class)));
 			tabHost.addTab(tabHost.newTabSpec("tab2")
		    			.setIndicator(getString(R.string.socket),getResources().getDrawable(R.drawable.swctrl))
		    			.setContent(new Intent(this,sw_socketActivity.class)));
 			tabHost.addTab(tabHost.newTabSpec("tab3")
		    			.setIndicator(getString(R.string.energy),getResources().getDrawable(R.drawable.history))
		    			.setContent(new Intent(this,sw_wattActivity.class)));		    
 			tabHost.addTab(tabHost.newTabSpec("tab4")
		    			.setIndicator(getString(R.string.rule),getResources().getDrawable(R.drawable.timer))
		    			.setContent(new Intent(this,sw_RuleListActivity.class)));
 			tabHost.addTab(tabHost.newTabSpec("tab5")
		    			.setIndicator(getString(R.string.system),getResources().getDrawable(R.drawable.system))
		    			.setContent(new Intent(this,setActivity.class)));
	       	}
	}

	public void AnalySetRule(int code,String m_Array) {
		// Only a failure is reported; a successful reply gives no feedback.
		if(code!=config.RESULT_OK) {
			Toast toast=Toast.makeText(getApplicationContext(), getResources().getString(R.string.failed), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}	
	}		

}
