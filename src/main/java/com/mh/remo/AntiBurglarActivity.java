/*
 * Screen for reading and changing a device's arming schedule: on or off, a start and end time, the
 * weekdays it repeats on and which of six ports it covers. On creation it shows a progress dialog
 * and posts a GET_RANDOM request; the handler dismisses the dialog, AnalyRandom parses the reply
 * into the shared arrays, and the checkboxes and time labels are filled from them. Tapping Done
 * copies the checkboxes back into those arrays, validates them and posts CTRL_RANDOM, whose reply
 * closes the dialog and the screen. A device whose config.curdev.m_num is 1 hides the port row and
 * sends a one-element port list.
 */
package com.mh.remo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "DefaultLocale", "NewApi", "HandlerLeak" })
public class AntiBurglarActivity extends Activity implements View.OnClickListener
{
	private Button titleLeftBt;
	private ToggleButton randomTb;
	private RelativeLayout startTimeRl, endTimeRl;
	private TextView startTimeTv, endTimeTv;
	// Index 0 is Sunday through index 6 Saturday, matching Calendar.DAY_OF_WEEK minus one.
	private CheckBox[] weekCb = new CheckBox[7];
	private CheckBox[] portCb = new CheckBox[6];
	private LinearLayout repeatLy, doneLy, switchLy;
	private boolean isBurglar = false;
	private Dialog showdialog;
	// One flag per weekday, 1 for on and 0 for off, indexed like weekCb.
	private int[] weekday = new int[7] ;
	// Held as [hour, minute] and sent as minutes since midnight, e.g. 08:30 becomes 510.
	private int[] startTime = new int[2] ;
	private int[] endTime = new int[2] ;
	// One flag per port, 1 for selected, indexed like portCb and portName.
	private int[] port = new int[6] ;
	private TextView[] portName = new TextView[6];
	// Receives the replies of config.SendHttp, told apart by msg.what, with the result code and
	// body in the message's data bundle.
	private Handler handler = new Handler() 
	{ 
	@Override 
	public void handleMessage(Message msg) 
	{ 
		super.handleMessage(msg); 
		switch (msg.what) 
		{ 
		case config.cmd.GET_RANDOM:    
        {   
        	showdialog.dismiss();
			AnalyRandom(msg.getData().getInt("code"), msg.getData().getString("response"));
			// One loop of seven covers both arrays; the i < 6 guard keeps it inside the six port
			// boxes.
			if (isBurglar) 
			{   
				randomTb.setChecked(true);
				for(int i = 0 ; i < 7; i++)
				{
					if (i < 6 && port[i] == 1) portCb[i].setChecked(true);
                	if (weekday[i] == 1) weekCb[i].setChecked(true);
				}
            } else 
            {
            	randomTb.setChecked(false);
            	startTimeRl.setVisibility(View.INVISIBLE);
        		endTimeRl.setVisibility(View.INVISIBLE);
        		repeatLy.setVisibility(View.INVISIBLE);
        		switchLy.setVisibility(View.INVISIBLE);
            	// When disarmed, today is preselected; DAY_OF_WEEK runs 1 for Sunday to 7, so a
            	// Wednesday (4) checks weekCb[3].
            	int weekDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            	weekCb[weekDay - 1].setChecked(true);
            	weekday[weekDay - 1] = 1;
            }
			// Times are zero padded, so 7 h 5 min shows as 07:05.
			startTimeTv.setText(String.format("%02d:%02d", startTime[0], startTime[1]));
			endTimeTv.setText(String.format("%02d:%02d", endTime[0], endTime[1]));
			
		}  
		break;
		case config.cmd.CTRL_RANDOM:
		 { 
		 	// The result code of the save is not read here; any reply dismisses the progress
		 	// dialog and closes the screen.
		 	showdialog.dismiss();
		 	finish();
		 } 
		 break; 
		}
	} 
	}; 
	@Override 
	public void onCreate(Bundle savedInstanceState) 
	{ 
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_anti_burglar);
		initViews();
		initEvents();
		inits();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	
	@Override
	public void onClick(View view) 
	{
		switch (view.getId()) 
		{
		case R.id.random_start_time_rl:
			eventStartTime();
			break;
		case R.id.random_end_time_rl:
			eventEndTime();
			break;
		case R.id.random_done_ly:
			if (isBurglar)
			{
				// When armed, a window that ends at or after its start but less than 60 minutes
				// later is refused: 08:00 to 08:30 gives 510 - 480 = 30 and shows the hint. An end
				// before the start, such as 22:00 to 01:00, passes this check.
				if ((endTime[0] * 60 + endTime[1] >= startTime[0] * 60 + startTime[1])
						&& (endTime[0] * 60 + endTime[1]) - (startTime[0] * 60 + startTime[1]) < 60 )
				{
					Toast.makeText(this, R.string.random_hint4, Toast.LENGTH_SHORT).show();;
				}else eventDone();
			}else eventDone();
			break;
		case R.id.title_left:
			finish();
			break;
		default:
			break;
		}
	}

	private void eventStartTime() 
	{
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() 
		{
			@Override
			public void onTimeSet(TimePicker timePicker, int hourOfDay,int minute) 
			{
				startTime[0] = hourOfDay;
				startTime[1] = minute;
				startTimeTv.setText(String.format("%02d:%02d", hourOfDay, minute));
			}
		}, startTime[0], startTime[1], true).show();
	}

	private void eventEndTime() 
	{
		
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() 
		{
			@Override
			public void onTimeSet(TimePicker timePicker, int hourOfDay,int minute) 
			{
				endTime[0] = hourOfDay;
				endTime[1] = minute;
				endTimeTv.setText(String.format("%02d:%02d", hourOfDay, minute));
			}
		}, endTime[0], endTime[1], true).show();
	}
	
	// Copies every checkbox into weekday and port, then sends only if at least one day and, for
	// multi-port devices, at least one port is ticked; disarming skips both checks.
	private void eventDone()
	{
		boolean iswCheck = false;
		boolean ispCheck = false;
		
		for (int i = 0; i < 7; i++)
		{
			if (i < 6) { if (portCb[i].isChecked()){port[i] = 1;} else {port[i] = 0;} }
			if (weekCb[i].isChecked()){weekday[i] = 1;} else {weekday[i] = 0;}
		}
		for (int i = 0; i < 7; i++)
		{
			if (weekCb[i].isChecked()){ iswCheck = true; break;}
		}
		// A single-port device needs no port choice, so the port check is treated as passed.
		if (config.curdev.m_num != 1)
		{
			for (int i = 0 ; i < 6; i++)
			{
				if (portCb[i].isChecked()){ ispCheck = true; break;}
			}
		}else ispCheck = true;
		// Turning arming off is always accepted, whatever boxes are ticked.
		if (isBurglar == false)
		{
			iswCheck = true;
			ispCheck = true;
		}
		if (iswCheck && ispCheck)
		{
			setData();
		}else
		{
			Toast.makeText(this, R.string.OperationFailed, Toast.LENGTH_SHORT).show();
		}
	}
	
	protected void initViews()
	{
		titleLeftBt = (Button) findViewById(R.id.title_left);
		randomTb = (ToggleButton) findViewById(R.id.eandom_switch);
		startTimeRl = (RelativeLayout) findViewById(R.id.random_start_time_rl);
		startTimeTv = (TextView) findViewById(R.id.random_start_time);
		endTimeRl = (RelativeLayout) findViewById(R.id.random_end_time_rl);
		endTimeTv = (TextView) findViewById(R.id.random_end_time);
		weekCb[0] = (CheckBox) findViewById(R.id.random_repeat_sun);
		weekCb[1] = (CheckBox) findViewById(R.id.random_repeat_mon);
		weekCb[2] = (CheckBox) findViewById(R.id.random_repeat_tue);
		weekCb[3] = (CheckBox) findViewById(R.id.random_repeat_wed);
		weekCb[4] = (CheckBox) findViewById(R.id.random_repeat_thu);
		weekCb[5] = (CheckBox) findViewById(R.id.random_repeat_fri);
		weekCb[6] = (CheckBox) findViewById(R.id.random_repeat_sat);
		repeatLy = (LinearLayout) findViewById(R.id.random_repeat_ly);
		doneLy = (LinearLayout) findViewById(R.id.random_done_ly);
		switchLy = (LinearLayout) findViewById(R.id.random_switch_ly);
		portCb[0] = (CheckBox) findViewById(R.id.random_repeat_1);
		portCb[1] = (CheckBox) findViewById(R.id.random_repeat_2);
		portCb[2] = (CheckBox) findViewById(R.id.random_repeat_3);
		portCb[3] = (CheckBox) findViewById(R.id.random_repeat_4);
		portCb[4] = (CheckBox) findViewById(R.id.random_repeat_5);
		portCb[5] = (CheckBox) findViewById(R.id.random_repeat_6);
		portName[0] = (TextView) findViewById(R.id.port_1);
		portName[1] = (TextView) findViewById(R.id.port_2);
		portName[2] = (TextView) findViewById(R.id.port_3);
		portName[3] = (TextView) findViewById(R.id.port_4);
		portName[4] = (TextView) findViewById(R.id.port_5);
		portName[5] = (TextView) findViewById(R.id.port_6);
	}
	
	protected void initEvents()
	{
		titleLeftBt.setOnClickListener(this);
		startTimeRl.setOnClickListener(this);
		endTimeRl.setOnClickListener(this);
		// Walks the seven weekday boxes and uses the same index for the six port boxes, guarded by
		// the port array length.
		for (int i = 0; i < weekCb.length; i++) 
		{
			if (i < portCb.length) {portCb[i].setOnClickListener(this);}
			weekCb[i].setOnClickListener(this);
		}
		doneLy.setOnClickListener(this);
		randomTb.setOnClickListener(new View.OnClickListener()
		{
			@Override
            public void onClick(View v)
            {
            	// The switch row is shown only for devices with more than one port, matching the
            	// check in eventDone.
            	if (randomTb.isChecked())
            	{
            		isBurglar = true;
            		startTimeRl.setVisibility(View.VISIBLE);
            		endTimeRl.setVisibility(View.VISIBLE);
            		repeatLy.setVisibility(View.VISIBLE);
            		if (config.curdev.m_num != 1) switchLy.setVisibility(View.VISIBLE);
            	}else 
            	{
            		isBurglar = false;
            		startTimeRl.setVisibility(View.INVISIBLE);
            		endTimeRl.setVisibility(View.INVISIBLE);
            		repeatLy.setVisibility(View.INVISIBLE);
            		switchLy.setVisibility(View.INVISIBLE);
            	}
            	// Redraws the labels from the arrays so they show the stored times once the rows
            	// reappear.
            	startTimeTv.setText(String.format("%02d:%02d", startTime[0], startTime[1]));
    			endTimeTv.setText(String.format("%02d:%02d", endTime[0], endTime[1]));
            }
		});
	}
	
	protected void inits() 
	{
		// The dialog must exist before the request goes out, because the handler dismisses it when
		// the reply arrives.
		showdialog= new Dialog(this,R.style.NoBorderDialog);
    	showdialog.setContentView(R.layout.dialog_progress);
		showdialog.show();
		getAntiBurglar();
		if (config.curdev.m_num == 1) {switchLy.setVisibility(View.INVISIBLE);}
		// Expects config.curdev.pname to hold at least six names, one per port label.
		for (int i = 0; i < portName.length; i++) portName[i].setText(config.curdev.pname[i]);
	}
	
    private void setData()
    {
    	String tempData = null;
    	showdialog.show();
    	if(config.curdev.m_num == 1)
    	{
    		// Locale.US keeps the numbers in ASCII digits; here the single port value simply
    		// mirrors the arm flag.
    		tempData = String.format(Locale.US, "{\"sn\":\"%s\",\"en\":%d,\"port\":[%d],\"time\":[%d,%d],\"week\":[%d,%d,%d,%d,%d,%d,%d]}", 
	    			config.curdev.m_id, isBurglar ? 1:0, isBurglar ? 1:0, startTime[0] * 60 + startTime[1], endTime[0] * 60 + endTime[1], 
	    			weekday[0], weekday[1], weekday[2], weekday[3], weekday[4], weekday[5], weekday[6]);
    	}else
    	{
    		tempData = String.format(Locale.US, "{\"sn\":\"%s\",\"en\":%d,\"port\":[%d,%d,%d,%d,%d,%d],\"time\":[%d,%d],\"week\":[%d,%d,%d,%d,%d,%d,%d]}", 
	    			config.curdev.m_id, isBurglar ? 1:0, port[0], port[1], port[2], port[3], port[4], port[5], 
	    			startTime[0] * 60 + startTime[1], endTime[0] * 60 + endTime[1], 
	    			weekday[0], weekday[1], weekday[2], weekday[3], weekday[4], weekday[5], weekday[6]);
    		
    	}
    	System.out.printf("senddata:%s\r\n", tempData);
		// The reply arrives on the handler as CTRL_RANDOM.
		config.SendHttp(handler, config.cmd.CTRL_RANDOM, tempData, config.curdev.m_url, this);
    }
	// A failed result shows a centred toast and closes the screen; otherwise the "en", "port",
	// "time" and "week" fields are copied into the shared state. A JSONException is only printed,
	// so fields parsed before it keep their new values and the rest keep their old ones.
	private  void    AnalyRandom(int m_Result,String m_Array)      
	{     
		if(m_Result != config.RESULT_OK)
	   	{
	   		 Toast toast = Toast.makeText(AntiBurglarActivity.this, getString(R.string.failed), Toast.LENGTH_LONG);
	   		 toast.setGravity(Gravity.CENTER, 0, 0);
	   		 toast.show();
	   		 finish();
	   	}else 
	   	{
	   		try 
            {
	   			if (m_Result == config.RESULT_OK)
	   			{
	   				JSONObject object = new JSONObject(m_Array);
	   				/*获取布防或撤防状态*/
	   				int state = object.getInt("en");
	   				isBurglar = state == 1 ? true : false ;
	   				/*获取布防或撤防端口*/
	   				JSONArray parray = new JSONArray(object.getString("port"));
	   				for(int i = 0 ; i < parray.length(); i++)
	   					port[i] = parray.getInt(i);
	   				/*获取布防开始时间和结束时间*/
	   				JSONArray tarray = new JSONArray(object.getString("time"));
	   				// Minutes are split back into hour and minute: 510 gives 510 / 60 = 8 and 510
	   				// % 60 = 30.
	   				startTime[0] = tarray.getInt(0) / 60 ;
	   				startTime[1] = tarray.getInt(0) % 60;
	   				endTime[0] = tarray.getInt(1) / 60 ;
	   				endTime[1] = tarray.getInt(1) % 60;

	   				/*获取布防周数*/
	   				JSONArray warray = new JSONArray(object.getString("week"));
	   				for(int i = 0 ; i < warray.length(); i++)
	   					weekday[i] = warray.getInt(i);
	   			}
	   		}
	   		catch (JSONException e) 
	        {
	   			e.printStackTrace();
	        }  
	   	}
	}
	/**
	 * 获取布防信息
	 */
	private void getAntiBurglar()
	{
		// The query carries only the device serial; the reply comes back as GET_RANDOM.
		String tempData = String.format("{\"sn\":\"%s\"}",config.curdev.m_id);
		config.SendHttp(handler, config.cmd.GET_RANDOM, tempData, config.curdev.m_url, this);
	}
}
