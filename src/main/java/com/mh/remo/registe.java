/*
 * Registration screen that checks the entered name and passwords, sends a register request to the
 * main server and shows the result. The submit button stays disabled until the policy checkbox is
 * ticked. The request goes out as command 110, and the reply comes back on mHandler with that same
 * what value, where AnalyRegNewUser decides the outcome. On success, when no account is stored
 * yet, the new credentials become the saved login and AppHandler is sent message 1013.
 */
package com.mh.remo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

public class registe extends Activity {
	
	private Button okBt;
	private TextView trName,trPass,trConPass;
	private Dialog showdialog = null;
	private CheckBox mCb;
	private TextView button_policy;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		
		trName = (TextView)findViewById(R.id.newuser);
		trPass = (TextView)findViewById(R.id.newpass);
		trConPass = (TextView)findViewById(R.id.confirmpass);
		showdialog = new Dialog(this, R.style.NoBorderDialog);
		showdialog.setContentView(R.layout.dialog_progress);
		
		mCb = (CheckBox) findViewById(R.id.sign_up_policy_cb);
		okBt =  (Button)findViewById(R.id.button1);
		button_policy = (TextView) findViewById(R.id.button_policy);
		button_policy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(registe.this, ProtocolActivity.class);
				startActivity(intent);
			}
		});
		// Disabled at start; the checkbox listener enables it and switches its background to
		// match.
		okBt.setEnabled(false);
		mCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				okBt.setEnabled(isChecked);
				okBt.setBackgroundResource(isChecked ? R.drawable.layout : R.drawable.layout1_nopressed);
			}
		});
		button_policy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
	}
	/**@function 注册新用户
	 * 
	 */
	public void OnRegNewUser(View v){
		// Checks run in order: empty name, a name without "@", passwords that differ, then an
		// empty password. The first failure shows a centred toast and returns. Two empty passwords
		// pass the match check and so reach the empty-password toast.
		if (trName.getText().toString().equals("")) {	
			Toast toast = Toast.makeText(getApplicationContext(), getResources()
					.getString(R.string.accountisempty), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		} else if(!isNameAddressFormat(trName.getText().toString()))
		{
			Toast toast = Toast.makeText(getApplicationContext(), getResources()
					.getString(R.string.accountnotmail), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		else if (!trPass.getText().toString().equals(trConPass.getText().toString())) {
			Toast toast = Toast.makeText(getApplicationContext(), getResources()
					.getString(R.string.diffuser), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		else if (trPass.getText().toString().equals("")) {
			Toast toast = Toast.makeText(getApplicationContext(), getString(
					R.string.passwordisempty), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		else {
			// The progress dialog stays open until AnalyRegNewUser dismisses it.
			showdialog.show();
			SendRegister(trName.getText().toString(), trPass.getText().toString());
		}
		
	}

	public void SendRegister(String name, String pass) {
		// The name field is always sent as an empty string.
		String str = String.format("{\"username\":\"%s\",\"password\":\"%s\",\"name\":\"%s\"}",name,pass,"");
		// Command 110 must match the case in mHandler, or the reply is dropped and the progress
		// dialog never closes.
		config.SendHttp(mHandler, 110, str,config.main_url, this);
	}
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			switch (msg.what) {
			// registration result
			case 110:
				AnalyRegNewUser(b.getInt("code"), b.getString("response"));
				break;
			}
		};
	};
	
	public void AnalyRegNewUser(int code ,String m_Array) {
		showdialog.dismiss();
		
		// 401 is handled like RESULT_OK: a success dialog whose OK button closes the screen.
		if (code == config.RESULT_OK || code == 401) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.register))
					.setMessage(getString(R.string.registerokmsg))
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							registe.this.finish();						
						}
					})
					.show();
			// Only when no account is set yet, the new credentials are stored with isSave 1 and
			// loginmode 1, which sends username and password only. They are then persisted, and
			// AppHandler is notified.
			if (config.account.equals("")) {
				config.account = trName.getText().toString();
				config.password = trPass.getText().toString();
				config.isSave = 1;
				config.loginmode = 1;
				config.savelogmsg();
				config.AppHandler.sendEmptyMessage(1013);
			}
			
		} else {
			// 430 shows the conflict toast and keeps the typed passwords. Any other code shows a
			// generic failure and clears both password fields.
			if (code == 430) {
				Toast toast = Toast.makeText(getApplicationContext(), getString(
						R.string.userconflit), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			else {
				Toast toast = Toast.makeText(getApplicationContext(), getString(
						R.string.regfailed), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				trPass.setText("");
				trConPass.setText("");
			}
		}
	}
	
	/**
	 * The only format check is that the name contains "@".
	 */
	private boolean isNameAddressFormat(String email) {
		return email.contains("@");
	}
	

	public void OnBack(View v) {
		finish();		
	}
}
