/*
 * Shows the rule held in config.sp_newrule and writes each change straight into that object.
 * onResume refreshes the name, time text, enable toggle and colour every time the screen returns,
 * so changes made in the time and colour screens it opens appear on return. OK stores the object
 * at config.cur_rule in config.sp_rulelist and signals spHandler with STATE_SETRULE.
 */
package com.mh.remo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

public class sp_RuleEdit extends Activity{
	TextView rulename;
	TextView ruletime;
	ToggleButton rulebtn;
	ImageView imgcolor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sp_ruleedit);		
		this.setTheme(android.R.style.Theme_Holo_Light);	
		rulename = (TextView) this.findViewById(R.id.rulename);
		ruletime = (TextView) this.findViewById(R.id.ruletime);
		rulebtn = (ToggleButton) this.findViewById(R.id.ruleenable);
		imgcolor = (ImageView) this.findViewById(R.id.rulecolor);
	}
	@Override
	protected void onResume() {
		
		// "FF:FF" marks an unused time: no start means only a close time is shown, and no end
		// means only an open time.
		if(config.sp_newrule.starttime.equalsIgnoreCase("FF:FF"))
		{
			// With no start time the text reads as a close time, e.g. "at 22:00 close (workday)".
			ruletime.setText(getResources().getString(R.string.at)+" "+config.sp_newrule.endtime+" "+getResources().getString(R.string.close)
					+" ("+showcycletime(config.sp_newrule.weekday)+")");
		}
		else if(config.sp_newrule.endtime.equalsIgnoreCase("FF:FF"))
		{
			ruletime.setText(getResources().getString(R.string.at)+" "+config.sp_newrule.starttime+" "+getResources().getString(R.string.open)
					+" ("+showcycletime(config.sp_newrule.weekday)+")");
		}			
		else
			ruletime.setText(getResources().getString(R.string.from)+" "+config.sp_newrule.starttime+" "+getResources().getString(R.string.to)
					+" "+config.sp_newrule.endtime+" ("+showcycletime(config.sp_newrule.weekday)+")");
		rulename.setText(config.sp_newrule.name);
		rulebtn.setChecked(config.sp_newrule.isenable==1?true:false);
		imgcolor.setBackgroundColor(config.sp_newrule.color);
		super.onResume();
	}
	public void OnEditTime(View v)
	{
		Intent intent = new Intent();
		intent.setClass(sp_RuleEdit.this,RuleTimeActivity.class);
		intent.putExtra("ISEDIT",true);
		startActivity(intent);		
	}
	public void OnEditRuleName(View v)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(sp_RuleEdit.this).
				setTitle(getResources().getString(R.string.name)).
				setIcon(android.R.drawable.ic_dialog_info);
		final MyEditText nameEdit = new MyEditText(sp_RuleEdit.this);
		builder.setView(nameEdit).
		setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				config.sp_newrule.name = nameEdit.getText().toString();
				rulename.setText(config.sp_newrule.name);
			}
		}).setNegativeButton(getResources().getString(R.string.cancel),null).show();		
		// The field is filled after show(), so the dialog opens with the current name.
		nameEdit.setText(config.sp_newrule.name);
		
	}
	public void OnRuleEnableBtn(View v)
	{
		// Stored as 1 or 0, the same form as the en field that sp_RuleList parses from the device.
		config.sp_newrule.isenable = rulebtn.isChecked()?1:0;
	}	
	public void OnEditColor(View v)
	{
		Intent intent = new Intent();
		intent.setClass(sp_RuleEdit.this,sp_colordisc.class);
		// EDIT 2 here, where adding a rule passes 1.
		intent.putExtra("EDIT", 2);
		startActivity(intent);
	}	
	public void OnSpRuleEditBack(View v)
	{
		finish();		
	}
	public void OnSpRuleEditOk(View v)
	{
		// Replaces the entry at cur_rule, so that index must already exist in the list.
		config.sp_rulelist.set(config.cur_rule, config.sp_newrule);
		config.spHandler.sendEmptyMessage(config.STATE_SETRULE);
		finish();
	}
	/**
	 * Lists the days whose flag in cy is 1, index 0 being Sunday, comma-separated. The exact sets
	 * Mon-Fri, Sun+Sat and all seven days become one label each, and no days gives the nothing
	 * label. E.g. {0,1,1,1,1,1,0} gives the workday label, {1,0,1,0,0,0,0} gives Sun,Tue. cy must
	 * hold at least 7 entries.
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
			// Drops the leading comma that every appended day carries.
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
}
