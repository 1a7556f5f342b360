/*
 * Activity that hosts the color dial, which edits config.light, and on its bottom button copies
 * the color and brightness into config.sp_newrule. The EDIT extra sets that button: 0 hides it, 1
 * labels it next and opens RuleTimeActivity after saving, and any other value labels it ok.
 */
package com.mh.remo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class sp_colordisc extends Activity {
	private sp_ZoomView zoomview;
	private Button nextbtn;
	private TextView titname;
	private int isedit=0;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sp_clrdisc);
		
		nextbtn=(Button)findViewById(R.id.nextbtn);	
		titname=(TextView)findViewById(R.id.titname);
		titname.setText(config.sp.get(config.cur_sp).m_name);
		zoomview = (sp_ZoomView)findViewById(R.id.imagecolorbg);
		zoomview.bringToFront();
		isedit=getIntent().getIntExtra("EDIT", 0);
		if(isedit==0)
			nextbtn.setVisibility(View.GONE);
		else
		{
			if(isedit==1)
				nextbtn.setText(getResources().getString(R.string.next));
			else
				nextbtn.setText(getResources().getString(R.string.ok));
		}
		// Places the brightness marker from the stored brightness; until this runs the view shows
		// it at 0,0.
		zoomview.SetAngle(config.light.br);
	}

	public void OnDiscBack(View v)
	{
		finish();
	}
	
	public void OnWhite(View v)
	{
		// Full white at the top brightness of 200; the marker is not moved, since only drawLayout
		// runs.
		config.light.color=Color.rgb(255, 255, 255);
		config.light.br=200;
		zoomview.drawLayout();
		config.device_handler.sendEmptyMessage(config.lightcmd.CMD_LIGHT);
	}
	
	public void OnBtn(View v)
	{
		config.sp_newrule.color=config.light.color;
		config.sp_newrule.br=config.light.br;
		
		if(isedit==1)
		{
			Intent intent=new Intent();
			intent.setClass(sp_colordisc.this, RuleTimeActivity.class);
			intent.putExtra("ISEDIT", false);
			startActivity(intent);
		}
		
		finish();
	}
}
