/*
 * Shows a chart of one sensor's stored readings over the last 24 hours, 7 days, 30 days or 12
 * months, chosen with a radio group. Choosing a view either draws cached data or calls
 * GetHistoryWatt, which shows a progress dialog and posts message 1013 to the handler kept in
 * config.sr_historyHandler. That handler sends a GET_HISTORY_SENSOR request and passes the reply
 * to AnalyData, which stores the raw values in one of three arrays and calls updateview.
 * updateview has Caldata fill the shared config chart fields (lineData, min_y, max_y, coord_x,
 * max_x) and then redraws both chart views. The week and month views share the 30-entry daily
 * data, so history type 1 serves both.
 */
package com.mh.remo;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class sr_HistoryActivity extends Activity
{
    private RadioGroup radiotimer;
    /**
     * History type of the pending request (0 hourly, 1 daily, 2 monthly); GetHistoryWatt sets it
     * and the 1013 case of mHandler sends it.
     */
    private int type;
    private TextView sensorname,unittext,cyctime;
    /**
     * Range text for the shown view, built by Caldata and written to cyctime by updateview.
     */
    private String startTime="";
   
    private HorizontalScrollView ScrollView;
    
    private String   weekText[] = new String[7];
    private SensorView wview = null;
    private WattCoordinate wcoor = null;
    /**
     * Raw readings as received: 30 daily values, 24 hourly values and 12 monthly values. Entries
     * that a reply does not cover keep their earlier values.
     */
    private float[] mWatt = new float[30],dWatt=new float[24],yWatt=new float[12];
    /**
     * The string "null" marks data as not loaded; otherwise each field holds the reply's date
     * field. The radio listener and onResume fetch only while the matching field is "null".
     */
    private String mTime="null",dTime="null",yTime="null";
    private Dialog showdialog;
    @Override
	protected void onPause() 
	{
		// Marking all three caches as not loaded makes onResume request the current view's data
		// again when the screen returns.
		yTime="null";
		mTime="null";
		dTime="null";
		super.onPause();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        weekText[0] = getString(R.string.sun);
		weekText[1] = getString(R.string.mon);
		weekText[2] = getString(R.string.tue);
		weekText[3] = getString(R.string.wed);
		weekText[4] = getString(R.string.thu);
		weekText[5] = getString(R.string.fri);
		weekText[6] = getString(R.string.sat);
		
        setContentView(R.layout.sr_sensorhistory);
       
        wview=(SensorView)findViewById(R.id.sensorview);
        wcoor=(WattCoordinate)findViewById(R.id.wattcor);
	    radiotimer = (RadioGroup) findViewById(R.id.radiotimer);
	    sensorname=(TextView)findViewById(R.id.sensorname);
	    unittext=(TextView)findViewById(R.id.unittext);
	    ScrollView=(HorizontalScrollView)findViewById(R.id.horizontalScrollView1);
	    cyctime=(TextView)findViewById(R.id.cyctime);
	    
	    showdialog=new Dialog(this,R.style.NoBorderDialog);
	    showdialog.setContentView(R.layout.dialog_progress);
	    
	    // Registered so that GetHistoryWatt reaches mHandler through config.sr_historyHandler;
	    // onDestroy clears it again.
	    config.sr_historyHandler=mHandler;
	    
         // Picks the title and unit from the current sensor's modid, the same codes Caldata uses
         // to scale values: 2 temperature, 3 humidity, 8 pressure. Other codes leave both texts
         // unset here.
         switch(config.detector.get(config.cur_sensor).modid)
	     {
	     case 2:
	     	 sensorname.setText(getString(R.string.temperature));
	     	 unittext.setText("℃");
	     	 break;
	     case 3:
	     	 sensorname.setText(getString(R.string.humidity));
	     	 unittext.setText("%");
	     	 break;
	     case 8:
	     	 sensorname.setText(getString(R.string.pressure));
	     	 unittext.setText("mBar");
	     	 break;
	     default:
	         System.out.printf("111 type=%d\n",config.detector.get(config.cur_sensor).modid);
	   	     break;
	     }
        radiotimer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
        	@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) 
        	{
        		// Each button first compares with cur_history_wat, so reselecting the current view
        		// does nothing. Otherwise it records the view, sets the x-axis unit text, and then
        		// either fetches or redraws from cache.
        		if(checkedId ==R.id.radio1)		
        		{	
        			if(config.cur_history_wat !=0)
        			{
        				config.unit_x=getString(R.string.day);
        				config.cur_history_wat =0;
        				if(dTime.equals("null"))
        				    GetHistoryWatt(0);
        			    else
        			    	updateview(0);
        			}	
        		}
               else if(checkedId == R.id.radio2)		
		        {	
            		if(config.cur_history_wat !=1)
       			    {				
			           config.unit_x=getString(R.string.week);
			           config.cur_history_wat =1;
			           if(mTime.equals("null"))
			              GetHistoryWatt(1);
			           else
			        	 updateview(1);
			     }
		           
		        }
               else if(checkedId == R.id.radio3)		
               {	
	           		if(config.cur_history_wat !=2)
	           		{
	           			config.unit_x=getString(R.string.month);
	           			config.cur_history_wat =2;
				        // The month view requests history type 1 like the week view, so data
				        // fetched for one also serves the other.
				        if(mTime.equals("null"))
			                  GetHistoryWatt(1);
				        else
				   	      updateview(2);
	           		}	
               }
               else 
              {	
          		if(config.cur_history_wat !=3)
       		    {	
       		       config.unit_x=getString(R.string.year);
       		       config.cur_history_wat =3;
			       if(yTime.equals("null"))
			           GetHistoryWatt(2);
			       else
			    	  updateview(3);
       		
                 }	
             }
        	}
        });


		
    }
    
    @Override
	protected void onResume() 
	{
		super.onResume();
		 // Restores the saved view. The listener skips the view that is already current, so the
		 // fetch for data that onPause marked as not loaded is repeated here.
		 if(config.cur_history_wat ==0)		
	     {	 
		    radiotimer.check(R.id.radio1);
            if(dTime.equals("null"))
               GetHistoryWatt(0);
          }
          else if(config.cur_history_wat ==1)		
          {	 
       	    radiotimer.check(R.id.radio2);
            if(mTime.equals("null"))
               GetHistoryWatt(1);
          }
          else if(config.cur_history_wat ==2)		
          {	 
       	    radiotimer.check(R.id.radio3);
            if(mTime.equals("null"))
               GetHistoryWatt(1);
          }else
          {
       	    radiotimer.check(R.id.radio4);
            if(yTime.equals("null"))
                 GetHistoryWatt(2);
          }
	 }
    
    /**
     * Shows the progress dialog, which AnalyData dismisses, and keeps type for the 1013 case of
     * mHandler.
     */
    public void GetHistoryWatt(int type)
    {
    	showdialog.show();
    	this.type=type;
    	if(config.detector.size()==0)
    	{
    		// no sensors known yet: request the detector list of the first device
    		if(config.sr.size()>0)
    		{
    			String cmdnode = String.format("{\"sn\":\"%s\"}",config.sr.get(0).m_id);
    			config.SendHttp(mHandler, config.cmd.GET_SENSOR_DATA, cmdnode,config.sr.get(0).m_url, this);
    		}
    	}
    	else
    	{
    		// Message 1013 goes to mHandler, which builds and sends the history request. After
    		// onDestroy has cleared the handler, nothing is sent.
    		if(config.sr_historyHandler!=null)
        		config.sr_historyHandler.sendEmptyMessage(1013);
    	}
    	
    }
    private Handler mHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1013:
	    		// Requests the stored type for the current sensor of config.curdev. Locale.US
	    		// keeps the number in ASCII digits.
	    		String cmd = String.format(Locale.US, "{\"sn\":\"%s\",\"id\":\"%s\",\"type\":%d}",config.curdev.m_id,config.detector.get(config.cur_sensor).id,type);
	            config.SendHttp(mHandler, config.cmd.GET_HISTORY_SENSOR, cmd,config.curdev.m_url, sr_HistoryActivity.this);
	    		break;
			case config.cmd.GET_HISTORY_SENSOR:			
					// The reply's result code and body arrive in the message bundle under "code"
					// and "response".
					AnalyData(msg.getData().getInt("code"),msg.getData().getString("response"));
					break;
			}
		}
    };
    private void AnalyData(int code,String m_Array ) 
	{
    	showdialog.dismiss();
    	 if(code!=config.RESULT_OK)
         {
             Toast toast = Toast.makeText(this, this.getResources().getString(R.string.failed),
                     Toast.LENGTH_LONG);
             toast.setGravity(Gravity.CENTER, 0, 0);
             toast.show();
         }else
         {
        	 JSONObject jsonObject;
        	 try {
        		 int i;
  				jsonObject = new JSONObject(m_Array);
  				 // The reply's own type field picks the array, so each reply fills the cache it
  				 // belongs to even if the view changed meanwhile. Values are read as integers and
  				 // copied up to the array length; extra entries are dropped.
  				 switch(jsonObject.getInt("type"))
  				 {
  				 case 0:
  					 dTime=jsonObject.getString("date");
  					 JSONArray jsonArray0 = jsonObject.getJSONArray("data");
	                 for(i=0;i< jsonArray0.length() && i< dWatt.length;i++)
	                 {		                      
	                	  dWatt[i]=jsonArray0.getInt(i);
	                 }
  				    	break;
  				 case 1:
  					 mTime=jsonObject.getString("date");
                     JSONArray jsonArray1 = jsonObject.getJSONArray("data");
                     for(i=0;i< jsonArray1.length() && i< mWatt.length;i++)
                     {		                      
                    	  mWatt[i]=jsonArray1.getInt(i);
                     }
  					break;
  				 case 2:
  					 yTime=jsonObject.getString("date");
                     JSONArray jsonArray2 = jsonObject.getJSONArray("data");
                     for(i=0;i< jsonArray2.length() && i< yWatt.length;i++)
                     {		                      
                    	  yWatt[i]=jsonArray2.getInt(i);
                     }
  					break;
  				 }
  				 
  				 
  			} catch (JSONException e) 
  			{
  				e.printStackTrace();
  			}
  			// Runs after a parse error too, redrawing from whatever the arrays already hold. It
  			// draws cur_history_wat, not the reply's type.
  			updateview(config.cur_history_wat);
         }
    }
    public void updateview(int type)
    {
    	// Maps the view index to a point count and data: 0 is 24 hours from dWatt, 1 is the last 7
    	// of 30 days, 2 is all 30 days, and 3 is 12 months from yWatt.
    	switch(type)
    	{
    	case 0:
    		Caldata(24,dTime,dWatt);
    		break;
    	case 1:
    		Caldata(7,mTime,mWatt);
    		break;
    	case 2:
    		Caldata(30,mTime,mWatt);
    		break;
    	case 3:
    		Caldata(12,yTime,yWatt);
    		break;
    	}
    	cyctime.setText(startTime);
		// Both chart views are redrawn after Caldata has set the config chart fields.
		wcoor.invalidate();
    	wview.invalidate();
    }
	/**
	 * Fills config.lineData, config.min_y/max_y and config.coord_x for maxpt points ending at the
	 * present hour, day or month. dat must hold at least lv+maxpt entries.
	 */
	private void Caldata(int maxpt,String ltime,float dat[])
	{
		 int i, lv;
	     lv=0;
	    float max = 0, min = 0;
		
	    // the week view shows the last 7 entries of the 30-day data
	    if(maxpt==7)
		  lv=23;
	  
	     
		// The chart view gets one chart_interval of width per point and the axis view gets one
		// interval. Scrolling to the full width brings the newest points to the visible right end.
		config.max_x=maxpt;
		LinearLayout.LayoutParams pa=new LinearLayout.LayoutParams(config.chart_interval*maxpt,config.end_y+70);
		wview.setLayoutParams(pa);
		LinearLayout.LayoutParams pa2=new LinearLayout.LayoutParams(config.chart_interval,config.end_y+70);
		wcoor.setLayoutParams(pa2);
		ScrollView.scrollTo(config.chart_interval*maxpt, 0);
		// Logging only; no state changes here.
		for(i=0;i< config.detector.size();i++)
	         {
	         	 System.out.printf("i=%d id=%s modid=%d\n",i,config.detector.get(i).id,config.detector.get(i).modid);
	         }
         System.out.printf("cursensor=%d,modid=%d\n",config.cur_sensor,config.detector.get(config.cur_sensor).modid);
       
         // Temperature: a raw 0 means no reading and is drawn as 0. Any other raw value r gives
         // (r-1000)/10, so 1253 becomes 25.3. min and max start at the first point, and zero
         // points count toward them.
         if(config.detector.get(config.cur_sensor).modid==2)
         {
        	 if(dat[lv]==0)
 		     {
 		    	min=max=0;
 		     }
 		     else
 		     {
 		          min=max=(dat[lv]-1000.0f)/10;
 		     }
    		 System.out.printf("temp:  ");
    		 for(i=0;i< maxpt;i++)
 		     {
    			if(dat[i+lv]==0)
    		    {
					config.lineData[i]=0;
    		    }
    			else
    			{
    				config.lineData[i]=(dat[i+lv]-1000.0f)/10;
    			}
    			System.out.printf(" %f ",config.lineData[i]);
 			    if(config.lineData [i]>max )
                	max =config.lineData[i];
                 else if(config.lineData[i]<min)
               	min =config.lineData[i];
 		     }
    		 System.out.printf("\n");
    		 System.out.printf("min=%f max=%f\n",min,max);
         }else if(config.detector.get(config.cur_sensor).modid==3)
         {
        	 // Humidity values are used unscaled, with min and max starting at the first point.
        	 min=max=dat[lv];
    		 for(i=0;i< maxpt;i++)
 		     {
 		         config.lineData[i]=dat[i+lv];
 		         if(config.lineData [i]>max )
                 	max =config.lineData[i];
                  else if(config.lineData[i]<min)
                	min =config.lineData[i];
 		     }
         }
         else if(config.detector.get(config.cur_sensor).modid==8)
         {
        	 // Pressure: raw values are divided by 100, so 101325 gives 1013.25 mBar, and raw 0
        	 // stays 0. With any other modid, lineData is left unchanged and min and max stay 0.
        	 if(dat[lv]==0)
 		     {
 		    	min=max=0;
 		     }
 		     else
 		     {
 		          min=max=dat[lv]/100;
 		     }
    		 for(i=0;i< maxpt;i++)
 		     {
    			if(dat[i+lv]==0)
    		    {
					config.lineData[i]=0;
    		    }
    			else
    			{
    				config.lineData[i]=dat[i+lv]/100;
    			}
 			    if(config.lineData [i]>max )
                	max =config.lineData[i];
                 else if(config.lineData[i]<min)
               	min =config.lineData[i];
 		     }
         }
   
		 // Rounds the axis to steps of 10. The top is always one step above: max 27.3 gives 30,
		 // and max 30 gives 40. min 23.5 gives 20, and min -5.5 gives -10.
		 config.min_y=((int)Math.floor(min/10)*10);
		 config.max_y=((int)(max / 10 + 1) *10);
		 System.out.printf("min=%f ,max=%f\n",config.min_y,config.max_y);
		  // cal is moved back to the first point and stepped forward once per label; calnow stays
		  // at the present for the end of the range text.
		  Calendar   cal=Calendar.getInstance();     
		    Calendar   calnow=Calendar.getInstance();
		   if(maxpt==7)
		   {
			   cal.add(Calendar.DATE,-6);
			     startTime=String.format("%d-%02d-%02d - %d-%02d-%02d",cal.get(Calendar.YEAR),cal.get(Calendar.MONTH)+1,cal.get(Calendar.DATE),calnow.get(Calendar.YEAR),calnow.get(Calendar.MONTH)+1,calnow.get(Calendar.DATE));
			   for(i=0;i< maxpt;i++)
			     {
				   // DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 indexes weekText,
				   // which onCreate fills starting with Sunday.
				   config.coord_x[i]=weekText[cal.get(Calendar.DAY_OF_WEEK)-1];
				   cal.add(Calendar.DATE,1);
			     }  
		   }
		   else if(maxpt==30)
		   {
		     // The 30 labels are day-of-month numbers running from 29 days ago to today.
		     cal.add(Calendar.DATE,-29);
		     startTime=String.format("%d-%02d-%02d - %d-%02d-%02d",cal.get(Calendar.YEAR),cal.get(Calendar.MONTH)+1,cal.get(Calendar.DATE),calnow.get(Calendar.YEAR),calnow.get(Calendar.MONTH)+1,calnow.get(Calendar.DATE));
		    
		     for(i=0;i< maxpt;i++)
		     {
			   config.coord_x[i]=String.format("%02d",cal.get(Calendar.DATE));
			   cal.add(Calendar.DATE,1);
		     }
		   } 
		   else if(maxpt==12)
		   {
			 // Twelve month numbers ending with the present month; in March, for example, they run
			 // from 04 of last year to 03.
			 cal.add(Calendar.MONTH,-11);
		     startTime=String.format("%d-%02d - %d-%02d",cal.get(Calendar.YEAR),cal.get(Calendar.MONTH)+1,calnow.get(Calendar.YEAR),calnow.get(Calendar.MONTH)+1);
		   
		     for(i=0;i< maxpt;i++)
		     {
			    config.coord_x[i]=String.format("%02d",cal.get(Calendar.MONTH)+1);
			    cal.add(Calendar.MONTH,1);
		     }
		   }else
		   {
			 // Any other count is the 24-hour view: at 14:20 the labels run from 15:00 yesterday
			 // to 14:00 today.
			 cal.add(Calendar.HOUR_OF_DAY,-23);
		     startTime=String.format("%d-%02d-%02d %02d:00 - %d-%02d-%02d %02d:00",cal.get(Calendar.YEAR),cal.get(Calendar.MONTH)+1,cal.get(Calendar.DATE),cal.get(Calendar.HOUR_OF_DAY),calnow.get(Calendar.YEAR),calnow.get(Calendar.MONTH)+1,calnow.get(Calendar.DATE),calnow.get(Calendar.HOUR_OF_DAY));
			  
		    for(i=0;i< maxpt;i++)
		    {
			   config.coord_x[i]=String.format("%d:00",cal.get(Calendar.HOUR_OF_DAY));
			   cal.add(Calendar.HOUR_OF_DAY,1);
		   }
		    
		   } 
		    
		
	}  
   
   
   
    
    @Override
	protected void onDestroy()
    {
    	// Cleared so that the sensor poll stops asking a closed screen for history.
    	config.sr_historyHandler=null;
    	super.onDestroy();
    }

    public void OnBack(View v)
    {
    	// Closes the screen; onPause then clears the cached data.
    	finish();
    }
}
