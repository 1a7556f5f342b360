/*
 * Edits the single shared rule held in config.sr_newrule, which the list screen either creates new
 * or points at an existing entry of config.sr_rulelist. onCreate binds the views and wires the
 * delay slider and the action radio group. onResume paints every field from config.sr_newrule, and
 * onPause writes the on-screen choices back through KeepChoices, so the rule survives trips to the
 * device, sensor and time editors. OnEditOk folds the choices in, adjusts the trigger value for
 * temperature or humidity sensors, stores the rule in config.sr_rulelist, signals config.srHandler
 * with STATE_SETRULE and closes the screen.
 */
package com.mh.remo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.Locale;

public class sr_ruleeditActivity extends Activity {
	private ToggleButton enbtn;
	private TextView starttime,endtime;
	private SeekBar aftertimebar;
	private TextView aftertime,ruledevice,rulesensor,ruleoptext,rulespk;
	private RelativeLayout afterlayout,spklayout;
	private RadioGroup radioGroup;
	private RadioButton Radio1;
	private CheckBox checkday[]=new CheckBox[7];
	/**
	 * Taken from the ISEDIT extra; true makes OnEditOk replace the entry at config.cur_rule, false
	 * makes it append a new one.
	 */
	private boolean isEdit=false;
	/**
	 * Index into config.tagdev of the rule's device, set by onResume when a matching id is found;
	 * OnEditOk saves only when it is not -1.
	 */
	private int curtag=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sr_ruleedit);
		setTheme(android.R.style.Theme_Holo_Light);
		ruledevice=(TextView)findViewById(R.id.ruledevicetext);
		rulesensor=(TextView)findViewById(R.id.rulesensortext);
		enbtn=(ToggleButton)findViewById(R.id.enswitch);
		starttime=(TextView)findViewById(R.id.starttime);
		endtime=(TextView)findViewById(R.id.endtime);
		afterlayout=(RelativeLayout)findViewById(R.id.afterlayout);
		aftertimebar=(SeekBar)findViewById(R.id.aftertimebar);
		aftertime=(TextView)findViewById(R.id.aftertime);
		radioGroup=(RadioGroup)findViewById(R.id.radioGroup1);
		Radio1=(RadioButton)findViewById(R.id.radio1);
		ruleoptext=(TextView)findViewById(R.id.ruleoptext);
		spklayout=(RelativeLayout)findViewById(R.id.spklayout);
		rulespk=(TextView)findViewById(R.id.rulespk);
		isEdit=getIntent().getBooleanExtra("ISEDIT", false);
		for(int i=0;i<7;i++){
			// This assumes the seven day checkbox ids are consecutive, starting at checkday0.
			// checkday[6] holds weekday[0] (Sunday) and checkday[i] holds weekday[i+1].
			checkday[i]=(CheckBox)findViewById(R.id.checkday0+i);
		}
		aftertimebar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Shows the value as minutes, so progress 15 reads "15 Min"; setProgress in
				// onResume also reaches this listener, so the label follows the stored delay.
				aftertime.setText(new StringBuilder(String.valueOf(progress)).append(" Min").toString());
			}
		});
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// Only radio1, the open/close action, uses a delay, so the delay row is hidden for
				// any other choice.
				if(checkedId == R.id.radio1){
					afterlayout.setVisibility(View.VISIBLE);
				}else{
					afterlayout.setVisibility(View.GONE);
				}
			}
		});
	}
	@Override
	protected void onResume() {
		// This runs again after each sub-editor returns, so every field is reloaded from
		// config.sr_newrule, where onPause keeps this screen's choices. curtag stays -1 when no
		// tag device matches tagid, and OnEditOk then refuses to save.
		ruledevice.setText(getResources().getString(R.string.nodevice));
		// Ids are compared ignoring case; the first match wins and stops the search.
		for(int i=0;i<config.tagdev.size();i++){
			if(config.sr_newrule.tagid.equalsIgnoreCase(config.tagdev.get(i).m_id)){
				curtag=i;
				ruledevice.setText(config.tagdev.get(i).m_name);
				break;
			}
		}
		// If no trigger sensor matches op.id, the sensor label keeps whatever text it already had.
		for(int i=0;i<config.trigdetector.size();i++){
			if(config.trigdetector.get(i).id.equalsIgnoreCase(config.sr_newrule.op.id)){
				rulesensor.setText(config.trigdetector.get(i).name);
				break;
			}
		}
		// The rule text shows the stored state, while Radio1 offers the opposite action; with
		// isopen 1 the text says open and Radio1 says close.
		if(config.sr_newrule.isopen==1){
			ruleoptext.setText(getString(R.string.open));
			Radio1.setText(getString(R.string.close));
		}else{
			ruleoptext.setText(getString(R.string.close));
			Radio1.setText(getString(R.string.open));
		}
		// operation 2 selects radio2; 0, 1 or any other value selects radio1 and shows the delay
		// row.
		if(config.sr_newrule.operation==2){
			radioGroup.check(R.id.radio2);
			afterlayout.setVisibility(View.GONE);
		}else{
			radioGroup.check(R.id.radio1);
			afterlayout.setVisibility(View.VISIBLE);
		}
		aftertimebar.setProgress(config.sr_newrule.delaytime);
		enbtn.setChecked(config.sr_newrule.isenable==1);
		starttime.setText(config.sr_newrule.starttime);
		endtime.setText(config.sr_newrule.endtime);
		checkday[6].setChecked(config.sr_newrule.weekday[0]==1);//周日
		for(int i=0;i<6;i++){
			checkday[i].setChecked(config.sr_newrule.weekday[i+1]==1);
		}
		// tagid must have at least two characters here; a tag id starting with "SP" shows the
		// speaker row, and spk must be a valid index into the spklist array.
		if(config.sr_newrule.tagid.substring(0, 2).equals("SP")){
			spklayout.setVisibility(View.VISIBLE);
			rulespk.setText(getResources().getStringArray(R.array.spklist)[config.sr_newrule.spk]);
		}else{
			spklayout.setVisibility(View.GONE);
		}
		super.onResume();
	}
	/**
	 * Opens the device editor in edit mode; onPause stores the screen first and onResume reloads
	 * it on return.
	 */
	public void OnEditDevice(View v){
		Intent intent = new Intent();
		intent.setClass(sr_ruleeditActivity.this, sr_ruledevActivity.class);
		intent.putExtra("ISEDIT", true);
        startActivity(intent);
	}
	public void OnEditRuleBack(View v){
		finish();
	}
	public void OnEditSensor(View v){
		Intent intent = new Intent();
		intent.setClass(sr_ruleeditActivity.this, sr_rulesensorActivity.class);
		intent.putExtra("ISEDIT", true);
        startActivity(intent);
	}
	public void OnEditOp(View v){
		// Any value other than 1 becomes 1, so isopen always ends as 0 or 1.
		if(config.sr_newrule.isopen==1){
			config.sr_newrule.isopen=0;
		}else{
			config.sr_newrule.isopen=1;
		}
		ruleoptext.setText((config.sr_newrule.isopen==1)?getString(R.string.open) : getString(R.string.close));
		Radio1.setText((config.sr_newrule.isopen==1)?getString(R.string.close) : getString(R.string.open));
	}
	public void OnSpeaker(View v){
		new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.speaker))
		.setSingleChoiceItems(getResources().getStringArray(R.array.spklist), config.sr_newrule.spk, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the row picked in spklist, so spk stays a valid index for the label and
				// for onResume.
				config.sr_newrule.spk=which;
				rulespk.setText(getResources().getStringArray(R.array.spklist)[config.sr_newrule.spk]);
				dialog.dismiss();
			}
		}).setNegativeButton(getString(R.string.cancel), null).show();
	}
	public void OnStartTime(View v){
		// starttime is read as "hour:minute"; a stored hour of "FF" opens the picker at 0:00, and
		// other non-numeric parts make parseInt throw.
		String[] s=config.sr_newrule.starttime.split(":");
		if(s[0].equals("FF")){
			s[1]="0";
			s[0]="0";
		}
		new TimePickerDialog(this,new TimePickerDialog.OnTimeSetListener() {
			
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Two-digit fields keep the stored form fixed, so 7:05 is kept as "07:05".
				config.sr_newrule.starttime = String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
				starttime.setText(config.sr_newrule.starttime);
			}
		}, Integer.parseInt(s[0]), Integer.parseInt(s[1]),true).show();
	}
	public void OnEndTime(View v){
		// Same rules as OnStartTime, applied to endtime.
		String[] s=config.sr_newrule.endtime.split(":");
		if(s[0].equals("FF")){
			s[1]="0";
			s[0]="0";
		}
		new TimePickerDialog(this,new TimePickerDialog.OnTimeSetListener() {
			
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				config.sr_newrule.endtime = String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
				endtime.setText(config.sr_newrule.endtime);
			}
		}, Integer.parseInt(s[0]), Integer.parseInt(s[1]),true).show();
	}
	/**
	 * Opens RuleTimeActivity in edit mode; onResume reloads the rule on return.
	 */
	public void OnEditTime(View v){
		Intent intent = new Intent();
		intent.setClass(sr_ruleeditActivity.this, RuleTimeActivity.class);
		intent.putExtra("ISEDIT", true);
        startActivity(intent);
	}
	@Override
	protected void onPause() {
		// A sub-editor's return runs onResume, which reloads these choices from config.sr_newrule.
		KeepChoices();
		super.onPause();
	}
	/**
	 * Writes the screen into config.sr_newrule; with isopen 1 and radio1 checked, operation
	 * becomes 0, with isopen 0 it becomes 1, and radio2 gives 2.
	 */
	private void KeepChoices(){
		config.sr_newrule.isenable=enbtn.isChecked()?1:0;
		// The Sunday box is the last checkbox but weekday[0]; the loop below maps box i to
		// weekday[i+1].
		config.sr_newrule.weekday[0]=checkday[6].isChecked()?1:0;//周日
		for(int i=0;i<6;i++){
			config.sr_newrule.weekday[i+1]=checkday[i].isChecked()?1:0;
		}
		config.sr_newrule.delaytime=aftertimebar.getProgress();
		if(Radio1.isChecked())
			config.sr_newrule.operation=(config.sr_newrule.isopen==1)?0:1;
		else
			config.sr_newrule.operation=2;
	}
	public void OnEditOk(View v){
		if(curtag!=-1){
			KeepChoices();
			// Each of the six ports not marked 2 takes the rule's open state; ports with 2 keep
			// that value.
			for(int i=0;i<6;i++){
				if(config.sr_newrule.tagport[i]!=2)
					config.sr_newrule.tagport[i]=config.sr_newrule.isopen;
			}
			// temperature is sent with a +100 offset, humidity is sent from the hum field; the kind
			// is the second digit of the sensor id, as in modid, so a renamed sensor keeps it
			if(config.sr_newrule.op.id.charAt(1)-'0'==2){
				// For example, a temperature of 25 is stored as 125; AnalyConfigRule in the list
				// screen subtracts the 100 again before editing.
				config.sr_newrule.op.data=config.sr_newrule.op.data+100;
			}else if(config.sr_newrule.op.id.charAt(1)-'0'==3){
				config.sr_newrule.op.data=config.sr_newrule.op.hum;
			}
			if(isEdit){
				// In edit mode sr_newrule already refers to this list entry, so set keeps the same
				// object in place.
				config.sr_rulelist.set(config.cur_rule, config.sr_newrule);
			}else{
				config.sr_rulelist.add(config.sr_newrule);
			}
			// STATE_SETRULE hands the updated list to srHandler before the screen closes.
			config.srHandler.sendEmptyMessage(config.STATE_SETRULE);
			finish();
			
		}else{
			Toast toast = Toast.makeText(sr_ruleeditActivity.this, getString(R.string.nodevice), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
}
