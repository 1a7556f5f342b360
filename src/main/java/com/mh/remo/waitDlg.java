/*
 * Dialog showing the waitmsg layout, whose message text callers replace through SetTitle.
 */
package com.mh.remo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

public class waitDlg extends Dialog{

	private TextView textmsg;
	protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.waitmsg);
        textmsg=(TextView)findViewById(R.id.textmsg);
        
	}
	public waitDlg(Context context) {
		super(context);
		
	}
	/**
	 * Works only after onCreate has run, because textmsg stays null until then.
	 */
	public void SetTitle(String title)
	{
		textmsg.setText(title);
	}

}
