/*
 * Shows a plain message dialog in which the text, the OK button and the progress bar are each
 * shown or hidden according to the constructor arguments. The options are stored and applied in
 * onCreate, and OK only dismisses the dialog.
 */
package com.mh.remo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class sw_msgdlg extends Dialog {
	private Button btnok;
	private ProgressBar waitbar;
	private TextView textmsg;
	private String iMsg;
	private boolean iWait,iBtn;
    public sw_msgdlg(Context context,String msg,boolean iswait,boolean isbtn) {
		super(context);
		
		iMsg=msg;
		iWait=iswait;
		iBtn=isbtn;
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
    	// requestWindowFeature must come before setContentView, or Android throws.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_DITHER, 
        		WindowManager.LayoutParams.FLAG_DITHER);
	    setContentView(R.layout.msgdlg);
	    textmsg=(TextView) findViewById(R.id.textmsg);
        btnok=(Button) findViewById(R.id.btnok);
        waitbar=(ProgressBar) findViewById(R.id.waitbar);
        // An empty message hides the text. INVISIBLE keeps its space in the layout, as it does for
        // the button and the bar below.
        if(!iMsg.equals(""))
        	textmsg.setText(iMsg);
        else
        	textmsg.setVisibility(View.INVISIBLE);
        if(!iBtn)
        	btnok.setVisibility(View.INVISIBLE);
        if(!iWait)
        	waitbar.setVisibility(View.INVISIBLE);
        btnok.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	    		dismiss();
	    	}
	    });
    }
    @Override
    public void dismiss() {
    	super.dismiss();
    }
}
