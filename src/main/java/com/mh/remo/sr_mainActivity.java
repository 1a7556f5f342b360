/*
 * Hosts three tabs (sensor monitor, rules, system) for the sensor devices in config.sr, and builds
 * the device lists and uploads rules for them. onResume registers mHandler as config.srHandler. It
 * then either asks AppCtrlActivity for the device list when none is known, or posts message 1013
 * to itself. Handling 1013 picks the first device as config.curdev, sets the chart spacing from
 * config.reslevel, and builds the sensor list, the tabs and the switch and plug list. Message
 * STATE_SETRULE uploads every rule in config.sr_rulelist, and the CTRL_SENSOR reply is checked in
 * AnalySetRule.
 */
package com.mh.remo;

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

public class sr_mainActivity extends TabActivity
{
	
    private TabHost tabHost=null;
    Handler handler=new Handler();
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		 super.onCreate(savedInstanceState);
	        setContentView(R.layout.sw_main); 
	    
		
	}
	
	 @Override
	 protected void onResume() 
	 { 
		 config.srHandler=mHandler;
		 // cur_sr is reset to 0, matching the 1013 case, which takes the first device as curdev.
		 config.cur_sr=0;
		 if(config.sr.size()==0)
	       AppCtrlActivity.GetDevList(mHandler,this);
		 else
		 {
			// When devices are already known, the lists are rebuilt through the 1013 case on every
			// resume.
			if(config.srHandler!=null)
    		   config.srHandler.sendEmptyMessage(1013);
		 }	
		  super.onResume(); 
	} 
	
	 
	    @Override
		protected void onStop() 
	    {
	    
	    	super.onStop();
	    	System.out.println("onStop........................");
		}
	    @Override
		protected void onDestroy()
	    {
		    super.onDestroy();
            // From here on, config.srHandler stays null until another onResume sets it.
            config.srHandler=null;
		}  
	    private Handler mHandler = new Handler()
	    {
	    	@Override
	    	public void handleMessage(Message msg)
	    	{
	    		switch(msg.what)
	    		{
	    		  case 1013:
	    			  // Needs a non-empty config.sr; onResume posts 1013 directly only in that
	    			  // case.
	    			  config.curdev=config.sr.get(0);
	    			  // chart_interval, the width in pixels per chart point used by the history
	    			  // screen, is 120, 90 or 60 for reslevel 2, 1 or any other value.
	    			  if(config.reslevel==2)
	           			{
	           				config.chart_interval=120;
	           			}
	           			else if(config.reslevel==1)
	           			{
	           				config.chart_interval=90;
	           			}else
	           				config.chart_interval=60;
	    			  
	    			  initDevList();
	    			  initTabHost();
		    		  initTagList();
		    		  break;
	    		 
		    	case config.cmd.CTRL_SENSOR:
		    		AnalySetRule(msg.getData().getInt("code"),msg.getData().getString("response"));
		    		break;          
				case config.STATE_SETRULE:
					SetRule();
					break;
	    		
	    		}
	    		
	    	}
	    };
	 
	
	public void initTagList()
	{
		// Rebuilt from scratch each time: SW devices first, then SP devices, so list positions
		// follow that order.
		config.tagdev.clear();
		int i;
		for(i=0;i< config.sw.size();i++)
 	    {
			config.tagdev.add(config.sw.get(i));
 	    }
		for(i=0;i< config.sp.size();i++)
 	    {
			config.tagdev.add(config.sp.get(i));
 	    }
		config.tag_listItem.clear();
		for(i=0;i<config.tagdev.size();i++)
	   	{
			 HashMap<String, Object> map = new HashMap<String, Object>();
			 // The icon is chosen from the first two characters of m_id, ignoring case; an id
			 // shorter than two characters makes substring throw. SW devices with m_num 6 get a
			 // strip icon, and the others a one-port icon, each chosen by m_mode 0 to 3, with the
			 // EU icon for any other mode. Ids with neither prefix get no ItemIcon.
			 if( config.tagdev.get(i).m_id.substring(0,2).equalsIgnoreCase("SW"))
			 {
	             if( config.tagdev.get(i).m_num == 6)
		             {
		              	  
		              	  if( config.tagdev.get(i).m_mode == 0)//EU
		              	  {   
		              		    map.put("ItemIcon", R.drawable.stripiconeu);
		              		    
		              		
		                  	 }
		              	  else if( config.tagdev.get(i).m_mode == 1)//AM
		              	  {     
		              		     
		              		     map.put("ItemIcon", R.drawable.stripiconam);
		              		
		                  	 }else if( config.tagdev.get(i).m_mode == 2)//CH
		              	  {     
		              		     
		              		     map.put("ItemIcon", R.drawable.stripiconch);
		              		     
		                  	 }
		              	  else if( config.tagdev.get(i).m_mode == 3)//SW
		              	  {   
		              		     map.put("ItemIcon", R.drawable.stripiconsw);
		              	   }
		              	  else
			              {    
			              	map.put("ItemIcon", R.drawable.stripiconeu);
			              	 
			              }
		             }else 
		             {
		              	  if( config.tagdev.get(i).m_mode == 0)//EU
		              	  {    
		              		  map.put("ItemIcon", R.drawable.oneporteu);
		              		  
		              	  }
		              	  else if( config.tagdev.get(i).m_mode == 1)//AM
		              	  {    
		              		   map.put("ItemIcon", R.drawable.oneportam);              		    
		              	  }else if( config.tagdev.get(i).m_mode == 2)//CH
		              	  {   
		              		  map.put("ItemIcon", R.drawable.oneportch);		              		       
		              	  }else if( config.tagdev.get(i).m_mode == 3)//SW
		              	  {   
		              		  map.put("ItemIcon", R.drawable.oneportsw);		              		       
		              	  }
		              	  else
			              { 
			              	map.put("ItemIcon", R.drawable.oneporteu);		              
			              }
		             }
			 }
			 else  if( config.tagdev.get(i).m_id.substring(0,2).equalsIgnoreCase("SP"))
			 {
				  map.put("ItemIcon", R.drawable.lighticon);
			 }
		
			// Every entry gets a local or remote icon from isLocal, and its name as the title.
			if(config.tagdev.get(i).isLocal)
			   	map.put("ItemLocal",R.drawable.localicon);
			else
				map.put("ItemLocal",R.drawable.remoteicon);
			
			map.put("ItemTitle", config.tagdev.get(i).m_name);
			
			config.tag_listItem.add(map);
	        
	   	}
		// The three keys map, in the same order, to the three view ids of list_item.
		config.tag_listItemAdapter = new MySimpleAdapter(this, config.tag_listItem,// 数据源  
		        	R.layout.list_item,//ListItem的XML实现  
                
		        	new String[] {"ItemIcon", "ItemTitle", "ItemLocal"},   
		        	new int[] {R.id.SelectIcon,R.id.devname,R.id.postionicon},1);
		        	
	    config.tag_listItemAdapter.notifyDataSetChanged();
	}
	
	
	public void initDevList()
	{
		
		// Same scheme as initTagList but for sensor devices, all with the sensor icon; the
		// adapter's last argument is 0 here and 1 there.
		config.sr_listItem.clear();
		for(int i=0;i<config.sr.size();i++)
	   	{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemIcon", R.drawable.sensoricon);
		
			if(config.sr.get(i).isLocal)
			   	map.put("ItemLocal",R.drawable.localicon);
			else
				map.put("ItemLocal",R.drawable.remoteicon);
			
			
			map.put("ItemTitle", config.sr.get(i).m_name);
			
			config.sr_listItem.add(map);
	        
	   	}
		config.sr_listItemAdapter = new MySimpleAdapter(this, config.sr_listItem,// 数据源  
		        	R.layout.list_item,//ListItem的XML实现  
                
		        	new String[] {"ItemIcon", "ItemTitle", "ItemLocal"},   
		        	new int[] {R.id.SelectIcon,R.id.devname,R.id.postionicon},0);
		        	
	    config.sr_listItemAdapter.notifyDataSetChanged();
	}
	
	 public void initTabHost()
	    {
	    	// The null check adds the tabs only once, because 1013 is handled again on each
	    	// resume.
	    	if(tabHost==null)
	    	{
	    		 //导航栏
	            tabHost=getTabHost();
	            TabHost.TabSpec spec;
	            Intent intent;

	            intent=new Intent(this,sr_monitorActivity.class);
	            spec=tabHost.newTabSpec("tab1")
	            				.setIndicator(getString(R.string.sensor),getResources().getDrawable(R.drawable.monitor_icon))
	                            .setContent(intent);
	            tabHost.addTab(spec);

	            intent=new Intent(this,sr_rulelistActivity.class);
	            spec=tabHost.newTabSpec("tab2")
	            				.setIndicator(getString(R.string.rule),getResources().getDrawable(R.drawable.rules_icon))
	                            .setContent(intent);
	            tabHost.addTab(spec);

	            intent=new Intent(this,setActivity.class);
	            spec=tabHost.newTabSpec("tab3")
	            				.setIndicator(getString(R.string.system),getResources().getDrawable(R.drawable.system))
	                            .setContent(intent);
	            tabHost.addTab(spec);
	        }
	    }

	
	
	 public void SetRule()
	 {
		 int i;
		 // Builds {"sn":...,"rule":[...]} from every rule in config.sr_rulelist; with no rules the
		 // array is empty.
		 String cmd = String.format("{\"sn\":\"%s\",\"rule\":[",config.curdev.m_id);
		  for(i=0;i<config.sr_rulelist.size();i++)
 		  {
		 	 String tagport;
			 // The fourth character of tagid, read as a digit, sets the port list: '6' (0x36 minus
			 // 0x30) sends all six tagport values, such as 1,0,1,1,0,0, and any other character
			 // sends tagport[0] only.
			 if(config.sr_rulelist.get(i).tagid.charAt(3)-0x30==6)
		     {
				tagport=String.format(Locale.US, "%d,%d,%d,%d,%d,%d",config.sr_rulelist.get(i).tagport[0],config.sr_rulelist.get(i).tagport[1],
				                                                 config.sr_rulelist.get(i).tagport[2],config.sr_rulelist.get(i).tagport[3],
				                                                 config.sr_rulelist.get(i).tagport[4],config.sr_rulelist.get(i).tagport[5]) ;
			 }else
			 {
				tagport=String.format(Locale.US, "%d",config.sr_rulelist.get(i).tagport[0]) ;
			 }
			 // Each rule carries one trigger (sensor id, condition, data), the target device and
			 // ports, delay, operation, spk, seven day flags, and the start and end time strings.
			 String rule = String.format(Locale.US, ",{\"en\":%d,\"trig\":[{\"id\":\"%s\",\"cond\":%d,\"data\":%d}],\"tagsn\":\"%s\",\"port\":[%s],\"delay\":%d,\"op\":%d,\"spk\":%d,\"day\":[%d,%d,%d,%d,%d,%d,%d],\"time\":[\"%s\",\"%s\"]}",
 			                               config.sr_rulelist.get(i).isenable,config.sr_rulelist.get(i).op.id,config.sr_rulelist.get(i).op.condition,config.sr_rulelist.get(i).op.data,
 			                               config.sr_rulelist.get(i).tagid,tagport,config.sr_rulelist.get(i).delaytime,config.sr_rulelist.get(i).operation,                                                
 			                               config.sr_rulelist.get(i).spk, config.sr_rulelist.get(i).weekday[0],config.sr_rulelist.get(i).weekday[1],
 			                               config.sr_rulelist.get(i).weekday[2],config.sr_rulelist.get(i).weekday[3],config.sr_rulelist.get(i).weekday[4],config.sr_rulelist.get(i).weekday[5],
 			                               config.sr_rulelist.get(i).weekday[6],config.sr_rulelist.get(i).starttime,config.sr_rulelist.get(i).endtime);
			 // the first rule goes without the leading comma
			 if(i==0)
				 cmd = cmd+rule.substring(1);
			 else
				 cmd = cmd+rule;
 		
 		  }
		 cmd = cmd+"]}";
		 System.out.println(cmd);
		 // The reply comes back to mHandler as CTRL_SENSOR and goes to AnalySetRule.
		 config.SendHttp(mHandler, config.cmd.CTRL_SENSOR, cmd,config.curdev.m_url, sr_mainActivity.this);
	 }
	 public void AnalySetRule(int code,String m_Array )
	 {
		 // Only failure is reported; a successful reply shows no message and its body is not read.
		 if(code!=config.RESULT_OK)
	     {
	         Toast toast = Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.failed),
	                    Toast.LENGTH_LONG);
	         toast.setGravity(Gravity.CENTER, 0, 0);
	         toast.show();
	     }
    }
	
}
