/*
 * Application subclass that starts crash reporting with the given app id and the flag set to true
 * when the process starts.
 */
package com.mh.remo;

import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;

public class MyApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
	}
}
