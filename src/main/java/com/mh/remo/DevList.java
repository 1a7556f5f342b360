/*
 * Activity that only runs the base onCreate, setting no layout.
 */
package com.mh.remo;

import android.app.Activity;
import android.os.Bundle;

public class DevList extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
