/*
 * Sets, reads and cancels a delay timer for the current device port over HTTP, and shows a seconds
 * countdown for it. On each resume it asks for the port's timer (GET_TIMER); the reply's start
 * time plus its delay in minutes gives the seconds left. Start sends the picker's total minutes
 * with the phone's current time as the start, and Stop sends a delay of zero (CTRL_DELAY). Replies
 * reach mHandler, which picks a parser by command, while the GetSec runnable lowers the shared
 * delaytime field once a second on the main-thread handler until it drops below zero or onPause
 * removes it.
 */
package com.mh.remo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class sw_timerActivity extends Activity {
    private TextView portname;
    private TextView texttimer;
    /**
     * Seconds left in the countdown: AnalyData and AnalyDelay set it, and each GetSec tick lowers
     * it by one.
     */
    private long delaytime = 0;
    private Button starttimerbtn;
    private Button stoptimerbtn;
    private TimePicker timepick;
    private TextView timersec;
    private RelativeLayout timerlayout;
    private String title;
    /**
     * Minutes sent by the last SendDelay call, kept so that AnalyDelay knows what a successful
     * reply confirms; 0 means stop.
     */
    private long czDelay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sw_timer);

        portname = (TextView)findViewById(R.id.portname);

        timepick = (TimePicker)findViewById(R.id.timePicker);
        timerlayout = (RelativeLayout)findViewById(R.id.timerlayout);
        starttimerbtn = (Button)findViewById(R.id.starttimerbtn);
        stoptimerbtn = (Button)findViewById(R.id.stoptimerbtn);
        timersec = (TextView)findViewById(R.id.timersec);
        texttimer = (TextView)findViewById(R.id.texttimer);

        timepick.setOnTimeChangedListener(new OnTimeChangedListenerImpl());

        // Blocking descendant focus keeps the picker's number fields from taking focus, so values
        // are only changed by scrolling.
        timepick.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        timepick.setIs24HourView(true);

        // The picker opens at 0 h 1 min, a one-minute delay, and the label is filled by hand with
        // the same values.
        timepick.setCurrentHour(0);
        timepick.setCurrentMinute(1);
        texttimer.setText(getString(R.string.timermsg, 0, 1));

        // With more than one port the title adds the port name; cur_port counts from 1, so the
        // array index is cur_port - 1.
        if(config.curdev.m_num > 1) {
            title = String.format("%s > %s", config.curdev.m_name, config.curdev.pname[config.cur_port - 1]);
            portname.setText(title);
        }
        else{
            portname.setText(config.curdev.m_name);
        }
    }

    private void GetTimer()
    {
        // Locale.US keeps the digits ASCII in a JSON body such as {"sn":"<id>","port":2}.
        String bodystr = String.format(Locale.US, "{\"sn\":\"%s\",\"port\":%d}", config.curdev.m_id,config.cur_port);

        config.SendHttp(mHandler, config.cmd.GET_TIMER, bodystr, config.curdev.m_url, this);
    }

    /**
     * Expects "start" as "yyyy-MM-dd,HH:mm:ss" and "delay" in minutes; the seconds left are start
     * + delay*60 - now, e.g. start 10:00:00, delay 5, now 10:02:30 gives 150.
     */
    private void AnalyData(int code, String response)
    {
        String starttime = null;
        int delay = 0;
        if(code != config.RESULT_OK){
            Toast toast = Toast.makeText(this, getResources().getString(R.string.failed), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        try {
            JSONObject jsonData = new JSONObject(response);

            //获取String数据
            starttime = jsonData.getString("start");

            //获取int数据
            delay = jsonData.getInt("delay");

        } catch (JSONException e) {
            // A parse error is only printed; if neither field was read, the check below returns
            // and leaves the view unchanged.
            e.printStackTrace();
        }
        if(delay == 0 && (starttime == null || starttime.equals("")))
        {
            return;
        }
        Calendar cal = Calendar.getInstance();
        Calendar calnow = Calendar.getInstance();
        // s[0] is the date and s[1] the time; Calendar months count from 0, so one is taken off
        // the month.
        String[] s = starttime.split(",");
        String[] y = s[0].split("-");
        String[] h = s[1].split(":");
        cal.set(Integer.parseInt(y[0]), Integer.parseInt(y[1]) - 1, Integer.parseInt(y[2]), Integer.parseInt(h[0]), Integer.parseInt(h[1]), Integer.parseInt(h[2]));
        cal.add(Calendar.SECOND, delay * 60);
        // Whole seconds left, truncated by the integer division.
        delaytime = (cal.getTimeInMillis() - calnow.getTimeInMillis())/1000;
        // Time left shows the countdown and hides the picker; an expired timer shows the picker
        // and Start again.
        if(delaytime > 0) {
            stoptimerbtn.setVisibility(View.VISIBLE);
            timerlayout.setVisibility(View.VISIBLE);
            starttimerbtn.setVisibility(View.GONE);
            texttimer.setVisibility(View.GONE);
            timepick.setVisibility(View.GONE);
            // The first tick runs at once and already takes one second off. A countdown already
            // running is replaced, not doubled.
            handler.removeCallbacks(GetSec);
            handler.post(GetSec);
        }
        else
        {
            stoptimerbtn.setVisibility(View.GONE);
            timerlayout.setVisibility(View.GONE);
            starttimerbtn.setVisibility(View.VISIBLE);
            texttimer.setVisibility(View.VISIBLE);
            timepick.setVisibility(View.VISIBLE);
        }
    }

    private class OnTimeChangedListenerImpl implements TimePicker.OnTimeChangedListener {
        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            // Keeps the label in step with the picker as the user turns it.
            texttimer.setText(getString(R.string.timermsg, timepick.getCurrentHour(), timepick.getCurrentMinute()));
        }
    }

    public void OnBack(View v)
    {
        this.finish();
    }

    public void SendDelay(long delay)
    {
        Calendar cal = Calendar.getInstance();

        // Same "yyyy-MM-dd,HH:mm:ss" shape that AnalyData parses, taken from the phone's local
        // clock.
        String time = String.format(Locale.US, "%04d-%02d-%02d,%02d:%02d:%02d",
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),cal.get(Calendar.SECOND));
        String bodystr = String.format(Locale.US, "{\"sn\":\"%s\",\"port\":%d,\"start\":\"%s\",\"delay\":%d}", config.curdev.m_id,config.cur_port, time, delay);
        czDelay = delay;
        config.SendHttp(mHandler, config.cmd.CTRL_DELAY, bodystr, config.curdev.m_url, this);
    }

    public void AnalyDelay(int code, String msgbody)
    {
        if(code == config.RESULT_OK){
            // Minutes to seconds: 90 becomes 5400, and the first tick a second later shows
            // 01:29:59.
            delaytime = czDelay * 60 ;

            // A confirmed zero is a stop: ticking is cancelled and the picker is shown again.
            if(czDelay == 0){
                handler.removeCallbacks(GetSec);
                stoptimerbtn.setVisibility(View.GONE);
                timerlayout.setVisibility(View.GONE);
                starttimerbtn.setVisibility(View.VISIBLE);
                texttimer.setVisibility(View.VISIBLE);
                timepick.setVisibility(View.VISIBLE);
            }
            else {
                // A second start reply restarts the one countdown.
                handler.removeCallbacks(GetSec);
                // Unlike AnalyData, the first tick waits a second, as the server's start time is
                // this same moment.
                handler.postDelayed(GetSec, 1000);
                stoptimerbtn.setVisibility(View.VISIBLE);
                timerlayout.setVisibility(View.VISIBLE);
                starttimerbtn.setVisibility(View.GONE);
                texttimer.setVisibility(View.GONE);
                timepick.setVisibility(View.GONE);
            }
        }
        else{
            Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.failed), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    Handler handler = new Handler();
    Runnable GetSec = new Runnable() {
        public void run() {
            // Decrements first, then reschedules itself only while the value is still 0 or more;
            // e.g. 3725 is shown as 01:02:05.
            delaytime--;
            if(delaytime >= 0) {
                handler.postDelayed(this, 1000);
                timersec.setText(String.format("%02d:%02d:%02d", delaytime / 3600, delaytime % 3600 / 60, delaytime % 60));
            }
            else if(delaytime < 0){
                // Once the count passes zero no tick is posted again, and the picker view returns.
                stoptimerbtn.setVisibility(View.GONE);
                timerlayout.setVisibility(View.GONE);
                starttimerbtn.setVisibility(View.VISIBLE);
                texttimer.setVisibility(View.VISIBLE);
                timepick.setVisibility(View.VISIBLE);
            }
        }
    };

    public void OnStart(View v)
    {
        // Total minutes, e.g. 1 h 30 min gives 90.
        int delay = timepick.getCurrentHour() * 60 + timepick.getCurrentMinute();
        SendDelay(delay);
    }

    public void OnStop(View v)
    {
        SendDelay(0);
    }

    @Override
    protected void onPause(){
        //先停止定时器
        System.out.printf("onpause\n");
        // No ticks run while paused; onResume calls GetTimer, which works out the time left afresh
        // from the start time the server returns.
        handler.removeCallbacks(GetSec);
        super.onPause();
    }

    @Override
    protected void onResume(){
        // The timer state is fetched again on every resume, so a countdown set elsewhere or while
        // paused is picked up.
        GetTimer();
        super.onResume();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each reply carries "code" and "response" in its bundle; msg.what picks the parser,
            // and other messages are ignored.
            switch (msg.what) {
                case config.cmd.CTRL_DELAY:
                    AnalyDelay(msg.getData().getInt("code"), msg.getData().getString("response"));
                    break;
                case config.cmd.GET_TIMER:
                    AnalyData(msg.getData().getInt("code"), msg.getData().getString("response"));
                    break;
                default:
                    break;
            }
        }
    };
}
