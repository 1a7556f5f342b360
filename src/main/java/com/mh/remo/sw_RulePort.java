/*
 * Lets the user choose which outputs of the current switch device a rule acts on. A working copy,
 * isport, is loaded from config.sw_newrule.port for the device's m_num outputs and toggled by
 * tapping rows. It is written back only when OnOK finds at least one output selected. For a new
 * rule, OK continues to RuleTimeActivity; when editing it just closes, leaving the change in the
 * shared sw_newrule.
 */
package com.mh.remo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class sw_RulePort extends Activity {

    /**
     * Six row slots; rows past the device's m_num keep their layout defaults.
     */
    private TextView[] name = new TextView[6];
    private ImageView choose[] = new ImageView[6];
    /**
     * Holds 0 or 1 per output; only the first m_num entries are read or written back.
     */
    private int [] isport=new int[7];
    private RelativeLayout[] layout = new RelativeLayout[6];
    private Button btnOk;

    private boolean isedit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ruleport);

        btnOk = (Button) findViewById(R.id.ruleportok);

        name[0] = (TextView) findViewById(R.id.textname1);
        name[1] = (TextView) findViewById(R.id.textname2);
        name[2] = (TextView) findViewById(R.id.textname3);
        name[3] = (TextView) findViewById(R.id.textname4);
        name[4] = (TextView) findViewById(R.id.textname5);
        name[5] = (TextView) findViewById(R.id.textname6);

        choose[0] = (ImageView) findViewById(R.id.image_choose1);
        choose[1] = (ImageView) findViewById(R.id.image_choose2);
        choose[2] = (ImageView) findViewById(R.id.image_choose3);
        choose[3] = (ImageView) findViewById(R.id.image_choose4);
        choose[4] = (ImageView) findViewById(R.id.image_choose5);
        choose[5] = (ImageView) findViewById(R.id.image_choose6);

        layout[0] = (RelativeLayout) findViewById(R.id.checkBox1);
        layout[1] = (RelativeLayout) findViewById(R.id.checkBox2);
        layout[2] = (RelativeLayout) findViewById(R.id.checkBox3);
        layout[3] = (RelativeLayout) findViewById(R.id.checkBox4);
        layout[4] = (RelativeLayout) findViewById(R.id.checkBox5);
        layout[5] = (RelativeLayout) findViewById(R.id.checkBox6);


            // Reads config.sw.get(cur_sw) here while OnOK reads config.curdev, so both must point
            // to the same device, as OnSelDev keeps them. m_num must not exceed 6 or the view
            // arrays overflow.
            for(int i=0;i<config.sw.get(config.cur_sw).m_num;i++) {
                name[i].setText(config.sw.get(config.cur_sw).pname[i]);
                isport[i]=config.sw_newrule.port[i];
                if(isport[i]==1){
                    choose[i].setVisibility(View.VISIBLE);
                }else{
                    choose[i].setVisibility(View.INVISIBLE);
                }

            }


        // ISEDIT decides only the button label here and, in OnOK, whether to continue to the time
        // screen.
        isedit = getIntent().getBooleanExtra("ISEDIT", false);
        if (!isedit) {
            btnOk.setText(getResources().getString(R.string.next));
        } else {
            btnOk.setText(getResources().getString(R.string.ok));
        }
    }

    public void OnBack(View v) {
        finish();
    }

    /**
     * For example, with m_num 2 and isport {0,1}, anyport becomes true and both values are copied.
     * With all zeros, a toast is shown and the screen stays open.
     */
    public void OnOK(View v) {
        boolean anyport=false;
        for(int i=0;i<config.curdev.m_num;i++){
            if(isport[i]==1)
                anyport=true;
        }
        if(anyport) {
            for (int i = 0; i < config.curdev.m_num; i++){
                config.sw_newrule.port[i] = isport[i];
            }
            if(!isedit) {
                Intent intent = new Intent();
                intent.setClass(sw_RulePort.this, RuleTimeActivity.class);
                intent.putExtra("ISEDIT", false);
                // Finishing after starting the next screen means Back from the time screen skips
                // this one.
                startActivity(intent);
            }

            finish();
        }else {
            Toast toast = Toast.makeText(getApplicationContext(),getResources().getString(R.string.mustoneport), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * XOR with 1 flips each entry between 0 and 1, and the check mark's visibility follows. Rows
     * past m_num still toggle, but OnOK ignores them.
     */
    public void OnLayout(View v) {
        switch (v.getId()) {
            case R.id.checkBox1:
                isport[0] = isport[0]^1;
                if (isport[0] == 1) {
                    choose[0].setVisibility(View.VISIBLE);
                } else {
                    choose[0].setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.checkBox2:
                isport[1] = isport[1]^1;
                if (isport[1] == 1) {
                    choose[1].setVisibility(View.VISIBLE);
                } else {
                    choose[1].setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.checkBox3:
                isport[2] = isport[2]^1;
                if (isport[2] == 1) {
                    choose[2].setVisibility(View.VISIBLE);
                } else {
                    choose[2].setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.checkBox4:
                isport[3] = isport[3]^1;
                if (isport[3] == 1) {
                    choose[3].setVisibility(View.VISIBLE);
                } else {
                    choose[3].setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.checkBox5:
                isport[4] = isport[4]^1;
                if (isport[4] == 1) {
                    choose[4].setVisibility(View.VISIBLE);
                } else {
                    choose[4].setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.checkBox6:
                isport[5] =  isport[5]^1 ;
                if (isport[5] == 1) {
                    choose[5].setVisibility(View.VISIBLE);
                } else {
                    choose[5].setVisibility(View.INVISIBLE);
                }
                break;

            default:
                break;
        }
    }

}
