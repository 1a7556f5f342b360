/*
 * Serves as the settings screen for the device in config.curdev, where the user can rename it,
 * switch its repeater, see its clock, register, delete or reset it, and open other screens. Each
 * device request goes out through config.SendHttp with a command id and mHandler.
 * mHandler.handleMessage switches on that id and passes the reply's code and body to the matching
 * Analy method. Replies update shared config state: curdev, the per-program device lists, their
 * adapters and their current indices. config.PROGRAM (1, 2 or 3) picks the visible rows, help
 * page, device list and which list a reply updates, and onResume redraws the screen from curdev.
 */
package com.mh.remo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class setActivity extends Activity {
	private RelativeLayout namelayout;
	private RelativeLayout loc;
	private RelativeLayout netbtn;
	private RelativeLayout modelayout;
	private TextView devName;
	private Button setbtn;
	
	private ToggleButton repbtn;
	/**
	 * Holds the last repeater state the device reported or confirmed, while repbtn may already
	 * show the user's new choice.
	 */
	private boolean isRepeater = false;
	
	private TextView DevText;
	
	private TextView systime;
	/**
	 * This is the device clock copy: AnalyTime sets it from the reply and addtime advances it by
	 * one second per tick.
	 */
	private Calendar cal;
	private String sTime;
	/**
	 * Keeps the name from the last rename request so AnalyCzName can store it once the device
	 * confirms.
	 */
	private String czname;
	
	private ImageView imageabout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);
		DevText=(TextView)findViewById(R.id.choosebtn);
		
		setbtn=(Button)findViewById(R.id.registbtn);
		loc=(RelativeLayout)findViewById(R.id.mylocationbtn);
		netbtn=(RelativeLayout)findViewById(R.id.netbtn);
		devName=(TextView)findViewById(R.id.sensorname);
		namelayout=(RelativeLayout)findViewById(R.id.namelayout);
		repbtn=(ToggleButton)findViewById(R.id.repeaterbtn);
		systime=(TextView)findViewById(R.id.systime);
		imageabout=(ImageView)findViewById(R.id.imageabout);
		modelayout=(RelativeLayout)findViewById(R.id.mode_rl);
		
		// PROGRAM 1 hides the name and location rows. PROGRAMs 2 and 3 show the name row and hide
		// the location and mode rows. Other values leave the layout as inflated.
		switch(config.PROGRAM)
		{
		case 1:
			namelayout.setVisibility(View.GONE);
			loc.setVisibility(View.GONE);
			break;
		case 2:
			namelayout.setVisibility(View.VISIBLE);
			loc.setVisibility(View.GONE);
			modelayout.setVisibility(View.GONE);
			break;
		case 3:
			namelayout.setVisibility(View.VISIBLE);
			loc.setVisibility(View.GONE);
			modelayout.setVisibility(View.GONE);
			break;
		}
		// The repeater state is asked for on every create, and AnalyRepeater sets the toggle from
		// the reply.
		GetRepeater();
	}
	/**
	 * Each tick adds one second through Calendar.add, so 23:59:59 rolls over to the next day. It
	 * then redraws the text and reposts itself, so the clock runs until removeCallbacks stops it.
	 */
	Runnable addtime=new Runnable(){
		 @Override
		 public void run() {
			 cal.add(Calendar.SECOND, 1);
			 // Calendar months count from 0, hence the +1. Hour, minute and second are joined with
			 // hyphens too.
			 sTime = String.format("%04d-%02d-%02d %02d-%02d-%02d",cal.get(Calendar.YEAR),cal.get(Calendar.MONTH)+1,cal.get(Calendar.DAY_OF_MONTH),
			       cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE),cal.get(Calendar.SECOND));
			 systime.setText(sTime);
			 mHandler.postDelayed(this, 1000);		
		 }
	 };
	 private void GetTime(){
		 // Only local devices are asked for their time, so a remote device shows no running clock.
		 if(config.curdev.isLocal){
			 String json=String.format("{\"sn\":\"%s\"}", config.curdev.m_id);
			 config.SendHttp(mHandler, config.cmd.GET_DEV_TIME, json, config.curdev.m_url, this);//HTTP_GET_TIME
		 }
	 }
	 /**
	  * The time is read only when the reply is OK and m_ver parses to a number above 1.15.
	  */
	 private void AnalyTime(int code,String m_Array)
	 {
		 if(code!=config.RESULT_OK){
			 
		 }
		 else if(Float.parseFloat(config.curdev.m_ver)>1.15){
			 try {
				JSONObject jas=new JSONObject(m_Array);
				sTime=jas.getString("time");		
				cal = Calendar.getInstance();
				System.out.printf("%04d-%02d-%02d,%02d:%02d\n",
						Integer.parseInt(sTime.substring(0,4)),Integer.parseInt(sTime.substring(5,7)),Integer.parseInt(sTime.substring(8,10)),
						Integer.parseInt(sTime.substring(11,13)),Integer.parseInt(sTime.substring(14,16)),Integer.parseInt(sTime.substring(17,19)));
				// Fields come from fixed offsets (year 0-4, month 5-7, day 8-10, hour 11-13,
				// minute 14-16, second 17-19), so any one-character separators work. The month is
				// lowered by 1 for Calendar.
				cal.set(Integer.parseInt(sTime.substring(0,4)),Integer.parseInt(sTime.substring(5,7))-1,Integer.parseInt(sTime.substring(8,10)),
				Integer.parseInt(sTime.substring(11,13)),Integer.parseInt(sTime.substring(14,16)),Integer.parseInt(sTime.substring(17,19)));		
				// The first tick comes a second after the device's time is stored, which starts
				// the self-reposting clock.
				mHandler.postDelayed(addtime, 1000);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 
		 }
	 }
	 private void GetRepeater(){
		 String json=String.format("{\"sn\":\"%s\"}", config.curdev.m_id);
		 config.SendHttp(mHandler, config.cmd.GET_REPEATER, json, config.curdev.m_url, this);//HTTP_GETREPEATER
	 }
	 private void AnalyRepeater(int code,String m_Array)
	 {
		 if(code==config.RESULT_OK){
			 try {
				JSONObject jas=new JSONObject(m_Array);
				// A value of 1 checks the toggle, and any other value unchecks it.
				isRepeater=jas.getInt("repeater")==1?true:false;
				repbtn.setChecked(isRepeater);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		 }
	 }
	 public void OnAbout(View v)
	 {
		 Intent intent=new Intent();
		 intent.setClass(this, aboutActivity.class);
		 startActivity(intent);	 
	 }
	 
	 public void OnMode(View v){
		 Intent intent = new Intent();
		 intent.setClass(this, AntiBurglarActivity.class);
		 startActivity(intent);
	 }
	 
	 public void OnRepBtn(View v)
	 {
		 // isRepeater keeps the device's state until the reply, so a failure can put it back
		 String json=String.format(Locale.US, "{\"sn\":\"%s\",\"repeater\":%d}", config.curdev.m_id,repbtn.isChecked()?1:0);
		 // The reply reaches AnalySetRepeater, which either keeps or undoes the toggle's new
		 // position.
		 config.SendHttp(mHandler, config.cmd.CTRL_REPEATER, json, config.curdev.m_url, this);//HTTP_SET_REPEATER
	 }
	 /**
	  * On failure the toggle goes back to isRepeater. On success isRepeater takes the toggle's
	  * state, so the next failure restores this one.
	  */
	 private void AnalySetRepeater(int code)
	 {
		 if(code!=config.RESULT_OK){
			 Toast toast = Toast.makeText(this, getString(R.string.failed), Toast.LENGTH_LONG);
			 toast.setGravity(Gravity.CENTER, 0, 0);
			 toast.show();
			 repbtn.setChecked(isRepeater);
		 }
		 else{
			 isRepeater=repbtn.isChecked();
			 Toast toast = Toast.makeText(this, getString(R.string.successful), Toast.LENGTH_LONG);
			 toast.setGravity(Gravity.CENTER, 0, 0);
			 toast.show();
		 }
	 }
	 /**
	  * The help page opened depends on config.PROGRAM.
	  */
	 public void OnHelp(View v){
		 Uri u = null;
		 if(config.PROGRAM == 1){
			 u = Uri.parse("http://help.device-vendor.example/help/power-control");
		 }
		 else if(config.PROGRAM == 2){
			 u = Uri.parse("http://help.device-vendor.example/help/smart-sense");
		 }
		 else if(config.PROGRAM == 3){
			 u = Uri.parse("http://help.device-vendor.example/help/light-music");
		 }
		 Intent it = new Intent(Intent.ACTION_VIEW, u);
		 startActivity(it);
	 }
	 /**
	  * A local device gets the setup dialog with a register or delete choice, and a remote device
	  * gets the reset dialog.
	  */
	 public void OnRegistDev(View v) {
			 if(config.curdev.isLocal)
				 OnSetup();
			else
				OnReset();
		}
	 public void OnHome(View v)
	 {
		 finish();
	 }
	 /**
	  * isReg picks the texts: when it is false the second button offers registration, shown only
	  * if config.isServer is true. When it is true the button offers deletion, shown if isServer
	  * is true or the device is local. The dialog is shown first and its views are filled in
	  * afterwards.
	  */
	 public void displayRegBtn(boolean isReg){
		 
		 View resetView=this.getLayoutInflater().inflate(R.layout.reset, null);
			AlertDialog.Builder resetdlg=new AlertDialog.Builder(this);
			resetdlg.setTitle(getString(R.string.setupdevice));
			resetdlg.setView(resetView);

			final Dialog dialog=resetdlg.show();
			Button resetbtn=(Button)resetView.findViewById(R.id.resetbtn);
			Button deldevbtn=(Button)resetView.findViewById(R.id.deletebtn);
			TextView textreg=(TextView)resetView.findViewById(R.id.textreg);
			if(!isReg){
				if(config.isServer){
					textreg.setVisibility(View.VISIBLE);
					deldevbtn.setVisibility(View.VISIBLE);
					textreg.setText(getString(R.string.registerinfo));
					deldevbtn.setText(getString(R.string.regtoserver));
				}
				else{
					textreg.setVisibility(View.GONE);
					deldevbtn.setVisibility(View.GONE);
				}
			}
			else{
				if(config.isServer||config.curdev.isLocal){
					textreg.setVisibility(View.VISIBLE);
					deldevbtn.setVisibility(View.VISIBLE);
					textreg.setText(getString(R.string.deldevinfo));
					deldevbtn.setText(getString(R.string.delfromserver));
				}
				else{
					textreg.setVisibility(View.GONE);
					deldevbtn.setVisibility(View.GONE);
				}
			}
			// Both dialogs use the reset button to start a restore through SetRestore.
			resetbtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SetRestore();
					dialog.dismiss();
				}
			});
			deldevbtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {				
					// Whether the device is registered is checked again at click time, rather than
					// taken from isReg, to choose between delete and register.
					if(config.curdev.isregiste)
						DelDev();
					else
						RegDev();
					dialog.dismiss();
				}
			});
	 }
	 public void OnSetup() {
			displayRegBtn(config.curdev.isregiste);
		}
	 
		/**
		 * The device's sn and sak go to config.slave_url, and the reply is handled by AnalyRegDev.
		 */
		public void RegDev(){
			String json=String.format("{\"sn\":\"%s\",\"sak\":\"%s\"}", config.curdev.m_id,config.curdev.m_sak);
			config.SendHttp(mHandler, config.cmd.REG_DEV, json, config.slave_url, this);//HTTP_REGDEV
		}
		/**
		 * Codes map to messages: RESULT_FAILED or 402 gives accountfailed, 410 gives
		 * accountactivate, and 430 gives havereged. RESULT_OK or 201 counts as success, and any
		 * other code gives loginfailed.
		 */
		public void AnalyRegDev(int code,String m_Array){
			 if(code==config.RESULT_FAILED||code==402){
				 Toast toast = Toast.makeText(this, getString(R.string.accountfailed), Toast.LENGTH_LONG);
        		 toast.setGravity(Gravity.CENTER, 0, 0);
        		 toast.show();
			 }
			 else if(code==410){
				 Toast toast = Toast.makeText(this, getString(R.string.accountactivate), Toast.LENGTH_LONG);
        		 toast.setGravity(Gravity.CENTER, 0, 0);
        		 toast.show();
			 }
			 else if(code==430){
				 Toast toast = Toast.makeText(this, getString(R.string.havereged), Toast.LENGTH_LONG);
        		 toast.setGravity(Gravity.CENTER, 0, 0);
        		 toast.show();
			 }
			 else if(code==config.RESULT_OK||code==201){
				 try {
						JSONObject jas=new JSONObject(m_Array);
						// The server's url becomes the new slave_url and is saved. If the body
						// lacks url, the error is printed and the success steps still run.
						config.slave_url=jas.getString("url");
						config.saveurl();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				String json=String.format(Locale.US, "{\"sn\":\"%s\",\"op\":%d}", config.curdev.m_id,1);
				// This op 1 request passes a null handler, unlike SetRestore's request, which
				// passes mHandler so its reply goes to AnalyReset.
				config.SendHttp(null, config.cmd.CTRL_RESET, json, config.curdev.m_url, this);//HTTP_RESETDEV
				// Under PROGRAM 1 the list entry is flagged as well as curdev.
				if(config.PROGRAM==1)
					config.sw.get(config.cur_sw).isregiste=true;
				config.curdev.isregiste=true;
				Toast toast = Toast.makeText(this, getString(R.string.loginsuccessful), Toast.LENGTH_LONG);
        		toast.setGravity(Gravity.CENTER, 0, 0);
        		toast.show();
			 }
			 else{
				 Toast toast = Toast.makeText(this, getString(R.string.loginfailed), Toast.LENGTH_LONG);
        		 toast.setGravity(Gravity.CENTER, 0, 0);
        		 toast.show();
			 }
		 }
		/**
		 * Deletion goes to config.main_url, while registration goes to slave_url.
		 */
		public void DelDev(){
			String json=String.format("{\"sn\":\"%s\",\"sak\":\"%s\"}", config.curdev.m_id,config.curdev.m_sak);
			config.SendHttp(mHandler, config.cmd.DEL_DEV, json, config.main_url, this);//HTTP_DELDEV
		}
		public void AnalyDelDev(int code,String m_Array){
			 // List bookkeeping below runs only for PROGRAM 1. With PROGRAM 2 or 3 the current
			 // device is only marked unregistered.
			 if(code==config.RESULT_OK){
				 Toast toast = Toast.makeText(this, getString(R.string.delsuccess), Toast.LENGTH_LONG);
        		 toast.setGravity(Gravity.CENTER, 0, 0);
        		 toast.show();
        		 // A remote switch is dropped from sw and sw_listItem at the same index, which
        		 // keeps the two lists aligned, and selection returns to index 0. For example,
        		 // deleting index 2 of three leaves two and selects the first. A local switch
        		 // stays in the list, unregistered.
        		 if(config.PROGRAM==1){
        			 if(!config.curdev.isLocal){
        				 config.sw.remove(config.cur_sw);
        				 config.sw_listItem.remove(config.cur_sw);
        				 config.sw_listItemAdapter.notifyDataSetChanged();
        				 config.cur_sw=0;
        			 }
        			 else{
        				 config.sw.get(config.cur_sw).isregiste=false;
        			 }
        			 // When the last switch is gone, the screen closes and AppHandler gets
        			 // EXIT_FINISH. Otherwise the newly selected switch becomes curdev and gets an
        			 // op 1 request with no reply handler.
        			 if(config.sw.size()==0){
        				 toast = Toast.makeText(this, getString(R.string.nodevice), Toast.LENGTH_LONG);
        				 toast.setGravity(Gravity.CENTER, 0, 0);
        				 toast.show();
        				 finish();
        				 config.AppHandler.sendEmptyMessage(config.EXIT_FINISH);
        			 }
        			 else{
        				 config.curdev=config.sw.get(config.cur_sw);	
        				 DevText.setText(config.curdev.m_name);
        				 String json=String.format(Locale.US, "{\"sn\":\"%s\",\"op\":%d}", config.curdev.m_id,1);
        				 config.SendHttp(null, config.cmd.CTRL_RESET, json, config.curdev.m_url, this);//HTTP_RESETDEV
        			 }
        		 }
        		 else
        			 config.curdev.isregiste=false;
			 }
			 else if(code==420)
			 {
				 Toast toast = Toast.makeText(this, getString(R.string.delnoaccount), Toast.LENGTH_LONG);
        		 toast.setGravity(Gravity.CENTER, 0, 0);
        		 toast.show();
			 }
			 else{
				 Toast toast = Toast.makeText(this, getString(R.string.delfailed), Toast.LENGTH_LONG);
        		 toast.setGravity(Gravity.CENTER, 0, 0);
        		 toast.show();
			 }
		 }
	 /**
	  * The reset dialog for remote devices uses the deletion texts, and its second button always
	  * deletes. Visibility stays as set in the layout.
	  */
	 public void  OnReset() {
			View resetView=this.getLayoutInflater().inflate(R.layout.reset, null);
			AlertDialog.Builder resetdlg=new AlertDialog.Builder(this);
			resetdlg.setTitle(getString(R.string.resetdevice));
			resetdlg.setView(resetView);

			final Dialog dialog=resetdlg.show();
			Button resetbtn=(Button)resetView.findViewById(R.id.resetbtn);
			Button deldevbtn=(Button)resetView.findViewById(R.id.deletebtn);
			TextView textreg=(TextView)resetView.findViewById(R.id.textreg);

			textreg.setText(getString(R.string.deldevinfo));
			deldevbtn.setText(getString(R.string.delfromserver));
		
			resetbtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SetRestore();
					dialog.dismiss();
				}
			});
			deldevbtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DelDev();
					dialog.dismiss();
				}
			});
		}
		
		/**
		 * The request sends op 2, and the reply comes back to AnalyReset through mHandler.
		 */
		public void SetRestore() {
			String json=String.format(Locale.US, "{\"sn\":\"%s\",\"op\":%d}", config.curdev.m_id,2);
			config.SendHttp(mHandler, config.cmd.CTRL_RESET, json, config.curdev.m_url, this);//HTTP_RESETDEV
		}
		public void AnalyReset(int code,String m_Array) {
			 if(code==config.RESULT_OK){
				 Toast toast = Toast.makeText(this, getString(R.string.restoresuccessful), Toast.LENGTH_LONG);
        		 toast.setGravity(Gravity.CENTER, 0, 0);
        		 toast.show();
        		 // Under PROGRAM 1 the switch's name is reset in both the data list and the
        		 // adapter row. A device with m_num 1 becomes SWITCH, and any other becomes
        		 // PowerStation with its six ports renamed PORT0 to PORT5.
        		 if(config.PROGRAM==1){
        			 if(config.curdev.m_num==1){
        				 config.sw.get(config.cur_sw).m_name="SWITCH";	
        				 config.sw_listItem.get(config.cur_sw).put("ItemTitle", "SWITCH");
        				 config.sw_listItemAdapter.notifyDataSetChanged();
        			 }
        			 else{
        				 config.sw.get(config.cur_sw).m_name="PowerStation";
        				 config.sw_listItem.get(config.cur_sw).put("ItemTitle", "PowerStation");
        				 config.sw_listItemAdapter.notifyDataSetChanged();
        				 for(int i=0;i<6;i++){
        					 config.sw.get(config.cur_sw).pname[i]="PORT"+Integer.toString(i);
        				 }
        			 }
        			 // curdev is reloaded from the list so the label shows the reset name.
        			 config.curdev=config.sw.get(config.cur_sw);	
    				 DevText.setText(config.curdev.m_name);
        		 }
			 }
			 else{
				 Toast toast = Toast.makeText(this, getString(R.string.restorefailed), Toast.LENGTH_LONG);
        		 toast.setGravity(Gravity.CENTER, 0, 0);
        		 toast.show();
			 }
		}
		 /**
		  * The list dialog shows the adapter for the current PROGRAM. Picking a row makes that
		  * entry curdev.
		  */
		 public void OnSelDev(View v)
		 {
			 AlertDialog.Builder listDlg=new AlertDialog.Builder(this);
			 View listview=this.getLayoutInflater().inflate(R.layout.devlist, null);
			 ListView myListView=(ListView) listview.findViewById(R.id.devlistview);
			 switch(config.PROGRAM)
			 {
			 case 1:
				 myListView.setAdapter(config.sw_listItemAdapter); 
				 break;
			 case 2:
				 myListView.setAdapter(config.sr_listItemAdapter); 
				 break;
			 case 3:
				 myListView.setAdapter(config.sp_listItemAdapter); 
				 break;
			 }
			 listDlg.setView(listview);
			 final AlertDialog dlg=listDlg.show();
			 
			myListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {			
					dlg.dismiss();
					switch(config.PROGRAM)
					 {
					 case 1:
						 config.cur_sw=position;
						 config.curdev=config.sw.get(config.cur_sw);
						 // Only PROGRAM 1 saves the chosen device's id through saveswid.
						 config.saveswid(config.sw.get(config.cur_sw).m_id);
						 break;
					 case 2:
						 config.cur_sr=position;
						 config.curdev=config.sr.get(config.cur_sr);
						 break;
					 case 3:
						 config.cur_sp=position;
						 config.curdev=config.sp.get(config.cur_sp);
						 // PROGRAM 3 also sends message 1012 to spHandler.
						 config.spHandler.obtainMessage(1012, 0, -1, 0).sendToTarget();
						 break;
					 }
					// onResume is called directly so the rows, texts, clock and icon are redrawn
					// for the newly chosen device.
					onResume();
				}
			});
		 }
	 @Override
		protected void onResume() {
		
		 	// The network row appears only for a local device whose id has W as its third
		 	// character (index 2). subSequence requires the id to have at least three characters.
		 	if(config.curdev.m_id.subSequence(2, 3).equals("W")&&config.curdev.isLocal)
		 	{
		 		netbtn.setVisibility(View.VISIBLE);
		 	}
		 	else
		 	{
		 		netbtn.setVisibility(View.GONE);
		 	}
		 	devName.setText(config.curdev.m_name);
		 	DevText.setText(config.curdev.m_name);
		 	// For a local device the button says setup and a time request goes out, while for a
		 	// remote device it says reset.
		 	if(config.curdev.isLocal) {
		 		setbtn.setText(R.string.setupdevice);
		 		GetTime();
		 	}
		 	else {
		 		setbtn.setText(R.string.resetdevice);
		 	}
		 	System.out.printf("ver=%s,nver=%s\n", config.curdev.m_ver,config.curdev.m_nver);
		 	// The alternate about icon marks a local device whose m_nver is numerically greater
		 	// than m_ver. A version that is no number (empty, say) gives the plain icon.
		 	try{
		 		if(config.curdev.isLocal&&Float.parseFloat(config.curdev.m_nver)>Float.parseFloat(config.curdev.m_ver))
		 		{
		 			imageabout.setImageResource(R.drawable.abouticon2);
		 		}
		 		else
		 			imageabout.setImageResource(R.drawable.abouticon);
		 	}catch(NumberFormatException e){
		 		imageabout.setImageResource(R.drawable.abouticon);
		 	}
		 	
		    // Any running clock is stopped here, and a time reply posts a fresh one later. Without
		    // this, each resume would add another chain and the clock would gain several seconds
		    // per second.
		    mHandler.removeCallbacks(addtime);
		 	super.onResume();
		}
	 @Override
		protected void onDestroy() {
		 	// The clock reposts itself, so it is stopped with the screen.
		 	mHandler.removeCallbacks(addtime);
		 	super.onDestroy();
		}
	 /**
	  * The edit box starts with the current name and the cursor at its end. OK passes the text to
	  * SetName.
	  */
	 public void OnName(View v) {
		 AlertDialog.Builder builder = new  AlertDialog.Builder(this).setTitle(
		                  getResources().getString(R.string.name)).setIcon( 
		                  android.R.drawable.ic_dialog_info);
		         final MyEditText nameEdit=new MyEditText(this);	        
		          builder.setView(nameEdit).setPositiveButton(getResources().getString(R.string.ok), 
		                  new DialogInterface.OnClickListener() {
		                         @Override 
		                      public void onClick(DialogInterface dialog,  int which) { 
		                         	SetName(nameEdit.getText().toString());
		                         } 
		                 }) .setNegativeButton(getString(R.string.cancel), null).show();
		         nameEdit.setText(config.curdev.m_name);
		         nameEdit.setSelection(nameEdit.getText().toString().length());
	}
	 /**
	  * An empty name is refused with a toast. Any other text, even just spaces, is sent.
	  */
	 public void SetName(String name)
	 {
		  if(name.length()==0){
			  Toast toast = Toast.makeText(this, getString(R.string.nameisempty), Toast.LENGTH_LONG);
		        toast.setGravity(Gravity.CENTER, 0, 0);
		        toast.show();
		  }
		  else{
			  SetCzName(name);
		  }
	 }
	 private void SetCzName(String name){
		 czname=name;//The name goes into the JSON body, so quotes and backslashes in it are escaped.
		 String json=String.format("{\"sn\":\"%s\",\"port\":0,\"name\":\"%s\"}",config.curdev.m_id,
				 name.replace("\\", "\\\\").replace("\"", "\\\""));
		 config.SendHttp(mHandler, config.cmd.CTRL_NAME, json, config.curdev.m_url, this); //HTTP_CZNAME
	 }
	 public void AnalyCzName(int code, String m_Array) {
     	// On failure nothing is changed, so the screen keeps the old name.
     	if(code!=config.RESULT_OK)
     	{
     		Toast toast = Toast.makeText(this, getString(R.string.failed), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
     	}
     	else{
     		// The confirmed name goes into the list of the device's own kind.
     		if(config.PROGRAM==1)
     			config.curdev.m_name=config.sw.get(config.cur_sw).m_name=czname;
     		else if(config.PROGRAM==2)
     			config.curdev.m_name=config.sr.get(config.cur_sr).m_name=czname;
     		else if(config.PROGRAM==3)   
     			config.curdev.m_name=config.sp.get(config.cur_sp).m_name=czname;
     		DevText.setText(czname);
     		devName.setText(czname);
     		// The adapter row of the same list is renamed and redrawn, so the device picker shows
     		// the new name.
     		if(config.PROGRAM==1){
     			config.sw_listItem.get(config.cur_sw).put("ItemTitle", czname);
     			config.sw_listItemAdapter.notifyDataSetChanged();
     		}
     		else if(config.PROGRAM==2){
     			config.sr_listItem.get(config.cur_sr).put("ItemTitle", czname);
     			config.sr_listItemAdapter.notifyDataSetChanged();
     		}
     		else if(config.PROGRAM==3){
     			config.sp_listItem.get(config.cur_sp).put("ItemTitle", czname);
     			config.sp_listItemAdapter.notifyDataSetChanged();
     		}
     	}
     }
	public void OnNet(View v){
		Intent intent=new Intent();
		intent.setClass(this, netActivity.class);
		startActivity(intent);
	}
	/**
	 * Returns true only when Google Play services reports SUCCESS, and otherwise prints a line and
	 * returns false.
	 */
	private boolean servicesConnected() {
		// Check that Google Play services is available
		int resultCode =
		GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// If Google Play services is available
		if (ConnectionResult.SUCCESS == resultCode) {
			return true;
		} else {
			// Google Play services was not available for some reason
			 System.out.println("servicesConnected failed");
			 return false;
		}
	}
	/**
	 * This Handler is built with the activity, so it is tied to the main thread's looper. It
	 * routes each reply by msg.what, which is the command id given to SendHttp, and reads code and
	 * response from the message data. Ids not listed are ignored.
	 */
	private Handler mHandler=new Handler()
	 {
		 @Override
		 public void handleMessage(Message mesg) 
		 {
			 switch(mesg.what)
			 { 
			    case config.cmd.GET_REPEATER://HTTP_GETREPEATER
			    	AnalyRepeater(mesg.getData().getInt("code"),mesg.getData().getString("response"));
			    	break;
			    case config.cmd.CTRL_REPEATER://HTTP_SET_REPEATER
			    	AnalySetRepeater(mesg.getData().getInt("code"));
			    	break;
			    case config.cmd.CTRL_NAME://HTTP_CZNAME
			    	AnalyCzName(mesg.getData().getInt("code"),mesg.getData().getString("response"));
			    	break;
			    case config.cmd.REG_DEV://HTTP_REGDEV
			    	AnalyRegDev(mesg.getData().getInt("code"),mesg.getData().getString("response"));
			    	break;
			    case config.cmd.DEL_DEV://HTTP_DELDEV
			    	AnalyDelDev(mesg.getData().getInt("code"),mesg.getData().getString("response"));
			    	break;
			    case config.cmd.CTRL_RESET://HTTP_RESETDEV
			    	AnalyReset(mesg.getData().getInt("code"),mesg.getData().getString("response"));
			    	break;
			    case config.cmd.GET_DEV_TIME://HTTP_GET_TIME
			    	AnalyTime(mesg.getData().getInt("code"),mesg.getData().getString("response"));
			    	break;
			 }	 
		 }
	 };
}
