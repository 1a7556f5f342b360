/*
 * Edits one switch timing rule kept in the shared config.sw_newrule, for the device in
 * config.curdev. onCreate binds the views and attaches radio listeners that write port choices
 * straight into config.sw_newrule.port. It then fills the form from that rule, or from defaults
 * when the intent's ISEDIT flag is false. onClick routes taps to the date and time pickers, the
 * weekday boxes, cancel or save. eventSave checks that a one-off rule lies in the future, then
 * setRules builds a JSON command and sends it through config.SendHttp. Static helpers convert date
 * fields to and from second-based timestamps using the default zone's raw and DST offsets.
 */
package com.mh.remo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint("DefaultLocale")
public class sw_RuleEditActivity extends Activity implements View.OnClickListener{

	private static String TAG = "sw_RuleEditActivity";
	
	private TextView dateTv,timeTv;
	private TextView titleRightTv;
	private Button titleLeftBt;
	/**
	 * Parallel arrays for the six per-port rows; index i in each refers to the same included row
	 * and the same port[i].
	 */
	private TextView[] portNameTv = new TextView[6];
	private RadioGroup[] portRg = new RadioGroup[6];
	private RadioButton[] portRb = new RadioButton[6];
	private RadioButton[] neutralRb = new RadioButton[6];
	private RadioButton[] slaveRb = new RadioButton[6];
	private View[] includeVw = new View[6];
	/**
	 * Index 0 is bound to the edit_rules_repeat_7 box and indexes 1 to 6 to repeat_1 to repeat_6,
	 * so weekCb[i] always pairs with config.sw_newrule.weekday[i].
	 */
	private CheckBox[] weekCb = new CheckBox[7];
	private RadioGroup onePortRg;
	private RadioButton onePortOn,onePortOff;
	/**
	 * Working copy of port states used only to choose the initial radio selection: 1 selects the
	 * first button, 2 the second and 0 the third. It is replaced by a one-element array for
	 * single-port devices.
	 */
	private int[] port = new int[6];
	/**
	 * isRepeat is true when any weekday is checked. The rule then repeats, the date field is hidden,
	 * and saving skips the future-time check.
	 */
	private boolean isRepeat = false;//플락그는 날자의 발불을 판정하고 CheckBox의 발불을 판정하는 플락그이다.
	/**
	 * Chooses between reusing config.sw_newrule.id with mode 1 and creating a new id with mode 0
	 * when the command is built.
	 */
	private boolean isEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so the inflated layout picks it up.
		setTheme(android.R.style.Theme_Holo_Light);
		setContentView(R.layout.sw_ruleedit);
		
		dateTv = (TextView) findViewById(R.id.edit_rules_date);
		timeTv = (TextView) findViewById(R.id.edit_rules_time);
		titleLeftBt = (Button) findViewById(R.id.title_left);
		titleRightTv = (TextView) findViewById(R.id.title_right);
		for(int i = 0; i < portNameTv.length; i++){
			// Relies on the six included rows having consecutive generated ids starting at
			// edit_rules_1.
			includeVw[i] = (View) findViewById(R.id.edit_rules_1 + i);
			portNameTv[i] = (TextView) includeVw[i].findViewById(R.id.radio_group_edit_rules_name);
			portRg[i] = (RadioGroup) includeVw[i].findViewById(R.id.radio_group_edit_rules_rg);
			portRb[i] = (RadioButton) includeVw[i].findViewById(R.id.radio_group_edit_rules_one);
			neutralRb[i] = (RadioButton) includeVw[i].findViewById(R.id.radio_group_edit_rules_two);
			slaveRb[i] = (RadioButton) includeVw[i].findViewById(R.id.radio_group_edit_rules_three);
		}
		weekCb[0] = (CheckBox) findViewById(R.id.edit_rules_repeat_7);
		weekCb[1] = (CheckBox) findViewById(R.id.edit_rules_repeat_1);
		weekCb[2] = (CheckBox) findViewById(R.id.edit_rules_repeat_2);
		weekCb[3] = (CheckBox) findViewById(R.id.edit_rules_repeat_3);
		weekCb[4] = (CheckBox) findViewById(R.id.edit_rules_repeat_4);
		weekCb[5] = (CheckBox) findViewById(R.id.edit_rules_repeat_5);
		weekCb[6] = (CheckBox) findViewById(R.id.edit_rules_repeat_6);
		
		onePortRg = (RadioGroup) findViewById(R.id.edit_rules_one_port_rg);
		onePortOn = (RadioButton) findViewById(R.id.edit_rules_one_port_on_rb);
		onePortOff = (RadioButton) findViewById(R.id.edit_rules_one_port_off_rb);
		
		dateTv.setOnClickListener(this);
		timeTv.setOnClickListener(this);
		titleLeftBt.setOnClickListener(this);
		titleRightTv.setOnClickListener(this);
		for(int i = 0; i< weekCb.length; i++){
			weekCb[i].setOnClickListener(this);
		}
		
		// The single-port group maps on to 1 and off to 0 in port[0]; any other id leaves the
		// value unchanged.
		onePortRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.edit_rules_one_port_on_rb:
					config.sw_newrule.port[0] = 1;
					break;
				case R.id.edit_rules_one_port_off_rb:
					config.sw_newrule.port[0] = 0;
					break;
				default:
					break;
				}
			}
		});
		
		// Each of the six row listeners writes only its own index: first button 1, second 2, third
		// 0. Because they are attached before the check calls further down, those initial checks
		// also write into config.sw_newrule.port.
		portRg[0].setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				switch (checkedId) 
				{
				case R.id.radio_group_edit_rules_one:
					config.sw_newrule.port[0] = 1;
					break;
				case R.id.radio_group_edit_rules_two:
					config.sw_newrule.port[0] = 2;
					break;
				case R.id.radio_group_edit_rules_three:
					config.sw_newrule.port[0] = 0;
					break;
				default:
					break;
				}
			}
		});
		
		portRg[1].setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				switch (checkedId) 
				{
				case R.id.radio_group_edit_rules_one:
					config.sw_newrule.port[1] = 1;
					break;
				case R.id.radio_group_edit_rules_two:
					config.sw_newrule.port[1] = 2;
					break;
				case R.id.radio_group_edit_rules_three:
					config.sw_newrule.port[1] = 0;
					break;
				default:
					break;
				}
			}
		});
		
		portRg[2].setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				switch (checkedId) 
				{
				case R.id.radio_group_edit_rules_one:
					config.sw_newrule.port[2] = 1;
					break;
				case R.id.radio_group_edit_rules_two:
					config.sw_newrule.port[2] = 2;
					break;
				case R.id.radio_group_edit_rules_three:
					config.sw_newrule.port[2] = 0;
					break;
				default:
					break;
				}
			}
		});
		
		portRg[3].setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				switch (checkedId) 
				{
				case R.id.radio_group_edit_rules_one:
					config.sw_newrule.port[3] = 1;
					break;
				case R.id.radio_group_edit_rules_two:
					config.sw_newrule.port[3] = 2;
					break;
				case R.id.radio_group_edit_rules_three:
					config.sw_newrule.port[3] = 0;
					break;
				default:
					break;
				}
			}
		});
		
		portRg[4].setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				switch (checkedId) 
				{
				case R.id.radio_group_edit_rules_one:
					config.sw_newrule.port[4] = 1;
					break;
				case R.id.radio_group_edit_rules_two:
					config.sw_newrule.port[4] = 2;
					break;
				case R.id.radio_group_edit_rules_three:
					config.sw_newrule.port[4] = 0;
					break;
				default:
					break;
				}
			}
		});
		
		portRg[5].setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				switch (checkedId) 
				{
				case R.id.radio_group_edit_rules_one:
					config.sw_newrule.port[5] = 1;
					break;
				case R.id.radio_group_edit_rules_two:
					config.sw_newrule.port[5] = 2;
					break;
				case R.id.radio_group_edit_rules_three:
					config.sw_newrule.port[5] = 0;
					break;
				default:
					break;
				}
			}
		});
		
		// One port shows only the on/off group and hides all six rows; any other count hides the
		// on/off group.
		if(config.curdev.m_num == 1){
			for(int i = 0; i < portNameTv.length; i++){
				includeVw[i].setVisibility(View.GONE);
			}
		}
		else{
			onePortRg.setVisibility(View.GONE);
		}
		
		isEdit = getIntent().getBooleanExtra("ISEDIT", false);
		if(isEdit){
			if(config.curdev.m_num == 1){
				// The array shrinks to one element here, so later code must index it only at 0 in
				// this case.
				port = new int[1];
				port[0] = config.sw_newrule.port[0];
				// A stored value other than 0 or 1 leaves the on/off group unchecked.
				if(port[0] == 0){	
					onePortRg.check(R.id.edit_rules_one_port_off_rb);
				}
				else if(port[0] == 1){
					onePortRg.check(R.id.edit_rules_one_port_on_rb);
				}
				
			}
			else{
				for(int i = 0; i < portNameTv.length; i++){
					port[i] = config.sw_newrule.port[i];
				}
			}
		}else{
			// A new single-port rule starts as on. Checking the group fires its listener, so
			// config.sw_newrule.port[0] also becomes 1.
			if(config.curdev.m_num == 1){
				port = new int[1];
				port[0] = 1;
				onePortRg.check(R.id.edit_rules_one_port_on_rb);
			}
			else{
				// A new multi-port rule starts with every port at 2, which selects the second
				// button in the loop below.
				for(int i = 0; i < portNameTv.length; i++){
					port[i] = 2;
				}
			}
		}
		
		
		// Any nonzero weekday marks the rule as repeating, so the date field is hidden for it.
		for(int i = 0; i < config.sw_newrule.weekday.length ; i++)
		{
			if(config.sw_newrule.weekday[i] != 0){
				isRepeat = true;
			}
		}
		if(isRepeat){
			dateTv.setVisibility(View.INVISIBLE);
			// Only a value of 1 checks a box, though any nonzero value sets isRepeat.
			for(int i = 0; i < config.sw_newrule.weekday.length ; i++)
			{
				if(config.sw_newrule.weekday[i] == 1){
					weekCb[i].setChecked(true);
				}
			}
		}
		else{	
			dateTv.setVisibility(View.VISIBLE);
		}
		
		// Names are set on all six rows, even when they are hidden.
		for(int i = 0; i < portNameTv.length; i++){
			portNameTv[i].setText(config.curdev.pname[i]);
			if(config.curdev.m_num == 1){
				portNameTv[i].setVisibility(View.INVISIBLE);
				portRg[i].setVisibility(View.INVISIBLE);
				portRg[i].setVisibility(View.VISIBLE);
			}
			// The switch runs only for m_num 6, which also keeps it from indexing the one-element
			// port array used when m_num is 1. Any other count leaves the rows unchecked.
			if(config.curdev.m_num == 6){
    			switch(port[i]){
    				case 0:
    					portRg[i].check(R.id.radio_group_edit_rules_three);
    					break;
    				case 1:
    					portRg[i].check(R.id.radio_group_edit_rules_one);
    					break;
    				case 2:
    					portRg[i].check(R.id.radio_group_edit_rules_two);;
    			}
			}
		}

		// The stored month is 1 to 12 and is printed as is. The time is zero-padded, so hour 7 and
		// minute 5 show as 07:05.
		dateTv.setText(String.format("%04d/%02d/%02d", config.sw_newrule.date[0],config.sw_newrule.date[1],config.sw_newrule.date[2])); 
		timeTv.setText(String.format("%02d:%02d", config.sw_newrule.time[0],config.sw_newrule.time[1])); 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			eventSave();
			break;
		case R.id.edit_rules_time:
			eventTime();
			break;
		case R.id.edit_rules_date:
			eventDate();
			break;
		case R.id.edit_rules_repeat_7:
		case R.id.edit_rules_repeat_1:
		case R.id.edit_rules_repeat_2:
		case R.id.edit_rules_repeat_3:
		case R.id.edit_rules_repeat_4:
		case R.id.edit_rules_repeat_5:
		case R.id.edit_rules_repeat_6:
			
			eventWeek();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * DatePickerDialog uses zero-based months. The stored month is reduced by one to seed the
	 * picker and increased by one when the user picks, so month 3 shows as index 2 and returns as
	 * 3.
	 */
	private void eventDate(){
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				config.sw_newrule.date[0] = year;
				config.sw_newrule.date[1] = monthOfYear + 1;
				config.sw_newrule.date[2] = dayOfMonth;
				dateTv.setText(String.format("%04d/%02d/%02d", year,monthOfYear + 1,dayOfMonth)); 
			}
			}, config.sw_newrule.date[0], config.sw_newrule.date[1] - 1, config.sw_newrule.date[2]).show();
	}
	//Visible: 가시 ; Invisible: 비가시 ; Gone: 소실
	private void eventTime(){
		// The final true opens a 24-hour picker, matching the hour range 0 to 23 kept in time[0].
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				config.sw_newrule.time[0] = hourOfDay;
				config.sw_newrule.time[1] = minute;
				timeTv.setText(String.format("%02d:%02d", hourOfDay,minute)); 
			}
		}, config.sw_newrule.time[0], config.sw_newrule.time[1], true).show();
	}
	
	private void eventWeek(){
		 // isRepeat is rebuilt from every box on each click. The last pass of the loop leaves the date
		 // shown only when no box is checked.
		 isRepeat = false;
		 for(int i = 0; i < config.sw_newrule.weekday.length; i++){
			 if(weekCb[i].isChecked()){
				 // Each box overwrites its weekday slot with 1 or 0, so every slot ends up 0 or 1
				 // after a click.
				 config.sw_newrule.weekday[i] = 1;
				 isRepeat = true;
			 }else{
				 config.sw_newrule.weekday[i] = 0;
			 }
			 if(!isRepeat){
				 dateTv.setVisibility(View.VISIBLE);
			 }else{
				 dateTv.setVisibility(View.INVISIBLE);
			 }
		 }
	}

	public void eventSave()
	{
		// A one-off rule must be strictly later than the current instant. Otherwise a toast is
		// shown and the activity stays open, and nothing is sent.
		if(!isRepeat)
		{
			Calendar nowTime = Calendar.getInstance();
			Calendar ruleTime = Calendar.getInstance();
			// Calendar months are zero-based, so the stored 1-to-12 month is reduced by one.
			ruleTime.set(config.sw_newrule.date[0], config.sw_newrule.date[1] - 1, config.sw_newrule.date[2], config.sw_newrule.time[0], config.sw_newrule.time[1]);
			if(!ruleTime.after(nowTime)){
				Toast.makeText(this, R.string.time_error, Toast.LENGTH_SHORT).show();
			}
			else
			{
				setRules();
				finish();
			}
			
		}
		else
		{
			// Repeating rules skip the future check because they carry no date.
			setRules();
			finish();
		}
	}
	@SuppressLint("DefaultLocale")
	private void setRules(){
		int day;
		// Minutes since midnight; 07:05 gives 7 * 60 + 5 = 425.
		int time = config.sw_newrule.time[0] * 60 + config.sw_newrule.time[1];
		String cmd = null;
		// Computed for every rule, but the command uses it only when isRepeat is false.
		day = getDstOffsetTime(config.sw_newrule.date[0], config.sw_newrule.date[1], config.sw_newrule.date[2], config.sw_newrule.time[0],config.sw_newrule.time[1], 0);
		int id;
		// A new id packs the hour into the top byte, the minute into the next byte and a value 0
		// to 98 into the low bits. For 07:05: 7<<24 = 117440512, 5<<16 = 327680, sum 117768192
		// plus the random part.
		if(isEdit)
			id = config.sw_newrule.id;
		else
			id = (config.sw_newrule.time[0]<<24 | config.sw_newrule.time[1]<<16 | (int)(Math.random()*99));
		
		// A repeating rule (isRepeat true) sends day 0 and time as minutes of the day. A one-off rule
		// sends day from getDstOffsetTime and time 0. A single-port device sends only port[0].
		if(config.curdev.m_num == 1)
			cmd = String.format(Locale.US, "{\"sn\":\"%s\",\"mode\":%d,\"id\":%d,\"en\":%d,\"port\":[%d],\"day\":%d,\"time\":%d,\"week\":[%d,%d,%d,%d,%d,%d,%d]}",
				config.curdev.m_id,(isEdit?1:0),id,(config.sw_newrule.isenable?1:0),
				config.sw_newrule.port[0],isRepeat==true?0:day,isRepeat==true?time:0,
				config.sw_newrule.weekday[0],config.sw_newrule.weekday[1],config.sw_newrule.weekday[2],config.sw_newrule.weekday[3],
				config.sw_newrule.weekday[4],config.sw_newrule.weekday[5],config.sw_newrule.weekday[6]);
		else
			cmd =  String.format(Locale.US, "{\"sn\":\"%s\",\"mode\":%d,\"id\":%d,\"en\":%d,\"port\":[%d,%d,%d,%d,%d,%d],\"day\":%d,\"time\":%d,\"week\":[%d,%d,%d,%d,%d,%d,%d]}",
					config.curdev.m_id,(isEdit?1:0),id,(config.sw_newrule.isenable?1:0),
					config.sw_newrule.port[0],config.sw_newrule.port[1],config.sw_newrule.port[2],config.sw_newrule.port[3],config.sw_newrule.port[4],config.sw_newrule.port[5],
					isRepeat==true?0:day,isRepeat==true?time:0,
					config.sw_newrule.weekday[0],config.sw_newrule.weekday[1],config.sw_newrule.weekday[2],config.sw_newrule.weekday[3],
					config.sw_newrule.weekday[4],config.sw_newrule.weekday[5],config.sw_newrule.weekday[6]);
		// The command goes to the current device's URL under CTRL_RULE. eventSave calls finish
		// right after this returns.
		config.SendHttp(null, config.cmd.CTRL_RULE, cmd, config.curdev.m_url, this);
	}
	/** 现在时间转换时间戳 */
	@SuppressLint("SimpleDateFormat")
	public static int getDstOffsetTime(int year,int mon,int day,int hour,int min,int sec) {
		// Returns 0 when the first parse throws ParseException.
		int t = 0;
		try {
			SimpleDateFormat dateFormat = dateFormat("yyyy-MM-dd HH:mm:ss");
			// Round-trips the fields through a Date so the Calendar can report the DST offset in
			// effect at that local time.
			Date date = dateFormat.parse(stringFormat("%04d-%02d-%02d %02d:%02d:%02d", year,mon,day,hour,min,sec));
	        Calendar mCalendar = Calendar.getInstance();
	        mCalendar.setTime(date);
	        // DST_OFFSET is in milliseconds; it and the raw offset are divided by 1000 to match
	        // the second-based timestamp.
	        int timeZoneOffset = mCalendar.get(Calendar.DST_OFFSET);
			// timeStamp reads the fields as local time and yields UTC seconds; adding the offsets
			// back gives the seconds at which a UTC clock shows the same fields. In a UTC+8 zone
			// without DST, local 08:00 parses to 00:00 UTC, and adding 28800 gives the seconds of
			// 08:00 UTC.
			t = Integer.parseInt(timeStamp(stringFormat("%04d/%02d/%02d/%02d/%02d/%02d", year,mon,day,hour,min,sec))) + TimeZone.getDefault().getRawOffset()/1000 + timeZoneOffset/1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return t;
	}
	
	/** 时间戳转换现在时间 */
	public static String getRealTime(int time) {
		// Returns an empty string when parsing fails.
		String d = "";
		try {
			Calendar mCalendar = Calendar.getInstance();
			// Reverses getDstOffsetTime: removing the raw offset first gives a local time from
			// which the DST offset for that date can be read.
			time -= TimeZone.getDefault().getRawOffset()/1000;
			SimpleDateFormat dateFormat = dateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = dateFormat.parse(timesDate(time,"yyyy-MM-dd HH:mm:ss"));
			mCalendar.setTime(date);
			int timeZoneOffset = mCalendar.get(Calendar.DST_OFFSET);	
			// With UTC+8 and no DST, the seconds of 08:00 UTC minus 28800 are 00:00 UTC, which
			// formats in the local zone as 08:00 again.
			d = timesDate(time - timeZoneOffset/1000,"yyyy/MM/dd/HH/mm/ss");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}
	
	public static String timesDate(int timeStamp,String str) {
        SimpleDateFormat sdr = new SimpleDateFormat(str, Locale.getDefault());
        // Multiplying by 1000L makes the product a long, so seconds beyond about 24.8 days do not
        // overflow int milliseconds. The output is in the default time zone.
        return sdr.format(new Date(timeStamp * 1000L));
    }
	
	public static SimpleDateFormat dateFormat(String str){
		return new SimpleDateFormat(str, Locale.getDefault());
	}
	
	public static String stringFormat(String str, Object... objects){
		// Numbers are formatted with the device's default locale, which matches the default-locale
		// parsers these strings are fed to.
		return String.format(Locale.getDefault(), str, objects);
	}
	/** 
     * 时间转时间戳   */  
    @SuppressLint("SimpleDateFormat")
	public static String timeStamp(String time){  
    	// Parses the slash-separated fields in the default time zone and returns epoch seconds as
    	// a decimal string, or null when parsing fails.
    	SimpleDateFormat sdr = new SimpleDateFormat("yyyy/MM/dd/HH/mm/ss", Locale.getDefault());
        String times = null; 
        try {  
            Date date = sdr.parse(time);  
            long l = date.getTime(); 
            times = String.valueOf(l/1000); 
        } catch (ParseException e) {  
            e.printStackTrace();  
        }  
         return times;  
    }  
}
