/*
 * Lists the sensors of the current device and keeps them fresh by polling it every minute while
 * the screen is visible. onResume schedules GetSensorData, which sends a request whose reply
 * reaches mHandler. AnalyData then rebuilds the shared config.detector and config.trigdetector
 * lists and refreshes the adapter. A tap opens sr_HistoryActivity for a sensor whose modid is not
 * 1, a long press opens a rename dialog that AnalySensorName confirms, and OnSelectDev switches
 * config.curdev and restarts polling. State is shared with other screens through config, mainly
 * curdev, cur_sensor and detector.
 */
package com.mh.remo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class sr_monitorActivity extends Activity{
	private ImageView posicon; 
	private Dialog showdialog;
	private ListView sensor_view;  
	private TextView devtext;
	private BaseAdapter adapter = null;
	/**
	 * Row last tapped; read when message 1013 arrives to decide whether to open history for it.
	 */
	private int mPosition;
	/**
	 * Name sent in the last rename request; copied into the sensor only when the reply reports
	 * success, so a failed request leaves the old name.
	 */
	private String czname="null";
	
	/**
	 * Carries only the GetSensorData schedule, so removeCallbacks on it cancels the pending poll.
	 */
	Handler handler = new Handler();
	// Polls the current device for sensor data every minute
	Runnable GetSensorData = new Runnable() {    
        @Override    
        public void run() {    
      		String sendjson = String.format("{\"sn\":\"%s\"}", config.curdev.m_id);  
    		config.SendHttp(mHandler, config.cmd.GET_SENSOR_DATA, sendjson, config.curdev.m_url, sr_monitorActivity.this);    
            // Reposts itself after each send so one poll stays pending; onPause and OnSelectDev
            // break the chain with removeCallbacks.
            handler.postDelayed(this, 60000);
        }    
    }; 
    /**
     * Status icon in posicon: 1 after a successful reply, 2 after a failed one, 0 the plain icon,
     * each in a local or remote variant picked by config.curdev.isLocal; any other value leaves
     * the icon as it is.
     */
    private void DisplayIcon(int type){
		switch(type){
		case 0:
			if(config.curdev.isLocal)
				posicon.setImageResource(R.drawable.localicon);
			else
				posicon.setImageResource(R.drawable.remoteicon);
			break;
		case 1:
			if(config.curdev.isLocal)
				posicon.setImageResource(R.drawable.localicon1);
			else
				posicon.setImageResource(R.drawable.remoteicon1);
			break;
		case 2:	
			if(config.curdev.isLocal)
				posicon.setImageResource(R.drawable.localicon2);
			else
				posicon.setImageResource(R.drawable.remoteicon2);
			break;
		}
    }
    
    /**
     * Receives the replies to every request this screen sends, plus messages it posts to itself,
     * and dispatches on msg.what.
     */
    private Handler mHandler = new Handler() {  
    	@Override  
        public void handleMessage(Message msg) {  
            switch (msg.what){
    			case 1013:
    				// Clears the shared handler registered by a tap that found no sensors, then
    				// opens history for the tapped row unless its modid is 1.
    				config.sr_monitorHandler = null;
    				if(config.detector.get(mPosition).modid!=1){
	    				config.cur_sensor = mPosition;
						// Goes through the queue instead of calling GetHistory directly; handled
						// by the GET_SENSOR_HISTORY case below.
						this.sendEmptyMessage(config.GET_SENSOR_HISTORY);			
    				}
    				break;
    			case config.GET_SENSOR_HISTORY:
    				GetHistory();
    				break;
    			case config.cmd.CTRL_SENSOR_NAME:
        			AnalySensorName(msg.getData().getInt("code"));
        			break;
    			case 1130:
    				FixName();
    				break;
    			case config.cmd.GET_SENSOR_DATA:
    				AnalyData(msg.getData().getInt("code") , msg.getData().getString("response"));
    				break;
            }
        }  
    };
    
    @Override
	protected void onStop(){
		super.onStop();
		// Drops the shared reference set when a tap found no sensors, so it is not kept once the
		// screen stops.
		config.sr_monitorHandler = null;
	}

    /**
     * The icon shows 2 on failure and 1 on success, even if parsing then fails; an empty sensor
     * array keeps the previous lists.
     */
    private void AnalyData(int code , String m_Array) {
		if ( code != config.RESULT_OK) {
			DisplayIcon(2);
		}else{
			DisplayIcon(1);
			try {
				JSONArray jsonArray = (new JSONObject(m_Array)).getJSONArray("sensor");
				if(jsonArray.length()!=0){
					// Both lists are rebuilt from scratch, so sensors missing from the reply
					// disappear and detector positions follow the reply's order.
					config.detector.clear();
					config.trigdetector.clear();
					for(int i = 0;i<jsonArray.length();i++){
						config.detstruct curdet = new config.detstruct();
						JSONObject jsonobj = jsonArray.getJSONObject(i);             	
						curdet.id = jsonobj.getString("id");
						// Second id character taken as a digit: if it is '3', modid is 3 and
						// DefaultName gives the humidity label; an id shorter than two characters
						// throws StringIndexOutOfBoundsException, which is not caught here.
						curdet.modid = curdet.id.charAt(1)-'0';
						curdet.name = jsonobj.getString("sname");
						DefaultName(this, curdet);
						
						curdet.data = jsonobj.getString("data");
						System.out.printf("data=[%s]\n" , curdet.data);
						curdet.battery = jsonobj.getInt("batt");
						config.detector.add(curdet);

						// trigdetector holds every sensor except modid 8, the one DefaultName
						// labels pressure.
						if(curdet.modid!=8)
							config.trigdetector.add(curdet);
					}
					
				}
				// Runs on every successful reply, even when the array was empty.
				adapter.notifyDataSetChanged();		
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
    
	/**
	 * Fills in only an empty name, and only for modid 1, 2, 3 or 8; any other modid keeps the
	 * empty name.
	 */
	static void DefaultName(Context context, config.detstruct curdet){
		if(curdet.name.equals("")){
			if(curdet.modid==1)
				curdet.name = context.getString(R.string.rf);
			else if(curdet.modid==2)
				curdet.name = context.getString(R.string.temperature);
			else if(curdet.modid==3)
				curdet.name = context.getString(R.string.humidity);
			else if(curdet.modid==8)
				curdet.name = context.getString(R.string.pressure);
		}
	}

    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.sr_main);
        // Shown on an item tap and dismissed in GetHistory, or at once for a sensor with no history.
        showdialog = new Dialog(this, R.style.NoBorderDialog);
        showdialog.setContentView(R.layout.dialog_progress) ;
        
        devtext = (TextView)findViewById(R.id.choosebtn);  
        // Title starts from the entry at config.cur_sr; onResume then overwrites it with
        // config.curdev's name.
        devtext.setText(config.sr.get(config.cur_sr).m_name);
        posicon = (ImageView)findViewById(R.id.posicon);  
        
        sensor_view = (ListView)findViewById(R.id.sensorlist);  
        adapter = new MySensorView(this, mHandler);
        sensor_view.setAdapter(adapter);
        sensor_view.setOnItemClickListener(new OnItemClickListener(){
    		@Override
    		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
    				long arg3) {
    			mPosition = position;
    			showdialog.show();
    			// With no sensors loaded, a tap instead asks the first device in config.sr for
    			// data and registers mHandler as the shared handler.
    			if(config.detector.size()==0){
    				if(config.sr.size()>0){
	    				config.sr_monitorHandler = mHandler;
	            		String sendjson = String.format("{\"sn\":\"%s\"}", config.sr.get(0).m_id); 
	            		config.SendHttp(mHandler,config.cmd.GET_SENSOR_DATA,sendjson,config.sr.get(0).m_url,sr_monitorActivity.this);
    				}
    			}else{
					// Rows with modid 1 have no history screen, so the progress dialog closes at
					// once.
					if(config.detector.get(position).modid!=1){
						config.cur_sensor = position;
						GetHistory();
					}else
						showdialog.dismiss();
    			}
    		}
        });	
        sensor_view.setOnItemLongClickListener(new OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Long press picks by position in config.detector, so list rows must stay in that
				// list's order.
				config.cur_sensor = position;
				FixName();
				return true;
			}
        });
    }
    /**
     * Closes the progress dialog, then opens sr_HistoryActivity for the sensor at
     * config.cur_sensor unless its modid is 1; both tap paths and the 1013 path end here.
     */
    private void GetHistory(){
    	showdialog.dismiss();
    	System.out.printf("id=%d modid=%d\n", config.cur_sensor,config.detector.get(config.cur_sensor).modid);
		if(config.detector.get(config.cur_sensor).modid!=1){
			Intent intent = new Intent();
			intent.setClass(this,sr_HistoryActivity.class);					
			startActivity(intent);
		}
    }
	private void FixName(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(getString(R.string.name)).setIcon(android.R.drawable.ic_dialog_info);
		final MyEditText lv = new MyEditText(this);
		builder.setView(lv).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override  
		    public void onClick(DialogInterface dialog, int which) { 
				SetName(lv.getText().toString());
			} 
		}).setNegativeButton(getString(R.string.cancel),null).show();
		// Filled after show(), with the cursor placed at the end of the current name.
		lv.setText(config.detector.get(config.cur_sensor).name);
		lv.setSelection(lv.getText().toString().length());
	}
	
	/**
	 * Rejects an empty name and any name containing a double quote, since the name goes into the
	 * JSON request string as is; each rejection only shows a centered toast.
	 */
	public void SetName(String name){
		if (name.length() == 0) {
			Toast toast = Toast.makeText(sr_monitorActivity.this, getString(R.string.nameisempty), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}else if(name.contains("\"")){
			Toast toast = Toast.makeText(sr_monitorActivity.this, getString(R.string.nameisfailed), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}else{
			czname=name;
			String sendjson = String.format("{\"sn\":\"%s\",\"id\":\"%s\",\"sname\":\"%s\"}", 
					config.curdev.m_id,config.detector.get(config.cur_sensor).id,name);  
			sendjson.replace("\"","\\\"");
	    	config.SendHttp(mHandler, config.cmd.CTRL_SENSOR_NAME, sendjson, config.curdev.m_url, sr_monitorActivity.this);
		}
	}
	private void AnalySensorName(int code) {
		if ( code != config.RESULT_OK) {
			Toast toast = Toast.makeText(sr_monitorActivity.this, getResources().getString(R.string.failed), Toast.LENGTH_LONG);
	        toast.setGravity(Gravity.CENTER, 0, 0);
	        toast.show();
		}else{
			// Applies to the sensor at cur_sensor when the reply arrives.
			config.detector.get(config.cur_sensor).name = czname;
			adapter.notifyDataSetChanged();
		}
	}
	public void OnSelectDev(View v){
		AlertDialog.Builder listDlg = new AlertDialog.Builder(this);
		LayoutInflater layoutInflater = getLayoutInflater();
		View listview = layoutInflater.inflate(R.layout.devlist, null);
		
		ListView myListView = (ListView)listview.findViewById(R.id.devlistview);
		// Reuses the shared config.sr_listItemAdapter, so the tapped position indexes config.sr.
		myListView.setAdapter(config.sr_listItemAdapter);
		
		listDlg.setView(listview);	
		final AlertDialog dlg = listDlg.show();
		myListView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				config.cur_sr=arg2;
				// Changes the device for every screen that reads config.curdev. onResume then
				// updates the title and schedules a poll, in place of the one pending.
				config.curdev = config.sr.get(config.cur_sr);
				dlg.dismiss();
				handler.removeCallbacks(GetSensorData);
				onResume();
			}
		});

	}
	public void OnHome(View v){
		finish();
	}
	@Override
    protected void onPause() {
		// Cancels the pending poll so the device is not queried while the screen is hidden.
		handler.removeCallbacks(GetSensorData); 
        super.onPause();  
    } 
	@Override
    protected void onResume() {
		devtext.setText(config.curdev.m_name);
		// First poll runs 200 ms after resuming; later ones follow every 60000 ms from
		// GetSensorData.
		handler.postDelayed(GetSensorData, 200);
        super.onResume();  
    }  


}
