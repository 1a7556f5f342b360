/*
 * Password-reset screen: OK sends the typed username to config.main_url through config.SendHttp,
 * and the reply returns to mHandler, which passes its code to AnalyForgot.
 */
package com.mh.remo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class forgotActivity extends Activity {

	TextView usertext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot);
		usertext = (TextView) findViewById(R.id.usertext);
	}
	public void OnBack(View view){
		finish();
	}
	/**
	 * Only config.RESULT_OK shows the success notice and closes the screen; any other code shows a
	 * failure toast and keeps the screen open for another try.
	 */
	private void AnalyForgot(int code){
		if(config.RESULT_OK == code){
			Toast toast = Toast.makeText(this, getString(R.string.forgotpass), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			finish();
		}else{
			Toast toast = Toast.makeText(this, getString(R.string.failed), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	public void OnOK(View view){
		// The request body is a one-field JSON object, and the reply comes back to mHandler with
		// what FORGOT_PASSWORD.
		String str = String.format("{\"username\":\"%s\"}",usertext.getText().toString());
		config.SendHttp(mHandler, config.cmd.FORGOT_PASSWORD, str, config.main_url, this);
	}
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Messages with any other what value are ignored.
			switch (msg.what) {
			case config.cmd.FORGOT_PASSWORD:
				AnalyForgot(msg.getData().getInt("code"));
				break;

			default:
				break;
			};
		}
	};
}
