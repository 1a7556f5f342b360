/*
 * Lists the trigger rules of the current device and opens the rule editor for adding, editing or
 * deleting. onResume and device selection show a progress dialog and, after a short delay,
 * GetSensorRule sends the device id over HTTP. The reply reaches mHandler, where AnalyRule
 * rebuilds config.sr_rulelist from JSON and refreshes the adapter. The adapter receives mHandler,
 * and the CONFIG_RULE and CONFIG_EDITRULE messages it can send open the editor, or an edit/delete
 * menu, for config.cur_rule. All rule, device and selection state lives in static config fields
 * shared with the editor.
 */
package com.mh.remo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class sr_rulelistActivity extends Activity{
	private BaseAdapter adapter=null;
	private ListView myList;
	private TextView devname;
	private Button addBtn;
	private Dialog showdialog;
		Handler handler=new Handler();
		/**
		 * Posted with a delay on the main-thread handler, so the request starts after the progress
		 * dialog is shown.
		 */
		Runnable UpdateRuleList=new Runnable() {
		    @Override
		    public void run() {
		    	GetSensorRule();
		    }
		};
	@Override
   	protected void onCreate(Bundle savedInstanceState) {
   		super.onCreate(savedInstanceState);
   		setContentView(R.layout.rulelist);
   		myList=(ListView)findViewById(R.id.listrule);
   		devname=(TextView)findViewById(R.id.choosedev);
   		addBtn=(Button)findViewById(R.id.addrule);
   		devname.setText(config.sr.get(config.cur_sr).m_name);
   		// Borderless progress dialog; it stays up until AnalyRule runs for the reply.
   		showdialog = new Dialog(this, R.style.NoBorderDialog);
    	showdialog.setContentView(R.layout.dialog_progress);
    	adapter=new MySensorRuleItem(this,mHandler);
		myList.setAdapter(adapter);
   	}
	@Override
	protected void onResume() {
		// With no devices no request is made; the fetch itself uses config.curdev, not config.sr
		// at cur_sr.
		if(config.sr.size()!=0){
			devname.setText(config.sr.get(config.cur_sr).m_name);
			
				showdialog.show();
				handler.postDelayed(UpdateRuleList, 500); 
		
		}
		super.onResume();
	}
	/**
	 * sr_newrule becomes the list entry itself, not a copy of it.
	 */
	public void cprule2new(int cur){
		config.sr_newrule=config.sr_rulelist.get(cur);
	}
	public void OnRuleAdd(View v){
		// At five or more rules the button does nothing; otherwise a rule needs at least one
		// trigger sensor and one tag device.
		if(config.sr_rulelist.size()<5){
			if(config.trigdetector.size()==0){
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.notrigsensor), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}else if(config.tagdev.size()==0){
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.notagdev), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			// A fresh rule opened with ISEDIT false makes the editor append it on save.
			config.sr_newrule=new config.ruledata();
			Intent intent = new Intent();
			intent.setClass(sr_rulelistActivity.this, sr_ruleeditActivity.class);
			intent.putExtra("ISEDIT", false);
            startActivity(intent);
		}
	}
	public void OnSelDev(View v){
    	AlertDialog.Builder listDlg = new AlertDialog.Builder(this);
    	View listview=getLayoutInflater().inflate(R.layout.devlist, null);
    	ListView myListView=(ListView)listview.findViewById(R.id.devlistview);
    	myListView.setAdapter(config.sr_listItemAdapter);
    	listDlg.setView(listview);
        final AlertDialog dlg= listDlg.show();
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The clicked row index becomes cur_sr and selects curdev, then the rules are
				// fetched again after 300 ms.
				config.cur_sr=arg2;
				dlg.dismiss();
				config.curdev=config.sr.get(config.cur_sr);
	    		devname.setText(config.curdev.m_name);
	    		showdialog.show();
	    		handler.postDelayed(UpdateRuleList, 300);
			}
        	
        });
	}
	public void OnHome(View v){
		finish();
	}
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case config.cmd.GET_SENSOR_RULE:
				AnalyRule(msg.getData().getInt("code"),msg.getData()
										.getString("response")
										);
				break;
			case config.CONFIG_RULE://analy rule config
				 AnalyConfigRule();
				break;
			case config.CONFIG_EDITRULE://analy edit rule menu
				 AnalyMenu();
				break;
			}
		}
	};
	/**
	 * A non-OK code only shows the failed toast and keeps the current list; the dialog is
	 * dismissed in both cases.
	 */
	public void AnalyRule(int code,String m_Array){
   		showdialog.dismiss();
   		if(code!=config.RESULT_OK){
   			Toast toast = Toast.makeText(sr_rulelistActivity.this, getString(R.string.failed), Toast.LENGTH_LONG);
   			toast.setGravity(Gravity.CENTER, 0, 0);
   			toast.show();
   		}else{
   			// The list is cleared before parsing. A JSON error partway through leaves only the
   			// rules read so far and shows the failed toast, and the adapter is still refreshed.
   			config.sr_rulelist.clear();
   			try {
   				JSONObject json = new JSONObject(m_Array);
   				JSONArray jsonRule=json.getJSONArray("rule");
   				for(int i=0;i<jsonRule.length();i++){
   					JSONObject jsonDetail=jsonRule.getJSONObject(i);
   					config.ruledata newdata=new config.ruledata();
   					newdata.isenable=jsonDetail.getInt("en");
   					newdata.tagid=jsonDetail.getString("tagsn");
   					newdata.delaytime=jsonDetail.getInt("delay");
   					newdata.operation=jsonDetail.getInt("op");
   					newdata.spk=jsonDetail.getInt("spk");
   					JSONArray jsontime=jsonDetail.getJSONArray("time");
   					newdata.starttime=jsontime.getString(0);
   					newdata.endtime=jsontime.getString(1);
   					JSONArray jsonday=jsonDetail.getJSONArray("day");
   					for (int j=0;j<7;j++) {
   						newdata.weekday[j]=jsonday.getInt(j);
   					}
   					JSONArray jsonport=jsonDetail.getJSONArray("port");
   					// isopen takes the last port value that is not 2, so ports [2,1,0] give isopen
   					// 0.
   					for (int j=0;j<jsonport.length();j++) {
   						newdata.tagport[j]=jsonport.getInt(j);
   						if(newdata.tagport[j]!=2)
   							newdata.isopen=newdata.tagport[j];
   					}
   					// Only the first entry of the trig array is read into op.
   					JSONObject jsontemp=jsonDetail.getJSONArray("trig").getJSONObject(0);
   					newdata.op.id=jsontemp.getString("id");
   					newdata.op.condition=jsontemp.getInt("cond");
   					newdata.op.data=jsontemp.getInt("data");
   					config.sr_rulelist.add(newdata);
   				}
   			} catch (JSONException e) {
   				e.printStackTrace();
   				Toast toast = Toast.makeText(sr_rulelistActivity.this, getString(R.string.failed), Toast.LENGTH_LONG);
   				toast.setGravity(Gravity.CENTER, 0, 0);
   				toast.show();
   			}
   			adapter.notifyDataSetChanged();
   		}
   	}
	public void GetSensorRule(){
		// The request body is a JSON object carrying only the device id under "sn".
		String str = String.format("{\"sn\":\"%s\"}",config.curdev.m_id);
		config.SendHttp(this.mHandler, config.cmd.GET_SENSOR_RULE, str,config.curdev.m_url,this);
	}
	/**
	 * Modes 0 to 3 map to the four sensor kinds; any other mode returns an empty string.
	 */
	public String getsensorname(int mode){
		String name="";
		switch (mode) {
		case 0:
			name=getResources().getString(R.string.rfsensor);
			break;
		case 1:
			name=getResources().getString(R.string.temphumity);
			break;
		case 2:
			name=getResources().getString(R.string.airquality);
			break;
		case 3:
			name=getResources().getString(R.string.lightsensor);
			break;
		}
		return name;
	}
	private void AnalyMenu(){
		new AlertDialog.Builder(this).setTitle(getString(R.string.edit))
		.setItems(new String[]{getString(R.string.edit),getString(R.string.delete)}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Row 0 edits; row 1 deletes the rule at cur_rule and sends the shortened list to
				// srHandler at once.
				if(which==0){
					AnalyConfigRule();
				}else{
					config.sr_rulelist.remove(config.cur_rule);
					config.srHandler.sendEmptyMessage(config.STATE_SETRULE);
					adapter.notifyDataSetChanged();
				}
				dialog.dismiss();
			}
		}).setNegativeButton(getString(R.string.cancel), null).show();
	}
	/**
	 * Reverses the send-side adjustments of OnEditOk: a stored temperature of 125 becomes 25 with
	 * hum set to 20, and a stored humidity of 60 moves to hum with data set to 20. Because
	 * sr_newrule is the list entry itself, the entry is changed directly; if no sensor matches
	 * op.id, the values are left as stored.
	 */
	private void AnalyConfigRule(){
		Intent intent = new Intent();
		intent.setClass(sr_rulelistActivity.this, sr_ruleeditActivity.class);
		intent.putExtra("ISEDIT", true);
		config.sr_newrule=config.sr_rulelist.get(config.cur_rule);
		for(int i=0;i<config.trigdetector.size();i++){
			if(config.trigdetector.get(i).id.equalsIgnoreCase(config.sr_newrule.op.id)){
				// undo the stored temperature offset / move humidity into the hum field for editing
				if(config.trigdetector.get(i).modid==2){
					config.sr_newrule.op.data=config.sr_newrule.op.data-100;
					config.sr_newrule.op.hum=20;
				}else if(config.trigdetector.get(i).modid==3){
					config.sr_newrule.op.hum=config.sr_newrule.op.data;
					config.sr_newrule.op.data=20;
				}
				Log.e("11111111111", new StringBuilder(String.valueOf(config.sr_newrule.op.data)).append("   ").append(config.sr_newrule.op.hum).toString());
				break;
			}
		}
		startActivity(intent);
	}
}
