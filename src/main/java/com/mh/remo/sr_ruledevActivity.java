/*
 * Lets the user pick the target device for the rule being edited in config.sr_newrule and, for
 * six-port devices, which ports it acts on. onCreate finds the entry in config.tagdev whose id
 * matches the rule's tagid, else index 0, and SetPortName shows its name, icon and port boxes;
 * OnSelectDev changes config.curTag the same way. OnRuleDevBack writes the id and port choices
 * back into the rule, a selected port as 1 and an unselected one as 2, and leaves only if at least
 * one port is selected.
 */
package com.mh.remo;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class sr_ruledevActivity extends Activity {
	
	private TextView selopdevice;
	private ImageView tagicon;
	private LinearLayout portLayout;
	/**
	 * One box per port, matching the six entries of tagport.
	 */
	private CheckBox[] portbox=new CheckBox[6];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sr_ruledevice);
		
		portLayout = (LinearLayout)findViewById(R.id.portlayout);
		selopdevice = (TextView)findViewById(R.id.selopdevice);
		tagicon = (ImageView)findViewById(R.id.tagicon);
		portbox[0] = (CheckBox)findViewById(R.id.portBox1);
		portbox[1] = (CheckBox)findViewById(R.id.portBox2);
		portbox[2] = (CheckBox)findViewById(R.id.portBox3);
		portbox[3] = (CheckBox)findViewById(R.id.portBox4);
		portbox[4] = (CheckBox)findViewById(R.id.portBox5);
		portbox[5] = (CheckBox)findViewById(R.id.portBox6);
		
		config.curTag =0;
		for(int i=0;i<config.tagdev.size();i++){
			// Case-insensitive match against the rule's tagid; with no match curTag stays 0.
			if(config.tagdev.get(i).m_id.equalsIgnoreCase(config.sr_newrule.tagid)){
				config.curTag=i;
				break;
			}
		}
		SetPortName(config.curTag);
	}
	
	public void OnSelectDev(View v){
		AlertDialog.Builder listDlg = new AlertDialog.Builder(this);
		LayoutInflater layoutInflater = getLayoutInflater();
		View listview = layoutInflater.inflate(R.layout.devlist, null);
		
		ListView myListView = (ListView)listview.findViewById(R.id.devlistview);
		myListView.setAdapter(config.tag_listItemAdapter);
		
		listDlg.setView(listview);	
		final AlertDialog dlg = listDlg.show();
		myListView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				dlg.dismiss();
				config.curTag=arg2;
				// Stores the choice in the rule at once, not only on leaving.
				config.sr_newrule.tagid = config.tagdev.get(config.curTag).m_id;
				SetPortName(config.curTag);
			}
		});
	}
	
	public void SetPortName(int cur){
		// With no devices the screen closes; the else keeps every tagdev index out of that path.
		if(config.tagdev.size()==0)
			finish();
		else{
			selopdevice.setText(config.tagdev.get(cur).m_name);
			// Six-port devices get a strip icon by m_mode, e.g. mode 2 gives stripiconch and
			// values outside 0 to 3 the mode 0 icon; otherwise an id starting "SW" gets a one-port
			// icon chosen the same way, "SP" the light icon, and any other id keeps the previous
			// icon.
			if(config.tagdev.get(cur).m_num == 6){
				if(config.tagdev.get(cur).m_mode==0)
					tagicon.setBackgroundResource(R.drawable.stripiconeu);
				else
				if(config.tagdev.get(cur).m_mode==1)
					tagicon.setBackgroundResource(R.drawable.stripiconam);
				else
				if(config.tagdev.get(cur).m_mode==2)
					tagicon.setBackgroundResource(R.drawable.stripiconch);
				else
				if(config.tagdev.get(cur).m_mode==3)
					tagicon.setBackgroundResource(R.drawable.stripiconsw);
				else
					tagicon.setBackgroundResource(R.drawable.stripiconeu);
			}else if(config.tagdev.get(cur).m_id.subSequence(0, 2).equals("SW")){
				if(config.tagdev.get(cur).m_mode==0)
					tagicon.setBackgroundResource(R.drawable.oneporteu);
				else
				if(config.tagdev.get(cur).m_mode==1)
					tagicon.setBackgroundResource(R.drawable.oneportam);
				else
				if(config.tagdev.get(cur).m_mode==2)
					tagicon.setBackgroundResource(R.drawable.oneportch);
				else
				if(config.tagdev.get(cur).m_mode==3)
					tagicon.setBackgroundResource(R.drawable.oneportsw);
				else
					tagicon.setBackgroundResource(R.drawable.oneporteu);
			}else
			if(config.tagdev.get(cur).m_id.subSequence(0, 2).equals("SP"))
				tagicon.setBackgroundResource(R.drawable.lighticon);
			// Port boxes are hidden only for m_num 1; any other count shows all six, labelled from
			// pname, with a box checked where the rule's tagport is not 2.
			if(config.tagdev.get(cur).m_num == 1)
				portLayout.setVisibility(View.INVISIBLE);
			else{
				portLayout.setVisibility(View.VISIBLE);
				for(int i=0;i<6;i++){
					portbox[i].setText(config.tagdev.get(cur).pname[i]);
					if(config.sr_newrule.tagport[i]!=2)
						portbox[i].setChecked(true);
				}
			}
		}
	}
	
	public void OnRuleDevBack(View v){
		config.sr_newrule.tagid = config.tagdev.get(config.curTag).m_id;
		// Box states are read only for six-port devices; any other device is stored as port 0
		// selected and the rest unselected.
		if(config.tagdev.get(config.curTag).m_num == 6){
			for(int i=0;i<6;i++)
				if(portbox[i].isChecked() == false)
					config.sr_newrule.tagport[i] = 2;
				else
					config.sr_newrule.tagport[i] = 1;
		}else{
			config.sr_newrule.tagport[0] = 1;
			config.sr_newrule.tagport[1] = 
			config.sr_newrule.tagport[2] = 
			config.sr_newrule.tagport[3] = 
			config.sr_newrule.tagport[4] = 
			config.sr_newrule.tagport[5] = 2;
		}

		System.out.printf("set %s isopen=%d tagport[0]=%d\n",config.sr_newrule.tagid,config.sr_newrule.isopen,config.sr_newrule.tagport[0]);
		boolean IsValid = false;
		// Valid when any port is not 2, so a device that is not six-port always passes and a
		// six-port one needs a checked box; otherwise a toast keeps the user here.
		for(int i=0;i<6;i++)
			if(config.sr_newrule.tagport[i]!=2){
				IsValid = true;
				break;
			}
		if(IsValid){
			finish();
			finish();
		}else{
			Toast toast = Toast.makeText(sr_ruledevActivity.this, getResources().getString(R.string.notag), Toast.LENGTH_LONG);
	        toast.setGravity(Gravity.CENTER, 0, 0);
	        toast.show();
		}
	}
	

}
