/*
 * Shows app and current-device details and lets the user upgrade the device. An upgrade shows a
 * progress dialog and posts CTRL_UPGRADE to config.AppHandler. This activity's handler, published
 * in config.aboutHandler, turns a CTRL_UPGRADE message carrying a result code into a dismissed
 * dialog and a toast.
 */
package com.mh.remo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class aboutActivity extends Activity {
	private Dialog showdialog = null;
	private TextView textmac;
	private TextView textpid;
	private TextView textsn;
	private TextView textver;
	private TextView textapp;
	private Button upbtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.infor);
		textmac = (TextView)findViewById(R.id.textmac);
		textpid = (TextView)findViewById(R.id.textpid);
		textsn= (TextView)findViewById(R.id.textsn);
		upbtn = (Button)findViewById(R.id.update);
		textver = (TextView)findViewById(R.id.textver);
		textapp = (TextView)findViewById(R.id.appver);

		// Borderless progress dialog; only AnalyUpgradeCode dismisses it.
		showdialog = new Dialog(this,R.style.NoBorderDialog);
		showdialog.setContentView(R.layout.dialog_progress);

		config.aboutHandler = mHandler;
		// Only for a local device whose m_nver is numerically higher than m_ver; "1.10" equals
		// "1.1" here, and a version that is no number (empty, say) shows no button.
		try{
			if(config.curdev.isLocal &&(Float.parseFloat(config.curdev.m_nver) > Float.parseFloat(config.curdev.m_ver))){
				upbtn.setVisibility(View.VISIBLE);
			}else{
				upbtn.setVisibility(View.GONE);
			}
		}catch(NumberFormatException e){
			upbtn.setVisibility(View.GONE);
		}
		textapp.setText(config.appver);
		textmac.setText(config.curdev.m_mac);
		textpid.setText(config.curdev.m_id);
		textsn.setText(config.curdev.m_sak);
		textver.setText(config.curdev.m_ver);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
			case config.CTRL_UPGRADE:
				// The result code is read as an int under the key "code" in the message data.
				AnalyUpgradeCode( msg.getData().getInt("code"));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shaped as a View click callback; the dialog is shown before the request is posted.
	 */
	public void  OnUpgrade(View v){
		showdialog.show();
		config.AppHandler.sendEmptyMessage(config.CTRL_UPGRADE);
	}

	public void  OnBack(View v){
		finish();
	}

	private void AnalyUpgradeCode( int code){
		showdialog.dismiss();
		Toast toast;
		// 200 means success, 450 a data error, 460 that the device is already current, and
		// anything else failure; each is shown as a centred long toast.
		if(code == 200){
			toast = Toast.makeText(getApplicationContext(), getString(R.string.upgradesuccessful), Toast.LENGTH_LONG);  
			toast.setGravity(Gravity.CENTER, 0, 0);

			// When PROGRAM is 1, the new version is copied into both curdev and the sw entry at
			// cur_sw, so the shown version matches.
			if(config.PROGRAM  ==1){
				config.curdev.m_ver=config.sw.get(config.cur_sw).m_ver=config.curdev.m_nver;	
			}
			// Only a successful upgrade posts STATE_REBOOT to config.AppHandler.
			config.AppHandler.sendEmptyMessage(config.STATE_REBOOT);
		}else if(code == 450){
			toast = Toast.makeText(getApplicationContext(), getString(R.string.upgradedataerror), Toast.LENGTH_LONG);  
			toast.setGravity(Gravity.CENTER, 0, 0);
		}else if(code == 460){
			toast = Toast.makeText(getApplicationContext(), getString(R.string.isnewversion), Toast.LENGTH_LONG); 
			toast.setGravity(Gravity.CENTER, 0, 0);
		}else{
			toast = Toast.makeText(getApplicationContext(), getString(R.string.upgradefailed), Toast.LENGTH_LONG); 
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		toast.show();
	}
}
