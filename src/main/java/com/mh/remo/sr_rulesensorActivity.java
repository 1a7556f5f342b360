package com.mh.remo;

import android.app.Activity;

public class sr_rulesensorActivity extends Activity {
}
