/*
 * Shows the device held in config.curdev, whether it has one port or several: its name and
 * picture, a master on/off toggle, and a port list drawn by MySocketView. While the activity is
 * resumed, a runnable asks the device for its state every 5 seconds. Request results and CONFIG_*
 * messages both arrive on mHandler, which updates config.port_switch, names and icons. Shared
 * state lives in fields of config (cur_sw, cur_port, port_switch, SocketPic), so cur_port must
 * hold the intended port before a rename, switch or picture action runs. Port pictures come from
 * the gallery or the camera, are cropped to a square, and are copied into app storage.
 */
package com.mh.remo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.File;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class sw_socketActivity extends Activity {
	
	private RelativeLayout layout;
	private TextView socketname;
	private ListView socket_view;
	private ToggleButton swbtn;
	private TextView devtext;
	private ImageView posicon;
	private ImageView devicon;
	private ProgressBar poswait;
	
	/**
	 * Static, so it outlives any one activity instance; OnMaster opens a dialog only while this is
	 * null.
	 */
	public static  sw_masterDlg masterdlg= null;
	
	private BaseAdapter adapter= null;
	
	/**
	 * Name sent by the last rename request. It is applied locally only when the device answers
	 * RESULT_OK.
	 */
	private String czname= null;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sw_socketmain);
		
		layout = (RelativeLayout)findViewById(R.id.socket0);
		socketname= (TextView)findViewById(R.id.socketname0);
		swbtn = (ToggleButton)findViewById(R.id.switchbtn0);
		
		poswait= (ProgressBar)findViewById(R.id.poswait);
		
		socket_view= (ListView)findViewById(R.id.socketlist);
		// The adapter is given mHandler, whose CONFIG_* cases act on the port held in
		// config.cur_port.
		adapter= new MySocketView(this,mHandler);
		socket_view.setAdapter(adapter);
		
		devtext= (TextView)findViewById(R.id.devtext);
		posicon= (ImageView)findViewById(R.id.posicon); 
		devicon= (ImageView)findViewById(R.id.devpic); 
		posicon.setImageResource(R.drawable.localicon);
		
	}

	protected void onResume() {
		
		// Port pictures are stored per device id as a JSON array of paths, with the text "null"
		// meaning no picture. A device with no stored entry defaults to six such entries. A parse
		// failure is only logged.
		String Temp = config.sharedPreferences.getString(config.curdev.m_id, "[\"null\",\"null\",\"null\",\"null\",\"null\",\"null\"]");
		
		try {
			
			JSONArray jsonDay = new JSONArray(Temp);
			
			for(int i = 0; i < jsonDay.length(); i++) {
				config.SocketPic[i] = jsonDay.getString(i);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
System.out.printf("mode = %d\n", config.curdev.m_mode);
		
		if(config.sw.size() > 0 )
		{
			// A single-port device hides the master row (layout) and uses the one-port artwork.
			// m_mode values 0 to 3 select the icon set, and any other value falls back to set 0.
			if(config.curdev.m_num == 1)
			{
				layout.setVisibility(View.GONE);
				if(config.curdev.m_mode == 0) devicon.setImageResource(R.drawable.oneporteu);
				else if(config.curdev.m_mode == 1) devicon.setImageResource(R.drawable.oneportam);
				else if(config.curdev.m_mode == 2) devicon.setImageResource(R.drawable.oneportch);
				else if(config.curdev.m_mode == 3) devicon.setImageResource(R.drawable.oneportsw);
				else devicon.setImageResource(R.drawable.oneporteu);
			}
			else
			{
				layout.setVisibility(View.VISIBLE);
				socketname.setText(config.curdev.m_name);
				if(config.curdev.m_mode == 0) devicon.setImageResource(R.drawable.stripiconeu);
				else if(config.curdev.m_mode == 1) devicon.setImageResource(R.drawable.stripiconam);
				else if(config.curdev.m_mode == 2) devicon.setImageResource(R.drawable.stripiconch);
				else if(config.curdev.m_mode == 3) devicon.setImageResource(R.drawable.stripiconsw);
				else devicon.setImageResource(R.drawable.stripiconeu);	
			}
			devtext.setText(config.curdev.m_name);
			
			// Icon variant 0 is shown until the first poll reply arrives.
			DisplayIcon(0);
			
			// The first poll runs after 200 ms; the runnable then reposts itself every 5 s until
			// it is removed.
			mHandler.postDelayed(runnable,200);
		}
		else
		{
			devtext.setText(getString(R.string.nodevice));
		}
		adapter.notifyDataSetChanged();
		super.onResume();
	}
	
	private void DisplayIcon(int type)
	{
		// Variant 0 is neutral. Every variant has a local and a remote image, chosen by
		// curdev.isLocal.
		switch(type)
		{
		case 0:
			if(config.curdev.isLocal) posicon.setImageResource(R.drawable.localicon);
			else posicon.setImageResource(R.drawable.remoteicon);
			break;
		case 1:
			if(config.curdev.isLocal) posicon.setImageResource(R.drawable.localicon1);
			else posicon.setImageResource(R.drawable.remoteicon1);
			break;
		case 2:
			if(config.curdev.isLocal) posicon.setImageResource(R.drawable.localicon2);
			else posicon.setImageResource(R.drawable.remoteicon2);
			break;
		}
	}

	/**
	 * Self-rescheduling poll. onPause, SetSwitch and OnSelectDev remove it, and SetSwitch and
	 * OnSelectDev remove it before posting it again.
	 */
	Runnable runnable = new Runnable() {
		   @Override
		   public void run() {		  
			   GetSwitch();    
		       mHandler.postDelayed(this, 5000);
		   }
		};
		
	private void GetSwitch()
	{
		// The status request body holds only the device serial, as {"sn":"<m_id>"}.
		String str= String.format("{\"sn\":\"%s\"}",config.curdev.m_id);
		config.SendHttp(mHandler, config.cmd.GET_CUR_WAT, str, config.curdev.m_url,this);
	}
	
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
			// code is the request result (RESULT_OK, RESULT_UNLINE, RESULT_TIMEOUT and so on), and
			// response is the reply body; both are read from the message's Bundle.
			switch(msg.what)
			{
			case config.cmd.CTRL_SWITCH:
				AnalyCtrlSwitch(msg.getData().getInt("code"));
				break;
			case config.cmd.CTRL_NAME:
				AnalyCzName(msg.getData().getInt("code"));
				break;
			case config.cmd.GET_CUR_WAT:
				AnalySwitchData(msg.getData().getInt("code"),msg.getData().getString("response"));
				break;
			case config.CONFIG_SWITCH:
				// Flips the selected port in place: 1 becomes 0, 0 becomes 1, and a protected 2
				// becomes |2-1| = 1. The master toggle is then recomputed and the new state is
				// sent for that port.
				config.port_switch[config.cur_port -1] = Math.abs(config.port_switch[config.cur_port -1] - 1);
				OnAnalySwitch();
				SetSwitch(config.cur_port, config.port_switch[config.cur_port -1 ] == 1 ? true : false);
				adapter.notifyDataSetChanged();
				break;
			case config.CONFIG_TIMER:
				OnTimer();
				break;
			case config.CONFIG_LIST:
				// Passing null keeps the cur_port set before this message, whereas a tap on a view
				// resets it to 0.
				OnClickList(null);
				break;
			case config.CONFIG_PIC:
				OnPic();
				break;
			}
        }
    };
	
	private void AnalySwitchData(int code , String m_Array)
	{

		// A timeout swaps the status icon for a spinner, and any other code restores the icon.
		if(code == config.RESULT_TIMEOUT)
		{
			posicon.setVisibility(View.GONE);
			poswait.setVisibility(View.VISIBLE);
		}
		else
		{
			posicon.setVisibility(View.VISIBLE);
			poswait.setVisibility(View.GONE);
		}
		
		// Icon variant 2 marks the device offline, variant 1 a reply received. A timeout or any
		// other failure leaves the states shown as they were.
		if(code  == config.RESULT_UNLINE)
		{
			DisplayIcon(2);
		}
		else if(code == config.RESULT_OK)
		{
			DisplayIcon(1);
			
			try {
				// Protection is cleared on both curdev and its entry in config.sw, then set again
				// if any port reports 2.
				config.curdev.isProtect = config.sw.get(config.cur_sw).isProtect = false;
				JSONObject json = new JSONObject(m_Array);
				JSONArray jsonDay = json.getJSONArray("switch");
				for(int i = 0; i < jsonDay.length(); i++) {
					// Ports are read in array order; each value is 1 for on, 0 for off or 2 for
					// protected.
					config.port_switch[i] = jsonDay.getInt(i);
					if(config.port_switch[i] == 2) config.curdev.isProtect = config.sw.get(config.cur_sw).isProtect = true;
				}
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}	
			// Runs even when parsing failed, so the toggle reflects whatever port states are
			// already stored.
			OnAnalySwitch();
		}
	}
	
	public void OnSwitchBtn(View v)
	{
		// Port 0 addresses the whole device. The local port states are set to match without
		// waiting for a reply.
		int devSwitch = swbtn.isChecked() ? 1 : 0;
		
		SetSwitch(0 , swbtn.isChecked()  );
			
		for(int i = 0 ;i < config.curdev.m_num; i++)
		{
			config.port_switch[i] = devSwitch;
		}
		adapter.notifyDataSetChanged();
	}

	
	public void OnAnalySwitch()
	{
		// The master toggle is on when at least one port is 1; ports at 0 or 2 do not count. For
		// example, [0,2,1] is checked and [0,2,0] is unchecked.
		int truenum= 0;
		
		for(int i= 0;i < config.curdev.m_num ;i++)
		{
			if(config.port_switch[i] == 1) truenum ++;
		}
		
		if(truenum == 0) swbtn.setChecked(false);
		else swbtn.setChecked(true);
	}

	
	public void OnClickList(View v)
	{
		if(v != null) config.cur_port= 0;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(getString(R.string.name) ).setIcon(android.R.drawable.ic_dialog_info); 
	
		final MyEditText lv = new MyEditText(this);
		
		builder.setView(lv) 
		.setPositiveButton(getString(R.string.ok),   
		       new DialogInterface.OnClickListener() {   
		           @Override
				public void onClick(DialogInterface dialog, int which) { 
		        	   SetName(lv.getText().toString());
		        }})
		.setNegativeButton(getString(R.string.cancel),null) 
		.show();
		
		System.out.printf("num=%d curport=%d\n",config.curdev.m_num,config.cur_port );
		// The device name is prefilled for a single-port device or for port 0; any other port
		// shows its own name from pname (ports are 1-based, the array 0-based). The text is set
		// after show(), and the cursor is then moved to the end.
		if(config.curdev.m_num == 1) lv.setText(config.curdev.m_name);
		else if(config.cur_port != 0) lv.setText(config.curdev.pname[config.cur_port - 1]);
		else lv.setText(config.curdev.m_name);
		
		lv.setSelection(lv.getText().toString().length());
	}
	

	public void SetName(String name)
	{
		// Empty names and names with a double quote are refused; the name is put into the JSON
		// request as a quoted JSON string.
		if(name.length() == 0)
		{
			Toast toast = Toast.makeText(this, getString(R.string.nameisempty), Toast.LENGTH_LONG);
		      toast.setGravity(Gravity.CENTER, 0, 0); 
		      toast.show();
		}
		else if(name.contains("\""))
		{
			Toast toast = Toast.makeText(this, getString(R.string.nameisfailed), Toast.LENGTH_LONG);
		      toast.setGravity(Gravity.CENTER, 0, 0); 
		      toast.show();
		}
		else
		{
			SetCzName(name);
		}
	}
	private void SetCzName(String name)
	{
		czname = name;
		
		// Locale.US keeps %d in ASCII digits.
		String str = String.format(Locale.US, "{\"sn\":\"%s\",\"port\":%d,\"name\":%s}",
				config.curdev.m_id,config.cur_port,JSONObject.quote(name));
		
		config.SendHttp(mHandler,config.cmd.CTRL_NAME,str, config.curdev.m_url,this);
	}
	public void AnalyCzName(int code)
	{
		if(code == config.RESULT_OK)
		{
			if(config.cur_port == 0) 
			{
				// Port 0 renames the device, and port n renames pname[n-1]. curdev and its
				// config.sw entry are always updated together.
				config.curdev.m_name= config.sw.get(config.cur_sw).m_name= czname;
			}
			else 
			{
				config.curdev.pname[config.cur_port-1]= config.sw.get(config.cur_sw).pname[config.cur_port-1]= czname;
			}
			
			// On a single-port device, renaming port 1 also renames the device: pname[0] and
			// m_name both become czname, and the device text, header and device-list title change
			// to match.
			if(config.cur_port == 0 || (config.curdev.m_num == 1 && config.cur_port ==1) )
			{
				config.curdev.m_name = config.sw.get(config.cur_sw).m_name = czname;
				devtext.setText(czname);
				socketname.setText(czname);
				
				config.sw_listItem.get(config.cur_sw).put("ItemTitle", czname);
				config.sw_listItemAdapter.notifyDataSetChanged();
				adapter.notifyDataSetChanged();
			}
		}
		else if(code == config.RESULT_UNLINE)
		{
			Toast toast = Toast.makeText(this, getResources().getString(R.string.unline), Toast.LENGTH_LONG);
		    toast.setGravity(Gravity.CENTER, 0, 0); 
		    toast.show();
		}
		else
		{
			Toast toast = Toast.makeText(this, getResources().getString(R.string.failed), Toast.LENGTH_LONG);
		    toast.setGravity(Gravity.CENTER, 0, 0); 
		    toast.show();
		}
	}
	
	private void OnPic()
	{
		new AlertDialog.Builder(this)
		    .setTitle(getString(R.string.selectpic))
		    .setNegativeButton(getString(R.string.local), new DialogInterface.OnClickListener() { 
		       @Override
			public void onClick(DialogInterface dialog, int which) { 
		          dialog.dismiss();
		           
		           // Request 1 picks an image from the gallery; the chosen image URI comes back in
		           // the result data.
		           Intent intent = new Intent(Intent.ACTION_PICK, null); 
		           intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"); 
		           startActivityForResult(intent, 1); 
		      } 
		    })
		   .setPositiveButton(getString(R.string.camera), new DialogInterface.OnClickListener() { 
		        @Override
				public void onClick(DialogInterface dialog, int whichButton) {
		        	dialog.dismiss();
		        	
		            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE"); 
		            // Request 2 has the camera write a.jpg to external storage. onActivityResult
		            // reads that file rather than the result data.
		            intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(),"a.jpg"))); 
		            startActivityForResult(intent, 2); 
		      } 
		  	})
		  	.setNeutralButton(getString(R.string.def), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
					// Restores the "null" marker, which onResume also treats as no picture, for
					// this port and saves the list.
					config.SocketPic[config.cur_port - 1] = "null";
					config.SaveSocketPic();
					adapter.notifyDataSetChanged();
				} 
		     }).show();
	}
	
	protected  void onActivityResult(final int requestCode, final int resultCode, final Intent data) 
	{ 
		// resultCode 0 is Activity.RESULT_CANCELED, so cancelled picks, shots and crops do
		// nothing.
		if (resultCode != 0)
		{
 			switch(requestCode) 
			{ 
				case 1://相册数据 
					if(data != null) startPhotoZoom(data.getData());
					break; 
				case 2://拍照数据 
					File temp = new File(Environment.getExternalStorageDirectory() + "/a.jpg"); 
					startPhotoZoom(Uri.fromFile(temp)); 
					break; 
				case 3://剪裁后图片 
					if(data != null)
					{
						// The cropped b.jpg is copied into app storage under a random number below
						// 1,000,000 (for example 482913.jpg), and that path becomes the port's
						// picture.
						String newPath = String.format("%s/%d.jpg", getApplicationContext().getFilesDir().getAbsolutePath(),(int)(Math.random()*1000000));
						config.copyFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/b.jpg", newPath);
						config.SocketPic[ config.cur_port - 1 ] = newPath;
						config.SaveSocketPic();
						adapter.notifyDataSetChanged();
				    }
					break; 
 			} 
		}
		super.onActivityResult(requestCode, resultCode, data); 
	}
		 	 	 
	public void startPhotoZoom(Uri uri) 
	{
		// Requests a square crop (aspect 1:1) scaled to config.PicFix pixels per side. With
		// return-data false, the result is written to b.jpg, which request 3 then reads.
		Intent intent = new Intent("com.android.camera.action.CROP"); 
		intent.setDataAndType(uri, "image/*"); 
		intent.putExtra("crop", "true"); 
		intent.putExtra("aspectX", 1); 
		intent.putExtra("aspectY", 1); 
		intent.putExtra("scale", true);
		intent.putExtra("outputX", config.PicFix);  
		intent.putExtra("outputY", config.PicFix);  
		intent.putExtra("return-data", false); 
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/b.jpg"))); 
		startActivityForResult(intent, 3); 
	} 
	
	private void OnTimer()
	{
		Intent intent = new Intent();  
        intent.setClass(this, sw_timerActivity.class);
        startActivity(intent);  
	}	
	
	public void OnHome(View v)
	{
		finish();
	}
	public void OnMaster(View v)
	{
		// cur_port 0 selects the whole device for the dialog.
		if(masterdlg== null)
		{
			config.cur_port = 0;
			masterdlg= new sw_masterDlg(this);
			masterdlg.setTitle(getString(R.string.Master_slave_setting));
			masterdlg.show();
		}
	}
	
	private void SetSwitch(int id,boolean status)
	{
		// The pending poll is dropped and rescheduled for 5 s after the command, so the next
		// status read comes a full interval later.
		mHandler.removeCallbacks(runnable);
		String str = String.format(Locale.US, "{\"sn\":\"%s\",\"port\":%d,\"state\":%d}",
				config.curdev.m_id,id,(!status ? 0 : 1));
		
		config.SendHttp(mHandler, config.cmd.CTRL_SWITCH, str, config.curdev.m_url,this);	
		
		mHandler.postDelayed(runnable,5000);
	}
	
	private void AnalyCtrlSwitch(int code)
	{
		// Only an offline reply is reported. Other results are silent, and the next poll refreshes
		// the port states.
		if(config.RESULT_UNLINE == code)
		{
			Toast toast = Toast.makeText(this, getString(R.string.unline), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0); 
	        toast.show();
		}	
	}

	public void OnSelectDev(View v)
	{
		AlertDialog.Builder listDlg = new AlertDialog.Builder(this);  
		View listview= getLayoutInflater().inflate(R.layout.devlist, null); 

		ListView myListView= (ListView)listview.findViewById(R.id.devlistview);  
		myListView.setAdapter(config.sw_listItemAdapter);
		
		listDlg.setView(listview);
		
		final AlertDialog dlg= listDlg.show();
		
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){  
	        @Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
	        	
	        	// The clicked row position is used directly as the index into config.sw.
	        	config.cur_sw = arg2;
				config.curdev = config.sw.get(config.cur_sw);
	        	
				dlg.dismiss();
				
				config.saveswid(config.sw.get(config.cur_sw).m_id);
				
				mHandler.removeCallbacks(runnable);
				
				// Calling onResume again reloads pictures, icons and names for the new device and
				// restarts polling, since the pending poll was removed above.
				onResume();
	        } 
	    });  
	}
	
	protected void onPause() {
		// Stops polling while the activity is not in the foreground.
		mHandler.removeCallbacks(runnable);
		super.onPause();
	}
	

}
