/*
 * Edits the action part of the shared rule in config.sr_newrule. It covers whether the target is
 * opened or closed, whether a follow-up action runs after a delay or nothing follows, the delay
 * itself, and a speaker tone for tags whose id starts with "SP". onCreate copies the rule's values
 * into fields and widgets. The radio listener and speaker dialog change only those fields, and
 * OnRuleOpOk writes them back into the rule. Without the ISEDIT extra the screen is a wizard step:
 * OK continues to RuleTimeActivity and Back returns to sr_ruledevActivity; when editing, both just
 * close.
 */
package com.mh.remo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

public class sr_ruleopActivity extends Activity {
    /**
     * True when launched with ISEDIT; it switches the confirm label to OK and skips the wizard
     * navigation.
     */
    private Boolean isedit = false;
    /**
     * 1 when opradio0 is checked and 0 otherwise; copied into isopen and into tagport entries on
     * confirm.
     */
    private int curopen = 1;
    /**
     * Delay in minutes, shown in the picker as hours and minutes.
     */
    private int curdelaytime = 0;
    /**
     * Index into spklist, where 0 is "OFF".
     */
    private int curspk = 0;
    private RadioGroup opgroup;
    private RadioGroup actiongroup;
    private RadioButton action;
    private TextView compbtn;
    private TimePicker delaypicker;
    private LinearLayout delayLayout;
    private LinearLayout speaklayout;
    private TextView speakname;
    private String []spklist ={"OFF","Bird ringing","Alarm tone 1","Alarm tone 2","Siren tone 1","Siren tone 2"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sr_ruleop);
        opgroup = (RadioGroup) findViewById(R.id.opGroup);
        actiongroup = (RadioGroup) findViewById(R.id.actionGroup);
        action = (RadioButton) findViewById(R.id.afterradio0);
        compbtn = (TextView) findViewById(R.id.ruleopok);
        speakname = (TextView) findViewById(R.id.speakname);
        delaypicker = (TimePicker) findViewById(R.id.delayPicker);
        delayLayout = (LinearLayout) findViewById(R.id.delaylayout);
        speaklayout = (LinearLayout) findViewById(R.id.speaklayout);
        delaypicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        // subSequence throws if tagid has fewer than two characters.
        if(config.sr_newrule.tagid.subSequence(0,2).equals("SP")) speaklayout.setVisibility(View.VISIBLE);
        else speaklayout.setVisibility(View.GONE);
        //set to 24-hour time
        delaypicker.setIs24HourView(true);

        isedit = getIntent().getBooleanExtra("ISEDIT", false);
        curspk = config.sr_newrule.spk;
        // spk must be 0..5 to index spklist, or this throws.
        speakname.setText(spklist[curspk]);
        curdelaytime=config.sr_newrule.delaytime;
        curopen = config.sr_newrule.isopen;
        if(isedit)compbtn.setText(R.string.ok);
        else compbtn.setText(R.string.next);
        // The follow-up radio afterradio0 is labelled with the opposite of the chosen action.
        if(curopen ==1)
        {
            opgroup.check(R.id.opradio0);
            action.setText(getResources().getString(R.string.close));
        }
        else
        {
            opgroup.check(R.id.opradio1);
            action.setText(getResources().getString(R.string.open));
        }
        // Operation 2 means nothing follows, so the delay picker is hidden; any other value shows
        // it.
        if(config.sr_newrule.operation ==2)
        {
            actiongroup.check(R.id.afterradio1);
            delayLayout.setVisibility(View.GONE);
        }
        else
        {
            actiongroup.check(R.id.afterradio0);
            delayLayout.setVisibility(View.VISIBLE);
        }
        // For example, 135 minutes gives hour 2 and minute 15.
        delaypicker.setCurrentHour(curdelaytime / 60);
        delaypicker.setCurrentMinute(curdelaytime % 60);
        opgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Keeps the follow-up label opposite to the chosen action as the selection
                // changes.
                if (checkedId == R.id.opradio0) {
                    curopen = 1;
                    action.setText(getResources().getString(R.string.close));
                } else {
                    curopen = 0;
                    action.setText(getResources().getString(R.string.open));
                }
            }
        });

    }
    public void OnRuleOpOk(View view) {
        // Entries already equal to 2 keep their value; each other entry of the first six takes
        // curopen, so tagport needs at least six entries.
        for(int i=0;i<6;i++)
        {
            if(config.sr_newrule.tagport[i] != 2)config.sr_newrule.tagport[i] = curopen;
        }

        config.sr_newrule.isopen = curopen;
        config.sr_newrule.spk= curspk;
        System.out.printf("isopen=%d %d-%d-%d-%d-%d-%d\n",config.sr_newrule.isopen,config.sr_newrule.tagport[0],config.sr_newrule.tagport[1],
                config.sr_newrule.tagport[2],config.sr_newrule.tagport[3],config.sr_newrule.tagport[4],config.sr_newrule.tagport[5]);
        // Operation 0 is open then a delayed follow-up, 1 is close then a delayed follow-up, and 2
        // is no follow-up; for example curopen 0 with afterradio0 checked stores 1.
        if(actiongroup.getCheckedRadioButtonId()== R.id.afterradio0)
        {
            if(curopen == 0){
                config.sr_newrule.operation=1;
            }
            else{
                config.sr_newrule.operation=0;
            }
        }
        else
        {
            config.sr_newrule.operation=2;
        }
        // The picker is read even when nothing follows, so the rule keeps a delay; for example
        // 1:30 is stored as 90.
        curdelaytime =  delaypicker.getCurrentHour()*60 +delaypicker.getCurrentMinute();
        config.sr_newrule.delaytime = curdelaytime;
        if (!isedit)
        {
            Intent intent = new Intent();
            intent.setClass(this, RuleTimeActivity.class);
            intent.putExtra("ISEDIT", false);
            startActivity(intent);

        }
        finish();
    }
    /**
     * Only hides the delay picker; the stored operation is decided in OnRuleOpOk from the checked
     * radio.
     */
    public void OnDoNothing(View view) {
        delayLayout.setVisibility(View.GONE);
    }
    public void OnOperation(View view) {
        delayLayout.setVisibility(View.VISIBLE);
    }
    /**
     * The previous wizard screen is started again, not returned to, because the wizard screens
     * finish as they move on.
     */
    public void OnRuleOpBack(View view) {
        if (!isedit)
        {
            Intent intent = new Intent();
            intent.setClass(this, sr_ruledevActivity.class);
            intent.putExtra("ISEDIT", false);
            startActivity(intent);

        }
        finish();
    }
    /**
     * Picking a tone updates curspk and its label at once, but the rule changes only on OK; Cancel
     * leaves curspk as it was.
     */
    public void OnSpeaker(View view) {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.speaker))
                .setSingleChoiceItems(spklist,curspk,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int which) {
                                curspk= which;
                                speakname.setText(spklist[curspk]);
                                dialog.dismiss();
                            }
                        }
                )
                .setNegativeButton(getString(R.string.cancel), null)
                .show();

    }
}
