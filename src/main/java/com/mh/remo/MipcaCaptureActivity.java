package com.mh.remo;

import android.app.Activity;

public class MipcaCaptureActivity extends Activity {
}
