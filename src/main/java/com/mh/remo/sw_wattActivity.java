/*
 * Shows a socket's recorded power use over the last 24 hours, 7 days, 30 days or 12 months, either
 * as energy or as cost. Radio buttons set config.cur_history_wat and config.cur_type_wat. When the
 * needed buffer is not loaded, GetHistoryWatt posts a request, and the reply comes back through
 * mHandler to AnalyData, which fills the buffer. updateview then calls Caldata to write the shared
 * config chart fields (lineData, coord_x, max_y) before invalidating WattView and WattCoordinate.
 * Price and currency are edited in SetCash and sent by SendCash, and AnalyCash handles that reply.
 */
package com.mh.remo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class sw_wattActivity extends Activity {
	private HorizontalScrollView ScrollView;
	
	private TextView cashcost;
	private RadioGroup radiotimer;
	private RadioGroup radiotype;
	private TextView tunit;
	private TextView unitcost;
	private RelativeLayout costlayout;
	/**
	 * Text of the charted time range, written by Caldata and shown in cyctime by updateview.
	 */
	private String startTime="";

	/**
	 * Weekday labels indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0.
	 */
	private String []weekText=new String[7];
	
	private WattView wview=null;
	private WattCoordinate wcoor=null;
	
	private TextView socketname;
	private TextView devtext;
	/**
	 * Row of the history arrays being charted: 0 is the whole device and i is outlet i as picked
	 * in OnList.
	 */
	private int item=0;
	/**
	 * Row 0 holds the sum over all outlets and rows 1 to 6 hold one outlet each; the 30 daily
	 * values feed both the week and the month view.
	 */
	private float [][]mWatt=new float[7][30]; 
	/**
	 * Same row layout, one value per hour of the last 24.
	 */
	private float [][]dWatt=new float[7][24];
	/**
	 * Same row layout, one value per month of the last 12.
	 */
	private float [][]yWatt=new float[7][12];
	/**
	 * Holds the date of the last reply, or the text "null" while no data is loaded; the views
	 * fetch again only while it is "null".
	 */
	private String mTime="null";
	private String dTime="null";
	private String yTime="null";
	private TextView cyctime;
	
    private Dialog showdialog;
    
	@Override
	protected void onPause() {
		// Clearing all three marks forces a fresh request on the next onResume, so coming back to
		// the screen reloads the history.
		yTime="null";
		mTime="null";
		dTime="null";
		super.onPause();
	}
		
	@SuppressLint("HandlerLeak")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weekText[0]=getString(R.string.sun);
        weekText[1]=getString(R.string.mon);
        weekText[2]=getString(R.string.tue);
        weekText[3]=getString(R.string.wed);
        weekText[4]=getString(R.string.thu);
        weekText[5]=getString(R.string.fri);
        weekText[6]=getString(R.string.sat);
        
        setContentView(R.layout.sw_watt);
        
        
        wview=(WattView) findViewById(R.id.chartview);
        wcoor=(WattCoordinate) findViewById(R.id.wattcor);
        
        radiotimer=(RadioGroup)findViewById(R.id.radiotimer);
        radiotype=(RadioGroup)findViewById(R.id.radiotype);
        socketname=(TextView)findViewById(R.id.sockname);
        devtext=(TextView)findViewById(R.id.SelectDevBtn);
        tunit=(TextView)findViewById(R.id.tunit);
        unitcost=(TextView)findViewById(R.id.unitcost);
        cashcost=(TextView)findViewById(R.id.cashcost);
        costlayout=(RelativeLayout)findViewById(R.id.costlayout);
        ScrollView=(HorizontalScrollView)findViewById(R.id.horizontalScrollView1);
        cyctime=(TextView)findViewById(R.id.cyctime); 
        showdialog=new Dialog(this, R.style.NoBorderDialog);
        showdialog.setContentView(R.layout.dialog_progress);
        
    	// Y-axis label, read by the chart views through config.
    	config.unit_y=getResources().getString(R.string.power);
    	
		radiotimer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// With no device there is no sn or url to query, so both listeners do nothing.
				if (config.sw.size()==0)
				{
					return;
				}
				if (checkedId==R.id.radio1)
				{
					// Each branch acts only when the period actually changes, which also stops the
					// check() calls in onResume from sending a second request, since onResume only
					// checks the button matching the period already stored.
					if (config.cur_history_wat!=0)
					{
						config.unit_x=getString(R.string.day);
				    	config.cur_history_wat=0;
				    	if (dTime.equals("null"))
				    	{
				    		GetHistoryWatt(0);
				    	}
				    	else
				    	{
					    	updateview();
				    	}
					}
				}
				else if (checkedId==R.id.radio2)
				{
					if (config.cur_history_wat!=1)
					{
						config.unit_x=getString(R.string.week);
				    	config.cur_history_wat=1;
				    	// Week and month share mWatt and the type 1 request; the week view charts
				    	// only its last 7 entries.
				    	if (mTime.equals("null"))
				    	{
				    		GetHistoryWatt(1);
				    	}
				    	else
				    	{
					    	updateview();
				    	}
					}
				}
				else if (checkedId==R.id.radio3)
				{
					if (config.cur_history_wat!=2)
					{
						config.unit_x=getString(R.string.month);
				    	config.cur_history_wat=2;
				    	if (mTime.equals("null"))
				    	{
				    		GetHistoryWatt(1);
				    	}
				    	else
				    	{
					    	updateview();
				    	}
					}
				}
				else
				{
					// The remaining button, year, uses request type 2 and yWatt.
					if (config.cur_history_wat!=3)
					{
						config.unit_x=getString(R.string.year);
				    	config.cur_history_wat=3;
						if (yTime.equals("null"))
				    	{
				    		GetHistoryWatt(2);
				    	}
				    	else
				    	{
					    	updateview();
				    	}
					}
				}
			}
		});
		

		radiotype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (config.sw.size()==0)
				{
					return;
				}
				// radio5 charts energy and radio6 cost; only a redraw is needed, because cost is
				// derived from the same data.
				if (checkedId==R.id.radio5)
				{
					if (config.cur_type_wat!=0)
					{
				    	config.cur_type_wat=0;
				    	updateview();
					}
				}
				else if (checkedId==R.id.radio6)
				{
					if (config.cur_type_wat!=1)
					{
				    	config.cur_type_wat=1;
				    	updateview();
					}
				}
			}
		});
    }   
    
	@Override
	protected void onResume() {
	
		super.onResume();
		if (config.sw.size()==0)
		{
		    Toast toast = Toast.makeText(this, getResources().getString(R.string.nodevice), Toast.LENGTH_LONG);
		    toast.setGravity(Gravity.CENTER, 0, 0);
		    toast.show();
			socketname.setText(getResources().getString(R.string.nodevice));
		}
		else
		{
			// The radio buttons are synced with the kept state before loading, so the buttons and
			// the chart agree when the screen returns.
			if (config.cur_type_wat==0)
			{
				radiotype.check(R.id.radio5);
			}
			else
			{
				radiotype.check(R.id.radio6);
			}
			devtext.setText(config.curdev.m_name);
			// A single-outlet device has no per-outlet choice, so the outlet name is hidden.
			if (config.curdev.m_num==1){
				socketname.setVisibility(View.GONE);
			}
			else
			{
				socketname.setVisibility(View.VISIBLE);
				socketname.setText(config.curdev.m_name);
			}
			// Only what the chosen period needs is loaded: day uses type 0, week and month use
			// type 1, and year uses type 2.
			if (config.cur_history_wat==0)
			{
				radiotimer.check(R.id.radio1);
				if (dTime.equals("null"))
				{
					GetHistoryWatt(0);
					
				}
				else
				{
					updateview();
				}
			}
			else if (config.cur_history_wat==1)
			{
				radiotimer.check(R.id.radio2);
				if (mTime.equals("null"))
				{
					GetHistoryWatt(1);
				}
				else
				{
					updateview();
				}
				
			}
			else if (config.cur_history_wat==2)
			{
				radiotimer.check(R.id.radio3);
				if (mTime.equals("null"))
				{
					GetHistoryWatt(1);
				}
				else
				{
					updateview();
				}
				
			}
			else
			{
				radiotimer.check(R.id.radio4);
				if (yTime.equals("null"))
				{
					GetHistoryWatt(2);
				}
				else
				{
					updateview();
				}
				
			}

		}
		
	}
	
	/**
	 * Currency signs indexed by config.unit, which is also the money value sent to and read from
	 * the device.
	 */
	private String[] strCash={"\u20ac","$","\u00a5","CHF"};
	@SuppressLint("NewApi")
	public void SetCash(View v)
	{
		int[]data=new int[2];
		// The price is split into whole and cent parts for the two pickers, e.g. 1.35 gives ca=135
		// and data {1, 35}.
		int ca=Math.round(config.cash*100);
		data[0]=ca/100;
		data[1]=ca%100;
		LayoutInflater factory = getLayoutInflater();//取得factory
		View viewinput = factory.inflate(R.layout.inputcost, null);
        final NumberPicker unit=(NumberPicker) viewinput.findViewById(R.id.unit);
        final NumberPicker data1 =(NumberPicker) viewinput.findViewById(R.id.data1);
        final NumberPicker data2=(NumberPicker) viewinput.findViewById(R.id.data2);
        unit.setDisplayedValues(strCash);
        unit.setMinValue(0);
        unit.setMaxValue(strCash.length - 1);
        unit.setValue(config.unit);
        
		// The whole-part picker only offers 0 to 2, so prices from 0.00 to 2.99 can be entered.
		data1.setDisplayedValues(new String[]{"0", "1", "2"});
		data1.setMinValue(0);
		data1.setMaxValue(2);
        data1.setValue(data[0]);

		String [] val=new String[100];
		for (int i=0;i<100;i++)
		{
			val[i]=String.format("%02d",i);
		}
        data2.setDisplayedValues(val);
        data2.setMinValue(0);
        data2.setMaxValue(99);
        data2.setValue(data[1]);
        new AlertDialog.Builder(this)
        .setTitle(R.string.costtitle)
        .setView(viewinput)
        .setPositiveButton("ok", new DialogInterface.OnClickListener() {  
            @Override
            public void onClick(DialogInterface arg0, int arg1) { 
            	// A zero price is ignored and nothing is sent; otherwise e.g. 1 and 05 give cash
            	// 1.05, which is stored before SendCash so the request carries it.
            	if (data1.getValue()!=0 || data2.getValue()!=0)
            	{
            		config.unit=unit.getValue();
            		config.cash=(data1.getValue()*100+data2.getValue())/100f;
            		SendCash();
            	}
            }  
        }).create().show();
	}
	
	private void SendCash()
	{
        // Locale.US keeps the number format fixed; cost goes as a string and money as the currency
        // index.
        String body=String.format(Locale.US, "{\"sn\":\"%s\",\"cost\":\"%s\",\"money\":%d}",
				config.curdev.m_id,
				Float.toString(config.cash),
				config.unit);
        // The reply is posted to mHandler as CTRL_CASH and ends in AnalyCash.
        config.SendHttp(mHandler, config.cmd.CTRL_CASH, body, config.curdev.m_url, sw_wattActivity.this);
	}
	
	private void AnalyCash(int code)
	{
        Toast toast;
		// On success the chart is redrawn, because cost mode multiplies by the new price.
		if (code==config.RESULT_OK)
		{					
            toast = Toast.makeText(this, getResources().getString(R.string.successful), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            updateview();
		}
		else
		{
            toast = Toast.makeText(this, getResources().getString(R.string.failed), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
		}
		toast.show();
	}	
	
	public void OnList(View v)
	{
		// There is nothing to choose when there is no device or only one outlet.
		if (config.sw.size()==0 || config.curdev.m_num==1)
		{
			return;
		}
		// Entry 0 is the device itself and entry i+1 is outlet i, matching the row layout of the
		// history arrays.
		String []list=new String[config.curdev.m_num+1];
		list[0]=config.curdev.m_name;
		for (int i=0;i<config.curdev.m_num;i++)
		{
			list[i+1]=config.curdev.pname[i];
		}

		new AlertDialog.Builder(this)
		.setTitle(getResources().getString(R.string.port))
		.setSingleChoiceItems(list,item,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The chosen index is used directly as the row, so no new request is made; item
				// also preselects it next time.
				item=which;
				if (item==0)
				{
					socketname.setText(config.curdev.m_name);
				}
				else
				{
					socketname.setText(config.curdev.pname[item-1]);
				}
				updateview();
				dialog.dismiss();
			}
		}).setNegativeButton(getString(R.string.cancel),null).show();
	
	}
	
	// 205: reply to the cost update, 510: reply to the history request
	@SuppressLint("HandlerLeak")
	private Handler mHandler=new Handler(){

		// Each reply carries its result code in the message Bundle, and the history reply also
		// carries its body there.
		@Override
		public void handleMessage(Message msg) {				
			switch(msg.what)
			{
			case config.cmd.CTRL_CASH:
				AnalyCash(msg.getData().getInt("code"));
				break;
			case config.cmd.GET_HISTORY_WAT:
				AnalyData(msg.getData().getInt("code"),msg.getData().getString("response"));
				break;
			default:
				break;
			}
			
		}
	};
	public void GetHistoryWatt(int type)
	{
		// The progress dialog stays up until AnalyData dismisses it on the reply.
		showdialog.show();
    	// type 0 asks for hourly, 1 for daily and 2 for monthly values.
    	String body=String.format(Locale.US, "{\"sn\":\"%s\",\"type\":%d}",config.curdev.m_id,type);
        config.SendHttp(mHandler, config.cmd.GET_HISTORY_WAT, body, config.curdev.m_url, sw_wattActivity.this);
	}
	
	private void AnalyData(int code,String response)
	{
		showdialog.dismiss();
		if (code!=config.RESULT_OK)
		{					
            Toast toast = Toast.makeText(this, getResources().getString(R.string.failed), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
		}
		else
		{
			try {
				JSONObject jsonObject=new JSONObject(response);
				// Price and currency come with every history reply; an empty cost keeps the
				// previous price.
				config.unit=jsonObject.getInt("money");
				if (!jsonObject.getString("cost").equals(""))
				{
					config.cash=Float.parseFloat(jsonObject.getString("cost"));
				}
				JSONArray jsonArray=jsonObject.getJSONArray("watt");
				// The type in the reply, not the one requested, chooses which buffer is filled,
				// and storing its date marks that buffer loaded.
				switch(jsonObject.getInt("type"))
				{
				case 0:					
					dTime=jsonObject.getString("date");
					// Row 0 is reset before summing so totals do not build on an earlier reply;
					// outlet rows are overwritten in place.
					for (int i=0;i<24;i++)
					{
						dWatt[0][i]=0f;
					}
					// Sub-array i is outlet i+1, so at most 6 sub-arrays fit, each holding at most
					// 24 values here (30 and 12 in the other cases). Each string value is parsed
					// and also added into row 0, e.g. outlets at 10 and 30 in one hour give 40.
					for (int i=0;i<jsonArray.length();i++)
					{
						JSONArray jsonwatt=jsonArray.getJSONArray(i);
						for (int j=0;j<jsonwatt.length();j++)
						{
							dWatt[i+1][j]=Float.parseFloat(jsonwatt.getString(j));
							dWatt[0][j]+=Float.parseFloat(jsonwatt.getString(j));
						}
					}
				    break;
				case 1:
					mTime=jsonObject.getString("date");
					for (int i=0;i<30;i++)
					{
						mWatt[0][i]=0f;
					}
					for (int i=0;i<jsonArray.length();i++)
					{
						JSONArray jsonwatt=jsonArray.getJSONArray(i);
						for (int j=0;j<jsonwatt.length();j++)
						{
							mWatt[i+1][j]=Float.parseFloat(jsonwatt.getString(j));
							mWatt[0][j]+=Float.parseFloat(jsonwatt.getString(j));
						}
					}
				    break;
				case 2:
					yTime=jsonObject.getString("date");
					for (int i=0;i<12;i++)
					{
						yWatt[0][i]=0f;
					}
					for (int i=0;i<jsonArray.length();i++)
					{
						JSONArray jsonwatt=jsonArray.getJSONArray(i);
						for (int j=0;j<jsonwatt.length();j++)
						{
							yWatt[i+1][j]=Float.parseFloat(jsonwatt.getString(j));
							yWatt[0][j]+=Float.parseFloat(jsonwatt.getString(j));
						}
					}
				    break;
					
				}
			} catch (JSONException e) {
				// On a parse error the buffers keep whatever was filled before it, and the chart
				// is still redrawn.
				e.printStackTrace();
			}
			updateview();
		}
	}

	public void OnSelDev(View v)
	{		
		AlertDialog.Builder listDlg=new AlertDialog.Builder(sw_wattActivity.this);
		final AlertDialog dlg;
		View listview=getLayoutInflater().inflate(R.layout.devlist, null);
		ListView myListView=(ListView)listview.findViewById(R.id.devlistview);
		myListView.setAdapter(config.sw_listItemAdapter);
		listDlg.setView(listview);
		dlg=listDlg.show();
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Switching device resets the outlet row and all load marks, then reruns onResume
				// to fetch data for the new device.
				config.cur_sw=arg2;
				config.curdev=config.sw.get(config.cur_sw);
				config.saveswid(config.sw.get(config.cur_sw).m_id);
				dlg.dismiss();
				devtext.setText(config.curdev.m_name);
				item=0;
				dTime=mTime=yTime="null";
				socketname.setText(config.curdev.m_name);
				onResume();
			}
		});
	}

	public void updateview()
	{
		// Caldata must run first, since it fills config.lineData, coord_x, max_y and startTime,
		// which the labels and charts below use.
		float tot=0;
		switch(config.cur_history_wat)
		{
		case 0:
			tot=Caldata(24,dTime,dWatt[item]);
			break;
		case 1:
			tot=Caldata(7,mTime,mWatt[item]);
			break;
		case 2:
			tot=Caldata(30,mTime,mWatt[item]);
			break;
		case 3:
			tot=Caldata(12,yTime,yWatt[item]);
			break;
		
		}
		// Energy mode shows the total in kWh. Cost mode shows the price and the total times the
		// price, e.g. a total of 12.5 at a price of 0.20 gives 2.50 with the currency sign.
		if (config.cur_type_wat==0)
		{
			costlayout.setVisibility(View.INVISIBLE);
			String strTot=String.format("%.2f",tot);
			tunit.setText(getString(R.string.kwh));
			cashcost.setText(strTot+" "+getString(R.string.kwh));
		}
		else
		{
			costlayout.setVisibility(View.VISIBLE);
			String str=String.format("%.2f",config.cash);
			unitcost.setText(str);
			String strTot=String.format("%.2f",config.cash*tot);
			tunit.setText(strCash[config.unit]);
			cashcost.setText(strTot+" "+strCash[config.unit]);
		}
		cyctime.setText(startTime);
		wcoor.invalidate();		
		wview.invalidate();
	}
	
	/**
	 * Fills the shared chart fields for maxpt points from dat and returns their sum, with each
	 * value divided by 1000 first. Only the week view starts at offset 23, so it takes entries 23
	 * to 29, the last 7 of the 30 daily values.
	 */
	public float Caldata(int maxpt,String ltime,float[] dat)
	{
		float totalwatt=0;
		int lv=0;
		if (maxpt==7)
		{
			lv=23;
		}
		config.max_x=maxpt;
		// The chart is maxpt columns wide and the axis view one column wide, both end_y+70 high;
		// scrolling to the full width brings the newest point into view.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams((config.chart_interval+config.chart_width)*maxpt,config.end_y+70);
		wview.setLayoutParams(params);
		params=new LinearLayout.LayoutParams(config.chart_interval+config.chart_width,config.end_y+70);
		wcoor.setLayoutParams(params);
		ScrollView.scrollTo((config.chart_interval+config.chart_width)*maxpt, 0);
		// dmax starts at the first charted point so the loop can find the largest one.
		float dmax=dat[lv]/1000.0f;
		for (int i=0;i<maxpt;i++)
		{
			config.lineData[i]=dat[i+lv]/1000f;
			totalwatt+=config.lineData[i];
			if (config.lineData[i]>dmax)
			{
				dmax=config.lineData[i];
			}
		}
		System.out.printf("dmax=%f\n",dmax);
		config.min_y=0;
		// The y-axis top is rounded up: below 0.1 gives 0.1, between 0.1 and 1 gives 1, and
		// anything else gives the whole part plus one, e.g. 3.4 gives 4; exactly 0.1 falls to the
		// last case and gives 1.
		if (dmax<0.1)
		{
			config.max_y=0.1f;
		}
		else if (dmax>0.1 && dmax<1.0f)
		{
			config.max_y=1f;
		}
		else
		{
			config.max_y=((int)dmax+1);
		}
		// Cost mode scales the axis and every point by the price, e.g. a max of 4 at 0.25 becomes
		// 1; the returned total stays unscaled, and updateview multiplies it.
		if (config.cur_type_wat!=0)
		{
			config.max_y=config.max_y*config.cash;
			for (int i=0;i<maxpt;i++)
			{
				config.lineData[i]=config.lineData[i]*config.cash;
			}
		}
		
		// Labels run from the oldest point to now: cal1 is moved back maxpt-1 steps, then advanced
		// one step per point.
		Calendar cal1=Calendar.getInstance();
		Calendar calnow=Calendar.getInstance();
		if (maxpt==7)
		{
			cal1.add(Calendar.DATE, -6);
			startTime=String.format("%d-%02d-%02d - %d-%02d-%02d",
					cal1.get(Calendar.YEAR),cal1.get(Calendar.MONTH)+1,cal1.get(Calendar.DAY_OF_MONTH),
					calnow.get(Calendar.YEAR),calnow.get(Calendar.MONTH)+1,calnow.get(Calendar.DAY_OF_MONTH));
			
			for (int i=0;i<maxpt;i++)
			{
				config.coord_x[i]=weekText[cal1.get(Calendar.DAY_OF_WEEK)-1];
				cal1.add(Calendar.DATE, 1);
			}
		}
		else if (maxpt==30)
		{
			cal1.add(Calendar.DATE, -29);
			startTime=String.format("%d-%02d-%02d - %d-%02d-%02d",
					cal1.get(Calendar.YEAR),cal1.get(Calendar.MONTH)+1,cal1.get(Calendar.DAY_OF_MONTH),
					calnow.get(Calendar.YEAR),calnow.get(Calendar.MONTH)+1,calnow.get(Calendar.DAY_OF_MONTH));
			for (int i=0;i<maxpt;i++)
			{
				config.coord_x[i]=String.format("%02d",cal1.get(Calendar.DAY_OF_MONTH));
				cal1.add(Calendar.DATE, 1);
			}
		}
		else if (maxpt==12)
		{
			cal1.add(Calendar.MONTH, -11);
			startTime=String.format("%d-%02d - %d-%02d", 
					cal1.get(Calendar.YEAR),cal1.get(Calendar.MONTH)+1,
					calnow.get(Calendar.YEAR),calnow.get(Calendar.MONTH)+1);
			for (int i=0;i<maxpt;i++)
			{
				config.coord_x[i]=String.format("%02d",cal1.get(Calendar.MONTH)+1);
				cal1.add(Calendar.MONTH, 1);
			}
		}
		else
		{
			// The hourly view starts 23 hours back, e.g. at 14:xx the labels run from 15:00 the
			// day before to 14:00.
			cal1.add(Calendar.HOUR_OF_DAY, -23);
			startTime=String.format("%d-%02d-%02d %02d:00 - %d-%02d-%02d %02d:00", 
					cal1.get(Calendar.YEAR),cal1.get(Calendar.MONTH)+1,cal1.get(Calendar.DAY_OF_MONTH),cal1.get(Calendar.HOUR_OF_DAY),
					calnow.get(Calendar.YEAR),calnow.get(Calendar.MONTH)+1,calnow.get(Calendar.DAY_OF_MONTH),calnow.get(Calendar.HOUR_OF_DAY));
			for (int i=0;i<maxpt;i++)
			{
				config.coord_x[i]=String.format("%d:00",cal1.get(Calendar.HOUR_OF_DAY));
				cal1.add(Calendar.HOUR_OF_DAY, 1);
			}
		}
		return totalwatt;
	}
	  

	public void OnHome(View v)
	{
		finish();
	}
}
