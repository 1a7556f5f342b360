/*
 * Edits the start time, end time and repeat days of a rule draft held in config, choosing
 * sw_newrule, sr_newrule or sp_newrule by config.PROGRAM. onCreate copies the draft into the start
 * and end strings and the isday array. The time pickers and the day dialog change only those
 * copies, and OnRuleTimeCompleted writes them back into the draft. The string "FF:FF" in start or
 * end marks a side that is not used, and the radio group chooses open-only, close-only or both.
 * When the ISEDIT extra is absent, completion also asks for a name, appends the draft to the
 * matching rule list and sends STATE_SETRULE to the matching handler.
 */
package com.mh.remo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Locale;

public class RuleTimeActivity extends Activity {
	private TextView starttime,endtime,cycletime,startTitle,stopTitle;
	private RadioGroup radioSwitch;
	private RelativeLayout startLayout,stopLayout;
	/**
	 * Day labels in Monday-first order, as shown by the day-picker dialog; isday is Sunday-first,
	 * so OnCycleTime rotates between the two orders.
	 */
	private String[] weekday = new String[7];
	/**
	 * One flag per day, 1 meaning selected, with Sunday at index 0 through Saturday at 6; it is a
	 * working copy of the draft's weekday array until completion.
	 */
	private int isday[] = new int[7];
	/**
	 * Working copies of the times as "HH:mm" text, or "FF:FF" for the unused side.
	 */
	private String start,end;
	/**
	 * Set from the ISEDIT extra; when true, back and completion only finish, without naming or
	 * adding the rule.
	 */
	private boolean isedit=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ruletime);
		
		startLayout=(RelativeLayout)this.findViewById(R.id.startlayout);
		stopLayout=(RelativeLayout)this.findViewById(R.id.stoplayout);
		startTitle=(TextView)this.findViewById(R.id.startTitle);
		stopTitle=(TextView)this.findViewById(R.id.stopTitle);
		weekday[0] = this.getResources().getString(R.string.monday);
	    weekday[1] = this.getResources().getString(R.string.tuesday);
		weekday[2] = this.getResources().getString(R.string.wednesday);
		weekday[3] = this.getResources().getString(R.string.thursday);
		weekday[4] = this.getResources().getString(R.string.friday);
		weekday[5] = this.getResources().getString(R.string.saturday);
		weekday[6] = this.getResources().getString(R.string.sunday);
		starttime=(TextView)this.findViewById(R.id.starttime);
		endtime=(TextView)this.findViewById(R.id.endtime);
		cycletime=(TextView)this.findViewById(R.id.cycletime);
		radioSwitch = (RadioGroup) this.findViewById(R.id.radioswitch);
		// Only PROGRAM 1 retitles the two rows here; the other programs keep the titles from the
		// layout.
		if(config.PROGRAM==1){
			start = config.sw_newrule.starttime;
			end = config.sw_newrule.endtime;
			startTitle.setText(this.getString(R.string.starttime));
			stopTitle.setText(this.getString(R.string.stoptime));
			for(int i=0;i<7;i++)
				isday[i] = config.sw_newrule.weekday[i];
		}
		else if (config.PROGRAM == 2) {
			start = config.sr_newrule.starttime;
			end = config.sr_newrule.endtime;
			for (int i = 0; i < 7; i++)
				isday[i] = config.sr_newrule.weekday[i];
		}
		if (config.PROGRAM == 3) {
			start = config.sp_newrule.starttime;
			end = config.sp_newrule.endtime;
			for (int i = 0; i < 7; i++)
				isday[i] = config.sp_newrule.weekday[i];
		}
		starttime.setText(start);
		endtime.setText(end);
		// Outside program 2, the radio button is chosen from the sentinel: start FF:FF selects
		// close-only, end FF:FF selects open-only, and anything else keeps both.
		if (config.PROGRAM != 2) {
			// These check calls run before the listener is attached below, so they do not fire it;
			// that is why visibility and titles are also set by hand in each branch.
			radioSwitch.check(R.id.radio3);
			if (start.equalsIgnoreCase("FF:FF")) {
				startLayout.setVisibility(View.GONE);
				stopTitle.setText(this.getResources().getString(R.string.close));
				radioSwitch.check(R.id.radio2);
				// The label shows 06:00 instead of FF:FF, so switching to both and completing
				// reads a real time from the text; the start field itself stays FF:FF, so
				// OnStartTime still opens at 00:00.
				starttime.setText("06:00");
			} else if (end.equalsIgnoreCase("FF:FF")) {
				stopLayout.setVisibility(View.GONE);
				startTitle.setText(this.getResources().getString(R.string.open));
				radioSwitch.check(R.id.radio1);
				// Same idea for the end side, with 12:00 as the shown default.
				endtime.setText("12:00");
			}
		}
		else radioSwitch.setVisibility(View.GONE);
		
		cycletime.setText(showcycletime(isday));

		isedit=this.getIntent().getBooleanExtra("ISEDIT",false);
		
		// The listener only switches visibility and titles; start and end are rebuilt from the
		// checked button at completion, not here.
		radioSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.radio1)
				{
					startLayout.setVisibility(View.VISIBLE);
					stopLayout.setVisibility(View.GONE);
					startTitle.setText(RuleTimeActivity.this.getResources().getString(R.string.open));
				}
				else if(checkedId == R.id.radio2)
				{
					startLayout.setVisibility(View.GONE);
					stopLayout.setVisibility(View.VISIBLE);
					stopTitle.setText(RuleTimeActivity.this.getResources().getString(R.string.close));
				}
				else
				{
					startLayout.setVisibility(View.VISIBLE);
					stopLayout.setVisibility(View.VISIBLE);
					startTitle.setText(RuleTimeActivity.this.getResources().getString(R.string.starttime));
					stopTitle.setText(RuleTimeActivity.this.getResources().getString(R.string.stoptime));
				}
			}
		});
	}
	
	/**
	 * Builds the repeat label from a Sunday-first flag array, testing the Mon–Fri pattern, then
	 * the weekend pattern, then all seven days with config.compint, and otherwise joining short
	 * day names.
	 */
	public String showcycletime(int[] days){
		String ret,sday;
		int workday[] = new int[7];
		// Indices 1 to 5 are Monday to Friday in the Sunday-first order; playday marks indices 0
		// and 6.
		workday[1] = 1;
		workday[2] = 1;
		workday[3] = 1;
		workday[4] = 1;
		workday[5] = 1;
		
		int playday[] = new int[7];
		playday[0] = 1;
		playday[6] = 1;
		
		if(config.compint(days, workday))
			ret = this.getString(R.string.workday);
		else if(config.compint(days, playday))
			ret = this.getString(R.string.playday);
		else{
			if(config.compint(days, new int[]{1,1,1,1,1,1,1}))
				ret = this.getString(R.string.everyday);
			else{
				sday="";
				sday += (days[0]==1?","+this.getString(R.string.sun):"");
				sday += (days[1]==1?","+this.getString(R.string.mon):"");
				sday += (days[2]==1?","+this.getString(R.string.tue):"");
				sday += (days[3]==1?","+this.getString(R.string.wed):"");
				sday += (days[4]==1?","+this.getString(R.string.thu):"");
				sday += (days[5]==1?","+this.getString(R.string.fri):"");
				sday += (days[6]==1?","+this.getString(R.string.sat):"");
				
				// Each name is appended with a leading comma, for example ",mon,wed" for days 1
				// and 3, so substring(1) drops the first comma; an empty string means no day is
				// set and the nothing text is shown.
				ret = (!sday.equalsIgnoreCase("") ? sday.substring(1) : this.getString(R.string.nothing));
			}
		}
		return ret;
	}
	
	/**
	 * For PROGRAM 3, when a new rule is being made, back reopens sp_colordisc with EDIT 1 before
	 * finishing; the draft is never written back on this path.
	 */
	public void OnRuleTimeBack(View v){
		Intent intent = new Intent();
		if(config.PROGRAM == 3){
			if(!isedit){
				intent.setClass(RuleTimeActivity.this, sp_colordisc.class);
				intent.putExtra("EDIT",1);
				this.startActivity(intent);
			}
		}
		this.finish();
	}
	
	public void OnRuleTimeCompleted(View v){
		// The hidden side gets FF:FF and the visible side is read from its label, so the 06:00 and
		// 12:00 defaults set in onCreate take effect here.
		if(R.id.radio1 == radioSwitch.getCheckedRadioButtonId()){
			end = "FF:FF";
			start = starttime.getText().toString();
		}
		else if(R.id.radio2 == radioSwitch.getCheckedRadioButtonId())
		{
			start = "FF:FF";
			end = endtime.getText().toString();
		}
		else if(R.id.radio3 == radioSwitch.getCheckedRadioButtonId())
		{
			start = starttime.getText().toString();
			end = endtime.getText().toString();
		}
		// Copies the working values into the draft chosen by PROGRAM.
		if(config.PROGRAM == 1)
		{
			config.sw_newrule.starttime = start;
			config.sw_newrule.endtime = end;
			for(int i=0;i<7;i++)
				config.sw_newrule.weekday[i] = isday[i];
		}
		else if(config.PROGRAM==2)
		{
			config.sr_newrule.starttime = start;
			config.sr_newrule.endtime = end;
			for(int i=0;i<7;i++)
				config.sr_newrule.weekday[i] = isday[i];
		}
		else if (config.PROGRAM == 3) {
			config.sp_newrule.starttime = start;
			config.sp_newrule.endtime = end;
			for (int i = 0; i < 7; i++)
				config.sp_newrule.weekday[i] = isday[i];
		}
		// The builder's buttons dismiss the dialog after onClick, so an empty name only shows the
		// toast; the activity stays open and complete must be pressed again.
		if(!isedit){
		
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(this.getResources().getString(R.string.name)).setIcon(android.R.drawable.ic_dialog_info);
	        final MyEditText editlv = new MyEditText(this);
			builder.setView(editlv).setPositiveButton(this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if(editlv.getText().toString().length()==0){
						Toast toast=Toast.makeText(RuleTimeActivity.this, RuleTimeActivity.this.getResources().getString(R.string.nameisempty), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0); toast.show();
					}
                    else{
        				if(config.PROGRAM == 1)
        				{
        					config.sw_newrule.name = editlv.getText().toString();
        					config.sw_rulelist.add(config.sw_newrule);
        					// The handler is told after the list append, so it sees the new rule.
        					config.swHandler.sendEmptyMessage(config.STATE_SETRULE);
        				}
        				else if (config.PROGRAM == 2) {
        					config.sr_rulelist.add(config.sr_newrule);
        					config.srHandler.sendEmptyMessage(config.STATE_SETRULE);
        				} 
        				else if (config.PROGRAM == 3) {
        					config.sp_newrule.name = editlv.getText().toString();
        					config.sp_rulelist.add(config.sp_newrule);
        					config.spHandler.sendEmptyMessage(config.STATE_SETRULE);
        				}
        				dialog.dismiss();
        				RuleTimeActivity.this.finish();
                    }
				}
			}).setNegativeButton(this.getString(R.string.cancel), null).show();
		}else
			this.finish();
	}
	
	/**
	 * Seeds the 24-hour picker from start, for example "07:30" gives 7 and 30; the FF sentinel
	 * opens at 00:00.
	 */
	public void OnStartTime(View v){
		
		String s[] = start.split(":");
		if(s[0].equals("FF")){
			s[1] = "0";
			s[0] = "0";
		}
		TimePickerDialog tpd=new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener(){  
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            	// Locale.US keeps ASCII digits; hour 7 and minute 5 become "07:05".
            	start = String.format(Locale.US, "%02d:%02d", hourOfDay,minute);
				starttime.setText(start); 
            }         
        },Integer.parseInt(s[0]),Integer.parseInt(s[1]),true);
		tpd.show();
	}
	
	/**
	 * Same as OnStartTime, but for the end side.
	 */
	public void OnEndTime(View v){
		String s[] = end.split(":");
		if(s[0].equals("FF")){
			s[1] = "0";
			s[0] = "0";
		}
		TimePickerDialog tpd=new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener(){  
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            	end = String.format(Locale.US, "%02d:%02d", hourOfDay,minute);
				endtime.setText(end); 
            }         
        },Integer.parseInt(s[0]),Integer.parseInt(s[1]),true);
		tpd.show();
	}
	
	/**
	 * curday is Monday-first to match the weekday labels: isday[1] (Monday) goes to curday[0] and
	 * so on, and isday[0] (Sunday) goes to curday[6].
	 */
	public void OnCycleTime(View v){
		final boolean[] curday  = new boolean[7];
		
		curday[0] = isday[1]==1;
		curday[1] = isday[2]==1;
		curday[2] = isday[3]==1;
		curday[3] = isday[4]==1;
		curday[4] = isday[5]==1;
		curday[5] = isday[6]==1;
		curday[6] = isday[0]==1;
        AlertDialog ad =  new AlertDialog.Builder(this)  
                            .setTitle(null) 
                            .setMultiChoiceItems(weekday, curday,new OnMultiChoiceClickListener(){  
                                public void onClick(DialogInterface dialog,  
                                        int whichButton, boolean isChecked) {  
                                    
                                }  
                            })  
                            .setPositiveButton(this.getString(R.string.ok), new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int whichButton){
                                    // Rotates back to Sunday-first: curday[6] becomes Sunday and
                                    // curday[i] becomes isday[i+1]; the label is then rebuilt.
                                    isday[0] = curday[6]?1:0;
                                    for(int i=0;i<6;i++)
                                        isday[i+1] = curday[i]?1:0;
                                    cycletime.setText(showcycletime(isday));
                                    dialog.dismiss();  
                                }
                            })  
                            .setNegativeButton(this.getString(R.string.cancel), null)  
                            .create();  
        
        ad.show();
	}
}
