package com.mh.remo;

import android.app.Activity;

public class sp_colorscene extends Activity {
}
