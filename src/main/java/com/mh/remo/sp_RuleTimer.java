/*
 * Edits the start time, end time and weekday repeat set of the rule held in config.sp_newrule,
 * working on local copies until the user confirms. onCreate copies those fields into start, end
 * and isday and fills the weekday labels; the time pickers and the weekday dialog change only the
 * copies and their TextViews. OnRuleTimeCompleted writes the copies back, and when ISEDIT is false
 * it asks for a name and appends the rule to config.sp_rulelist before OnSet navigates on.
 * OnRuleTimeBack leaves without writing anything back.
 */
package com.mh.remo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Locale;

public class sp_RuleTimer extends Activity {
	private TextView starttime;
	private TextView endtime;
	private TextView cycletime;
	private timerview ruletimerview;
	private String start;
	private String end;
	/**
	 * Full day names, Sunday first, used as the weekday dialog items; filled at the end of
	 * onCreate, so OnCycleTime relies on onCreate having run.
	 */
	private String[] weekday = new String[7];
	/**
	 * Working repeat set, index 0 is Sunday through 6 Saturday, where 1 means the day is selected.
	 */
	private int[] isday = new int[7];
	private ListView lv;
	/**
	 * Set from the ISEDIT extra; it decides where Back and Completed navigate and whether a name
	 * is asked for.
	 */
	private boolean isedit = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ruletime);

		starttime = (TextView) findViewById(R.id.starttime);
		endtime = (TextView) findViewById(R.id.endtime);
		cycletime = (TextView) findViewById(R.id.cycletime);
		ruletimerview = (timerview) findViewById(R.id.ruletimerview);
		ruletimerview.setVisibility(View.GONE);

		start = config.sp_newrule.starttime;
		end = config.sp_newrule.endtime;
		// Copied element by element so day changes stay local until OnRuleTimeCompleted stores
		// them.
		for (int i = 0; i < 7; i++) {
			isday[i] = config.sp_newrule.weekday[i];
		}

		starttime.setText(start);
		endtime.setText(end);
		cycletime.setText(showcycletime(isday));

		Intent intent = this.getIntent();
		isedit = intent.getBooleanExtra("ISEDIT", false);

		weekday[0] = this.getResources().getString(R.string.sunday);
		weekday[1] = this.getResources().getString(R.string.monday);
		weekday[2] = this.getResources().getString(R.string.tuesday);
		weekday[3] = this.getResources().getString(R.string.wednesday);
		weekday[4] = this.getResources().getString(R.string.thursday);
		weekday[5] = this.getResources().getString(R.string.friday);
		weekday[6] = this.getResources().getString(R.string.saturday);
	}

	// 生成显示循环时间的字符串
	public String showcycletime(int[] cy) {
		// Each selected day adds a comma plus its short name in Sunday-first order, so
		// {0,1,1,1,1,1,0} gives ",Mon,Tue,Wed,Thu,Fri" before the leading comma is cut; an
		// all-zero array stays empty and is returned empty.
		String sday;
		sday = (cy[0] == 1 ? "," + this.getResources().getString(R.string.sun)
				: "")
				+ (cy[1] == 1 ? "," + this.getResources().getString(R.string.mon)
						: "")
				+ (cy[2] == 1 ? "," + this.getResources().getString(R.string.tue)
						: "")
				+ (cy[3] == 1 ? "," + this.getResources().getString(R.string.wed)
						: "")
				+ (cy[4] == 1 ? "," + this.getResources().getString(R.string.thu)
						: "")
				+ (cy[5] == 1 ? "," + this.getResources().getString(R.string.fri)
						: "")
				+ (cy[6] == 1 ? "," + this.getResources().getString(R.string.sat)
						: "");
		// 去掉最前面的","
		if (!sday.equalsIgnoreCase(""))
			sday = sday.substring(1);

		// 重复模式
		if (sday.equals(""+this.getResources().getString(R.string.mon)+","+this.getResources().getString(R.string.tue)+","+this.getResources().getString(R.string.wed)+","+this.getResources().getString(R.string.thu)+","+this.getResources().getString(R.string.fri)))// "周一,周二,周三,周四,周五")
		{
			// Only the exact Monday-to-Friday string matches, so adding any weekend day falls
			// through to the plain comma list.
			sday = this.getResources().getString(R.string.workday);//"工作日";
		} else if (sday.equals(""+this.getResources().getString(R.string.sun)+","+this.getResources().getString(R.string.sat)))//"周日,周六")
		{
			sday = this.getResources().getString(R.string.playday);//"休息日";
		} else if (sday
				.equals(""+this.getResources().getString(R.string.sun)+","+this.getResources().getString(R.string.mon)+","+this.getResources().getString(R.string.tue)+","+this.getResources().getString(R.string.wed)+","
						+this.getResources().getString(R.string.thu)+","+this.getResources().getString(R.string.fri)+","+this.getResources().getString(R.string.sat))) {
			// All seven days in Sunday-first order become the everyday label; any other set keeps
			// its comma list.
			sday = this.getResources().getString(R.string.everyday);//"每天";
		}

		return sday;
	}

	// 返回
	public void OnRuleTimeBack(View v) {
		Intent intent = new Intent();
		// Back goes to sp_RuleEdit for an existing rule, or to sp_colordisc with FLAG 3 for a new
		// one; either way the edits are dropped because config is never written here.
		if (isedit == true) {// 修改了规则的循环时间
			intent.setClass(sp_RuleTimer.this, sp_RuleEdit.class);
		} else {// 添加新的规则的循环时间
			intent.setClass(sp_RuleTimer.this, sp_colordisc.class);
			intent.putExtra("FLAG", 3);
			intent.putExtra("ISEDIT", false);
		}
		startActivity(intent);
		finish();
	}

	// 完成
	public void OnRuleTimeCompleted(View v) {
		int i;
		// Written back before branching so both the edit path and the naming dialog see the new
		// values.
		config.sp_newrule.starttime = start;
		config.sp_newrule.endtime = end;
		for (i = 0; i < 7; i++) {
			config.sp_newrule.weekday[i] = isday[i];
		}
		if (isedit == true) {
			OnSet();
		} else {
			// The dialog is asynchronous: the rule is appended and OnSet runs only on OK, while
			// Cancel closes it and stays on this screen with config.sp_newrule already updated but
			// not added.
			final AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(this.getResources().getString(R.string.name)).setIcon(
							android.R.drawable.ic_dialog_info);
			final EditText editlv = new EditText(sp_RuleTimer.this);
			builder.setView(editlv).setPositiveButton(
					this.getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							config.sp_newrule.name = editlv.getText()
									.toString();
							dialog.dismiss();
							config.sp_rulelist.add(config.sp_newrule);
							OnSet();
						}
					}).setNegativeButton(this.getResources().getString(R.string.cancel), null)
					.show();
		}
	}
	
	//转至规则编辑页面或定时规则列表页面
	public void OnSet(){
		Intent intent = new Intent();
		if (isedit == true) {
			intent.setClass(sp_RuleTimer.this, sp_RuleEdit.class);
		} else {
			intent.setClass(sp_RuleTimer.this, sp_RuleList.class);
		}
		startActivity(intent);
		finish();
	}

	public void OnStartTime(View v) {
		// An unused time ("FF:FF") opens the picker at 00:00.
		String[] s = start.split(":");
		if (s[0].equals("FF"))
			s[0] = s[1] = "0";
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Locale.US keeps ASCII digits so the stored string can be split and parsed again
				// later, e.g. hour 7 and minute 5 become "07:05".
				start = String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
				starttime.setText(start);
			}
		}, Integer.parseInt(s[0]), Integer.parseInt(s[1]), false).show();
	}

	public void OnEndTime(View v) {
		// Same sentinel handling and format as OnStartTime, applied to the end time.
		String[] s = end.split(":");
		if (s[0].equals("FF"))
			s[0] = s[1] = "0";
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				end = String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
				endtime.setText(end);
			}
		}, Integer.parseInt(s[0]), Integer.parseInt(s[1]), false).show();

	}

	// 设置循环时间
	public void OnCycleTime(View v) {
		// Boolean copy of isday; the dialog ticks entries in this array itself as items are
		// clicked, so the item listener below can stay empty.
		final boolean[] curday = new boolean[7];
		curday[0] = (isday[0] == 1 ? true : false);
		curday[1] = (isday[1] == 1 ? true : false);
		curday[2] = (isday[2] == 1 ? true : false);
		curday[3] = (isday[3] == 1 ? true : false);
		curday[4] = (isday[4] == 1 ? true : false);
		curday[5] = (isday[5] == 1 ? true : false);
		curday[6] = (isday[6] == 1 ? true : false);

		AlertDialog ad = new AlertDialog.Builder(this).setTitle(null)
				.setMultiChoiceItems(weekday, curday,
						new DialogInterface.OnMultiChoiceClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton, boolean isChecked) {

							}

						}).setPositiveButton(
						this.getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Copied back only on OK, so Cancel leaves isday and the label
								// unchanged.
								for (int i = 0; i < 7; i++) {
									isday[i] = (curday[i] ? 1 : 0);
								}
								cycletime.setText(showcycletime(isday));
								dialog.dismiss();
							}
						}).setNegativeButton(
						this.getResources().getString(R.string.cancel), null).create();
		lv = ad.getListView();
		ad.show();

	}
}
