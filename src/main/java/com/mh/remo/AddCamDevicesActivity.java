/*
 * Collects a camera serial and password, either typed in or filled from a scan screen's result,
 * and saves them as a new camera entry. OnScan opens the scanner with REQUEST_CODE, and
 * onActivityResult copies its "ID" and "PASSWORD" extras into the fields. OnNext appends the entry
 * to config.camDevices, persists it, then builds a MipcCtrlCtx from the same values and hands it
 * to a new MipcCtrl.
 */
package com.mh.remo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenletro.lib_skiptomipc.MipcCtrl;
import com.fenletro.lib_skiptomipc.MipcCtrlCtx;

public class AddCamDevicesActivity extends Activity {
	private EditText idEt, passwordEt;
	private ImageView displayIv;
	private boolean isHidden;
	public static final int REQUEST_CODE = 0;
	private  MipcCtrlCtx ctx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_cam_device);
		
		idEt = (EditText) findViewById(R.id.device_id);
		passwordEt = (EditText) findViewById(R.id.password);
		displayIv = (ImageView) findViewById(R.id.add_cam_display);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful reply to the scan request fills the fields; a cancelled scan leaves
		// whatever the user typed.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			idEt.setText(data.getStringExtra("ID"));
			passwordEt.setText(data.getStringExtra("PASSWORD"));
		}
	}
	
	public void OnBack(View view) {
		finish();
	}
	
	public void OnScan(View view) {
		Intent intent = new Intent();
		intent.setClass(this, MipcaCaptureActivity.class);
		startActivityForResult(intent, REQUEST_CODE);
	}
	
	public void OnDisplay(View view) {
		// Each tap flips the state, so the first tap shows the password in plain text and the next
		// masks it again.
		isHidden = !isHidden;
		if (isHidden) {
			displayIv.setImageResource(R.drawable.ic_hide);
			passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			displayIv.setImageResource(R.drawable.ic_display);
			passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		passwordEt.postInvalidate();
		// Swapping the transformation method moves the caret, so it is put back at the end of the
		// text.
		CharSequence text = passwordEt.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}
	
	public void OnNext(View view) {
		String id = idEt.getText().toString().trim();
		String password = passwordEt.getText().toString().trim();
		// Both values are trimmed first, so input made only of spaces counts as empty and gets the
		// error toast.
		if (!"".equals(id) && !"".equals(password)) {
			config.camDevice camDevice = new config.camDevice();
			camDevice.id = id;
			// A new camera is named after its serial until it is renamed on the edit screen.
			camDevice.name = camDevice.id;
			camDevice.password = password;
			config.camDevices.add(camDevice);
			config.saveCamDevice();
			finish();
			// finish only schedules the close, so the lines below still run with this activity as
			// ctx.context.
			ctx = new MipcCtrlCtx();
			// Must run after ctx is created, because initData writes into it.
			initData();
			ctx.user = id;
			ctx.pass = password;
			ctx.sn = id;
			new MipcCtrl(ctx);
		} else {
			Toast.makeText(this, R.string.input_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fills the fixed target, host and context fields of ctx; the user, password and serial are
	 * set by the caller.
	 */
	private void initData() {
		ctx.target = "mining.mipc";
		ctx.host = "mipc";
		ctx.context = this;
	}
}
