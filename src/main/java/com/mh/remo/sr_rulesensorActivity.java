package com.mh.remo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * Picks the trigger of config.sr_newrule: the sensor, the condition and the threshold. The rows
 * (MyTrigSensorView) write config.sr_newrule.op directly; a tapped sensor box posts 1106 and the
 * list is redrawn so that only that box stays checked. ISEDIT false goes on to the target device.
 */
public class sr_rulesensorActivity extends Activity {
	private BaseAdapter adapter=null;
	private boolean isEdit=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sr_rulesensor);
		isEdit=getIntent().getBooleanExtra("ISEDIT", false);
		ListView list=(ListView)findViewById(R.id.trigsensorlist);
		adapter=new MyTrigSensorView(this,mHandler);
		list.setAdapter(adapter);
	}
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==config.CONFIG_SENSOR_ITEM)
				adapter.notifyDataSetChanged();
		}
	};
	public void OnRuleSensorOk(View v){
		if(!isEdit){
			Intent intent = new Intent();
			intent.setClass(this, sr_ruledevActivity.class);
			intent.putExtra("ISEDIT", false);
			startActivity(intent);
		}
		finish();
	}
}
