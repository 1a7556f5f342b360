/*
 * Lists the current speaker's timing rules and lets the user switch speaker, add a rule, or edit
 * or delete one. On each resume, and after a speaker is picked, it shows a progress dialog and
 * posts GetRule, which requests the rules through config.SendHttp. The GET_RULE reply arrives on
 * mHandler, and AnalyRule rebuilds config.sp_rulelist from the JSON and refreshes the adapter.
 * mHandler, which the My_SpRuleItem adapter also receives, turns CONFIG_EDITRULE into an
 * edit/delete menu and CONFIG_RULE into the editor for config.cur_rule.
 */
package com.mh.remo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class sp_RuleList extends Activity{
	private ListView myList;
	private TextView devname;
	private BaseAdapter adapter = null;
	ArrayList<HashMap<String, Object>> listItem;
	private SimpleAdapter listItemAdapter; //适配器 

	private Dialog showdialog;

	/**
	 * UI-thread handler used only to delay UpdateRule.
	 */
	Handler handler = new Handler();
	Runnable UpdateRule = new Runnable() {
		public void run() {
			GetRule();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.rulelist);
		myList = (ListView) this.findViewById(R.id.listrule);
		devname = (TextView) this.findViewById(R.id.choosedev);
		// With no devices there is no name to show, as in onResume.
		if(config.sp.size()!=0)
			devname.setText(config.sp.get(config.cur_sp).m_name);
		listItem = new ArrayList<HashMap<String, Object>>();
		showdialog = new Dialog(sp_RuleList.this,R.style.NoBorderDialog);
		showdialog.setContentView(R.layout.dialog_progress); 
		adapter = new My_SpRuleItem(this,mHandler);
		myList.setAdapter(adapter);	
	}
	public void OnRuleAdd(View v)
	{
		// At most 5 rules; once 5 exist the add button does nothing.
		if(config.sp_rulelist.size() < 5)
		{
			// A new rule starts from a fresh sprule, unlike editing, which shares the list entry. It
			// goes colour disc (EDIT 1), then RuleTimeActivity, which asks the name and adds it.
			config.sp_newrule = new config.sprule();
			Intent intent = new Intent();
			intent.setClass(this, sp_colordisc.class);
			intent.putExtra("EDIT", 1);		
			startActivity(intent);
		}
	}
	public void OnRuleBack(View v)
	{
		finish();
	}
	/**
	 * Same day-label logic as sp_RuleEdit: flagged days listed Sunday first, with the weekday,
	 * weekend and full-week sets collapsed to one label.
	 */
	public String showcycletime(int []cy)
	{
		String sday = "";
		sday += cy[0]==1?","+getResources().getString(R.string.sun):"";
		sday += cy[1]==1?","+getResources().getString(R.string.mon):"";
		sday += cy[2]==1?","+getResources().getString(R.string.tue):"";
		sday += cy[3]==1?","+getResources().getString(R.string.wed):"";
		sday += cy[4]==1?","+getResources().getString(R.string.thu):"";
		sday += cy[5]==1?","+getResources().getString(R.string.fri):"";
		sday += cy[6]==1?","+getResources().getString(R.string.sat):"";
		if(!sday.equalsIgnoreCase(""))
		{
			sday = sday.substring(1);
			if(sday.equals(getResources().getString(R.string.mon)+","+getResources().getString(R.string.tue)+","+
					getResources().getString(R.string.wed)+","+getResources().getString(R.string.thu)+","+
					getResources().getString(R.string.fri)))
			{
				sday = getResources().getString(R.string.workday);
			}
			else if(sday.equals(getResources().getString(R.string.sun)+","+getResources().getString(R.string.sat)))
			{
				sday = getResources().getString(R.string.playday);
			}
			else if(sday.equals(getResources().getString(R.string.sun)+","+getResources().getString(R.string.mon)+","+
					getResources().getString(R.string.tue)+","+getResources().getString(R.string.wed)+","+
					getResources().getString(R.string.thu)+","+getResources().getString(R.string.fri)+","+
					getResources().getString(R.string.sat)))
			{
				sday = getResources().getString(R.string.everyday);
			}
		}
		else
		{
			sday = getResources().getString(R.string.nothing);
		}
		return sday;
	}
	public void GetRule()
	{
		// Requests the current device's rules by serial id; the reply comes to mHandler as
		// GET_RULE.
		String str = String.format("{\"sn\":\"%s\"}",config.curdev.m_id);
		config.SendHttp(mHandler, config.lightcmd.GET_RULE, str, config.curdev.m_url,this );
	}
	public void AnalyRule(int code,String m_Array)
	{
		// The progress dialog shown before the request closes whatever the result.
		showdialog.dismiss();
		if(code != config.RESULT_OK)
		{
			Toast toast = Toast.makeText(this, 
					getResources().getString(R.string.failed), Toast.LENGTH_LONG); 
			toast.setGravity(Gravity.CENTER, 0, 0); 
			toast.show(); 			
		}
		else
		{
			// The old list is emptied before parsing, so a JSON error part-way leaves only the
			// rules read before it.
			config.sp_rulelist.clear();
			listItem.clear();
			if (config.curdev.isLocal)//本地模式解析U码
			{
				// In local mode the reply is URL-encoded, so it is decoded before parsing.
				m_Array = URLDecoder.decode(m_Array);
			}	
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(m_Array);
				JSONArray ruleArray = jsonObject.getJSONArray("rule");
				for(int i=0;i<ruleArray.length();i++)
				{
					JSONObject ruleObj = ruleArray.getJSONObject(i);
					config.sprule newrule = new config.sprule();
					newrule.name = ruleObj.getString("rname");
					newrule.isenable = ruleObj.getInt("en");
					JSONArray ary = ruleObj.getJSONArray("time");
					// "time" holds [start, end]. Either may be "FF:FF" for unused.
					newrule.starttime = ary.getString(0);
					newrule.endtime = ary.getString(1);
					newrule.spk = ruleObj.getInt("spk");
					newrule.color = Color.rgb(ruleObj.getInt("r"), ruleObj.getInt("g"), ruleObj.getInt("b"));
					newrule.br = ruleObj.getInt("br");
					JSONArray ruleDay = ruleObj.getJSONArray("day");
					// Copies as many day flags as the reply holds, Sunday first, in the order
					// showcycletime reads them.
					for(int k=0;k<ruleDay.length();k++){
						newrule.weekday[k] = ruleDay.getInt(k);
					}

					config.sp_rulelist.add(newrule);
				}		
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The list view is refreshed even when parsing stopped on an error.
			adapter.notifyDataSetChanged();
		}
	}	

	public void OnSelDev(View v)
	{
		AlertDialog.Builder listDlg = new AlertDialog.Builder(this);  
		LayoutInflater inflater = this.getLayoutInflater();
		View listview = inflater.inflate(R.layout.devlist, null); 		
		ListView myListView = (ListView)listview.findViewById(R.id.devlistview);
		// The device list reuses the shared config.sp_listItemAdapter.
		myListView.setAdapter(config.sp_listItemAdapter); 		
		listDlg.setView(listview); 	//在参数类型为view的地方传递自己的View对象
		// Kept so the item click can dismiss this dialog.
		final AlertDialog dlg =listDlg.show();
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override 
			public void onItemClick(AdapterView<?> arg0, 
					View arg1, int position, long arg3) { 
				// The clicked position becomes the device index. The shorter 100 ms
				// delay lets the dialog appear before the fetch.
				config.cur_sp = position;
				config.curdev = config.sp.get(config.cur_sp);
				dlg.dismiss();
				devname.setText(config.sp.get(config.cur_sp).m_name);
				showdialog.show();
				handler.postDelayed(UpdateRule, 100);	
			} 
		});		

	}
	
	@Override
	protected void onResume() {
		// With no speaker there is nothing to fetch, so neither the dialog nor the request is
		// started.
		if(config.sp.size()==0)
		{
			super.onResume();
			return;
		}
		devname.setText(config.sp.get(config.cur_sp).m_name);
		showdialog.show();
		// The fetch runs 800 ms after resume, on the UI thread, while the progress dialog shows.
		handler.postDelayed(UpdateRule, 800);	
		super.onResume();
	}

	/**
	 * Handles the GET_RULE reply and the two rule-action messages on the UI thread.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
			case config.lightcmd.GET_RULE:
				AnalyRule(msg.getData().getInt("code"), msg.getData().getString("response"));
				break;
			case config.CONFIG_EDITRULE:{
				AnalyMenu();
			}
			break;
			case config.CONFIG_RULE:{
				AnalyConfigRule();
			}
			break;	
			default:
				break;
			}

		}
	};	

	private void AnalyMenu()
	{
		AlertDialog.Builder dlg = new AlertDialog.Builder(this).setTitle(getString(R.string.edit))
				.setItems(new String[]{getString(R.string.edit),getString(R.string.delete)}, new DialogInterface.OnClickListener() {						
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 opens the editor. Item 1 deletes the rule at cur_rule, signals
						// spHandler with STATE_SETRULE, then refreshes the list.
						if(which == 0)//编辑
						{
							AnalyConfigRule();
						}
						else{
							config.sp_rulelist.remove(config.cur_rule);
							config.spHandler.sendEmptyMessage(config.STATE_SETRULE);
							adapter.notifyDataSetChanged();
						}			
						dialog.dismiss();
					}						
				});
		dlg.setNegativeButton(getString(R.string.cancel), null).show();	
	}	
	
	private void AnalyConfigRule()
	{
		Intent intent = new Intent();
		intent.setClass(this, sp_RuleEdit.class);
		intent.putExtra("ISEDIT", true);
		// The editor gets the list entry itself, not a copy, so its name and enable changes alter
		// the list before OK is pressed.
		config.sp_newrule = config.sp_rulelist.get(config.cur_rule);
		startActivity(intent);		
	}	
	public void OnHome(View v)
	{
		finish();
	}	
}
