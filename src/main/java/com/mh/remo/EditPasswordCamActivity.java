/*
 * Edits the name and password of one saved camera, picked by the "position" extra as an index into
 * config.camDevices. The fields start with the stored values and the caret at their end; OnDisplay
 * toggles password masking. OnNext writes both values back into the same entry, persists the list
 * and closes the screen, or shows an error toast if either is blank.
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

public class EditPasswordCamActivity extends Activity {
	
	private EditText nameEt, passwordEt;
	private ImageView displayIv;
	private boolean isHidden;
	private int position;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cam_edit_password);
		
		nameEt = (EditText) findViewById(R.id.input_name);
		passwordEt = (EditText) findViewById(R.id.input_password);
		displayIv = (ImageView) findViewById(R.id.input_display);
		
		Intent intent = getIntent();
		// Defaults to 0, so an intent without the extra edits the first camera.
		position = intent.getIntExtra("position", 0);
		
		nameEt.setText(config.camDevices.get(position).name);
		passwordEt.setText(config.camDevices.get(position).password);
		selection(nameEt);
		selection(passwordEt);
	}
	
	public void OnBack(View view) {
		finish();
	}
	
	public void OnDisplay(View view) {
		// Each tap flips the state: first tap shows the text, next masks it.
		isHidden = !isHidden;
		if (isHidden) {
			displayIv.setImageResource(R.drawable.ic_hide);
			passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			displayIv.setImageResource(R.drawable.ic_display);
			passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		passwordEt.postInvalidate();
		// Changing the transformation moves the caret, so it is put back at the end.
		selection(passwordEt);
	}
	
	private void selection(EditText editText) {
		CharSequence text = editText.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}
	
	public void OnNext(View view) {
		String name = nameEt.getText().toString().trim();
		String password = passwordEt.getText().toString().trim();
		if (!"".equals(name) && !"".equals(password)) {
			// The entry is changed in place; set stores the same object at the same index.
			config.camDevice camDevice = config.camDevices.get(position);
			camDevice.name = name;
			camDevice.password = password;
			config.camDevices.set(position, camDevice);
			// Persists the whole list before closing the screen.
			config.saveCamDevice();
			finish();
		} else {
			Toast.makeText(this, R.string.input_error, Toast.LENGTH_SHORT).show();
		}
	}
}
