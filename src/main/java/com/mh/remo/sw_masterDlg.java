/*
 * Reads and edits which sockets of config.curdev are set to master, slave or neither, plus a
 * threshold index held in config.czwatt. onCreate binds six rows of views and posts GetMaster 200
 * ms later. Its GET_MASTER reply fills config.master and config.czwatt and shows one row for each
 * port up to curdev.m_num. Radio clicks update config.master at once, and adjustmaster allows at
 * most one master port. OK sends the master and limit values back as CTRL_MASTER and closes the
 * dialog straight away; the reply still reaches mHandler and is shown as a toast.
 */
package com.mh.remo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class sw_masterDlg extends Dialog {
	/**
	 * Used for toasts, resources, the nested threshold dialog and SendHttp, so the replies are
	 * handled here.
	 */
	private Context ct;
	/**
	 * Shared counter: both onCreate's listener loop and AnalyData's row loop use this field.
	 */
	private int i=0;
	/**
	 * The per-port arrays are sized for six ports; only the first curdev.m_num entries are used
	 * once data loads.
	 */
	private TextView[] vp=new TextView[6];
	private RadioGroup[] group=new RadioGroup[6];
	private RadioButton[] rdMbtn=new RadioButton[6];
	private RadioButton[] rdSbtn=new RadioButton[6];
	private RadioButton[] rdNbtn=new RadioButton[6];
    private RelativeLayout[] mplayout=new RelativeLayout[6];
    private TextView threadname;
    private Toast  toast;
    Handler handler = new Handler();
    public sw_masterDlg(Context context) {
		super(context);
		ct=context;
	}
    /**
     * Asks the device for its current master and limit settings. It is posted from onCreate, so
     * the views already exist when the reply is handled.
     */
    Runnable GetMaster= new Runnable() {  
        public void run() {  
        	String query=String.format("{\"sn\":\"%s\"}", config.curdev.m_id);	
    		config.SendHttp(mHandler,config.cmd.GET_MASTER, query, config.curdev.m_url,ct);
        }
    };	    
	/**
	 * Receives both the GET_MASTER reply and the CTRL_MASTER result. Because the handler is a
	 * field, it still shows the result toast after SetMaster has dismissed the dialog.
	 */
	private Handler mHandler = new Handler() {    
        public void handleMessage(Message msg) { 
       	 switch(msg.what) {
            case config.cmd.CTRL_MASTER://result of setting the master ports
            	AnalyMaster(msg.getData().getInt("code"));
            	break;
            case config.cmd.GET_MASTER://master port settings received
            	 AnalyData(msg.getData().getInt("code"),msg.getData().getString("response"));
            	 break;
       	 }       
        }        
      };
    /**
     * On failure only a toast shows and the rows stay as laid out. On success, limit indexes
     * R.array.threadArray for the label, the master values are copied into config.master, and each
     * port row is made visible with one radio checked.
     */
    private void AnalyData(int code,String m_Array) {      	
		if(code!=config.RESULT_OK) {
			Toast toast=Toast.makeText(ct, ct.getResources().getString(R.string.failed), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		try {
			JSONObject object = new JSONObject(m_Array);
			config.czwatt=object.getInt("limit");
			threadname.setText(ct.getResources().getStringArray(R.array.threadArray)[config.czwatt]);
		    JSONArray jsonArray=object.getJSONArray("master");   
		    // The loop's local i shadows the field; the while loop below uses the field i.
		    for (int i = 0; i < jsonArray.length(); i++) 
				config.master[i]=jsonArray.getInt(i); 
		    i = 0;
		    while(i<config.curdev.m_num) {
		    	vp[i].setText(config.curdev.pname[i]);
		    	mplayout[i].setVisibility(RelativeLayout.VISIBLE);		    
		    	// A value of 0 checks S, 1 checks M and anything else checks N.
		    	if(config.master[i]==0)
		    		rdSbtn[i].setChecked(true);
		    	else if(config.master[i]==1) 
		    		rdMbtn[i].setChecked(true);
		    	else 
		    		rdNbtn[i].setChecked(true);
		    	i++;
		    }//while
		} catch (JSONException e) {
			e.printStackTrace();
		}      
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.sw_master);
	    vp[0]=(TextView) findViewById(R.id.nameView1);
	    vp[1]=(TextView) findViewById(R.id.nameView2);	
	    vp[2]=(TextView) findViewById(R.id.nameView3);	
	    vp[3]=(TextView) findViewById(R.id.nameView4);	
	    vp[4]=(TextView) findViewById(R.id.nameView5);
	    vp[5]=(TextView) findViewById(R.id.nameView6);
	    mplayout[0]=(RelativeLayout) findViewById(R.id.masterport1);
	    mplayout[1]=(RelativeLayout) findViewById(R.id.masterport2);
	    mplayout[2]=(RelativeLayout) findViewById(R.id.masterport3);
	    mplayout[3]=(RelativeLayout) findViewById(R.id.masterport4);
	    mplayout[4]=(RelativeLayout) findViewById(R.id.masterport5);
	    mplayout[5]=(RelativeLayout) findViewById(R.id.masterport6);
	    group[0]=(RadioGroup) findViewById(R.id.radioGroup1);
	    group[1]=(RadioGroup) findViewById(R.id.radioGroup2);
	    group[2]=(RadioGroup) findViewById(R.id.radioGroup3);
	    group[3]=(RadioGroup) findViewById(R.id.radioGroup4);
	    group[4]=(RadioGroup) findViewById(R.id.radioGroup5);
	    group[5]=(RadioGroup) findViewById(R.id.radioGroup6);
	    rdMbtn[0]=(RadioButton) findViewById(R.id.radio11);
	    rdMbtn[1]=(RadioButton) findViewById(R.id.radio12);
	    rdMbtn[2]=(RadioButton) findViewById(R.id.radio13);
	    rdMbtn[3]=(RadioButton) findViewById(R.id.radio14);
	    rdMbtn[4]=(RadioButton) findViewById(R.id.radio15);
	    rdMbtn[5]=(RadioButton) findViewById(R.id.radio16);
	    rdSbtn[0]=(RadioButton) findViewById(R.id.radio21);
	    rdSbtn[1]=(RadioButton) findViewById(R.id.radio22);
	    rdSbtn[2]=(RadioButton) findViewById(R.id.radio23);
	    rdSbtn[3]=(RadioButton) findViewById(R.id.radio24);
	    rdSbtn[4]=(RadioButton) findViewById(R.id.radio25);
	    rdSbtn[5]=(RadioButton) findViewById(R.id.radio26);
	    rdNbtn[0]=(RadioButton) findViewById(R.id.radio31);
	    rdNbtn[1]=(RadioButton) findViewById(R.id.radio32);
	    rdNbtn[2]=(RadioButton) findViewById(R.id.radio33);
	    rdNbtn[3]=(RadioButton) findViewById(R.id.radio34);
	    rdNbtn[4]=(RadioButton) findViewById(R.id.radio35);
	    rdNbtn[5]=(RadioButton) findViewById(R.id.radio36);
	    threadname=(TextView) findViewById(R.id.threadname);
	    // Tapping the threshold label opens a single-choice list with config.czwatt preselected. A
	    // choice stores its index and updates the label; Cancel leaves both unchanged.
	    threadname.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	    		final String[] list=ct.getResources().getStringArray(R.array.threadArray);
	    		new AlertDialog.Builder(ct).setTitle(ct.getString(R.string.Threshold))
	    		.setSingleChoiceItems(list, config.czwatt,new DialogInterface.OnClickListener() {
	    					public void onClick(DialogInterface dialog,int which) {
	    						config.czwatt=which;
	    						threadname.setText(list[config.czwatt]);
	    						dialog.dismiss();
	    					}
	    				}).setNegativeButton(ct.getString(R.string.cancel),null).show();
	    	}
	    });
 	    //fetch the master port settings
        handler.postDelayed(GetMaster, 200);
		// OK sends the current settings; Cancel only closes the dialog without sending.
		Button buttonYes = (Button)findViewById(R.id.okmaster);
		buttonYes.setOnClickListener(new View.OnClickListener(){ 
			public void onClick(View v) {
				SetMaster();
			}
		});
		Button buttonNo = (Button)findViewById(R.id.cancelmaster);
		buttonNo.setOnClickListener(new View.OnClickListener(){ 
			public void onClick(View v) {
				dismiss();
			}
		});
        // Listeners are attached only to the first curdev.m_num ports. Each one takes the port
        // index as the clicked view's id minus the id of the first button in its column, divided
        // by 6.
        for(i=0;i<config.curdev.m_num;i++) {
			rdMbtn[i].setOnClickListener(new RadioButton.OnClickListener() {  
				public void onClick(View v) {
					//Button click event
		    		System.out.printf("id=%x %x sn=%d\n",v.getId(),rdMbtn[0].getId(),(v.getId()-rdMbtn[0].getId())/6);
					// M is kept only when adjustmaster reports exactly one master across all
					// ports; otherwise the port is moved to N and stored as 2. Example: port 1 is
					// already M and the user taps M on port 3, the count is 2, so a toast shows
					// and port 3 becomes N.
					if(adjustmaster((v.getId()-rdMbtn[0].getId())/6)) 
						config.master[(v.getId()-rdMbtn[0].getId())/6]=1;
					else {
						rdNbtn[(v.getId()-rdMbtn[0].getId())/6].setChecked(true);
						config.master[(v.getId()-rdMbtn[0].getId())/6]=2;
					}
				}  
			});
			rdSbtn[i].setOnClickListener(new RadioButton.OnClickListener() {  
				public void onClick(View v) {
					//Button click event
		    		System.out.printf("id=%x %x sn=%d\n",v.getId(),rdSbtn[0].getId(),(v.getId()-rdSbtn[0].getId())/6);
					// The result is ignored here; the call still shows the one-master toast if
					// more than one M button is checked.
					adjustmaster((v.getId()-rdSbtn[0].getId())/6);
					config.master[(v.getId()-rdSbtn[0].getId())/6]=0;
				}  
			});
			rdNbtn[i].setOnClickListener(new RadioButton.OnClickListener() {  
				public void onClick(View v) {
					//Button click event
		    		System.out.printf("id=%x %x sn=%d\n",v.getId(),rdNbtn[0].getId(),(v.getId()-rdNbtn[0].getId())/6);
					adjustmaster((v.getId()-rdNbtn[0].getId())/6);
					config.master[(v.getId()-rdNbtn[0].getId())/6]=2;
				}  
			});	        	
	    }//for

    }
    
    /**
     * Counts the checked M buttons over the first m_num ports. It returns true only when exactly
     * one is checked. With more than one it shows the R.string.masteroneport toast and returns
     * false; with none it returns false without a message.
     */
    public boolean adjustmaster(int num) {
    	int iMaster=0;
    	for(int i=0;i<config.curdev.m_num;i++) {
    		System.out.printf("mbtn=%d\n", rdMbtn[i].isChecked()?1:0);
    		if(rdMbtn[i].isChecked())
    			iMaster++;
    	}
		if(iMaster>1) {
			group[num].check(R.id.radio3);
	    	toast=Toast.makeText(ct,ct.getResources().getString(R.string.masteroneport), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return false;
		} else if(iMaster==0)
			return false;
		return true;
    }
    /**
     * Adds each of the first m_num entries of config.master after a comma, then drops the first
     * character. Example: master 1,0,2 builds ",1,0,2" and sends
     * {"sn":"<id>","master":[1,0,2],"limit":<czwatt>}.
     */
    private void SetMaster() {
    	StringBuffer tmp=new StringBuffer();
		for(int i=0;i<config.curdev.m_num;i++) 	
			tmp.append(","+Integer.toString(config.master[i]));
		String query = String.format(Locale.US, "{\"sn\":\"%s\",\"master\":[%s],\"limit\":%d}", 
				config.curdev.m_id,tmp.toString().substring(1),config.czwatt);	
		config.SendHttp(mHandler,config.cmd.CTRL_MASTER, query, config.curdev.m_url,ct);
		// Closes right after sending; mHandler handles the reply using ct.
		dismiss();
    }
//show the result of setting the master ports
    private void AnalyMaster(int code) {
		Toast toast;
		// RESULT_OK shows the success text, RESULT_UNLINE shows R.string.unline and any other code
		// shows the failure text.
		if(code==config.RESULT_OK) {
	    	toast=Toast.makeText(ct,ct.getResources().getString(R.string.successful), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);	
		} else if(code==config.RESULT_UNLINE) {
			toast=Toast.makeText(ct,ct.getResources().getString(R.string.unline), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);	
		} else {
			toast=Toast.makeText(ct,ct.getResources().getString(R.string.failed), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);	
		}
		toast.show();    	
    }

    @Override
    public void dismiss() {
    	// Clears the static reference kept in sw_socketActivity before the dialog closes.
    	sw_socketActivity.masterdlg=null;
    	super.dismiss();
    }
}
