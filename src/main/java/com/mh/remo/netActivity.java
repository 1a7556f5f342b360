/*
 * Lists the wifi networks that the current device reports and sends the chosen network and
 * password back to it. onCreate asks for the list while a progress dialog shows. The reply arrives
 * on mHandler, and AnalySignal fills listItem, which the SimpleAdapter displays. Tapping a row
 * asks for a password, and SetWiFi sends the ssid, password and security code. A RESULT_OK reply
 * shows a confirmation whose OK button removes a device from config's lists and closes the screen.
 */
package com.mh.remo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class netActivity extends Activity {


    private ListView netlist;
	private WifiManager mWifi;
	private SimpleAdapter listItemAdapter;
	private ArrayList<HashMap<String, Object>> listItem;
	private Dialog showdialog;	
	/**
	 * Display names indexed by the numeric security value of each signal entry; AnalySignal takes
	 * each row's secmode text from here, covering values 0 to 10.
	 */
	private String[] txtsecurity = {
			"Free","WEP","WPA-TKIP","WPA2-TKIP","WPA-AES","WPA2-AES","WPA-TKIP-AES","WPA2-TKIP-AES","WPA/WPA2-TKIP","WPA/WPA2-AES","WPA/WPA2-TKIP/AES"
	};
	/**
	 * Row index of the last tapped network, and the password typed for it; SetWiFi reads both.
	 */
	private int curSignal = 0;
	private String curPassword="";
	
	@Override
	protected void onResume() {
		super.onResume();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netconfig);
        netlist = (ListView)findViewById(R.id.netlist);    
        // showdialog has to exist before GetSignal calls show on it.
        showdialog = new Dialog(this, R.style.NoBorderDialog);
		showdialog.setContentView(R.layout.dialog_progress);
        
        GetSignal();
        //生成功能调试动态数组
        listItem = new ArrayList<HashMap<String, Object>>();      
        //生成适配器，数组===》ListItem
        listItemAdapter = new SimpleAdapter(this,listItem,
        			R.layout.net_item,
        			new String[] {"netimg", "netname","secmode"},
        			new int[] {R.id.netimg,R.id.netname,R.id.secmode}
        		);
        //添加并且显示
        netlist.setAdapter(listItemAdapter);
        //添加点击listview响应事件
        netlist.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		// position indexes listItem directly, because the adapter is built on that same
        		// list.
        		curSignal = position; 
      			final AlertDialog.Builder builder = new AlertDialog.Builder(netActivity.this).setTitle(getString(R.string.enterpassword)).setIcon(android.R.drawable.ic_dialog_info);
      			final EditText passwordEdit = new EditText(netActivity.this);
    			builder.setView(passwordEdit).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    					curPassword = passwordEdit.getText().toString();
    					SetWiFi();							
    				}
    			})
    				.setNegativeButton(getString(R.string.cancel), null)
    				.show();		   			
    			passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);        			
      		}
        });       
    }

	/**
	 * Sends the selected ssid, the entered password and the security mode to the device.
	 * {"mode":1,"ssid":"xxxxx","password":"xxxxx","security":n}
	 */	
	private void SetWiFi(){
		// security comes from the numeric "security" value stored for the row, not from the
		// secmode text. Example: row ssid home with security 5 and password pw gives
		// {"mode":1,"ssid":"home","password":"pw","security":5}.
		String str=String.format(Locale.US, "{\"mode\":1,\"ssid\":\"%s\",\"password\":\"%s\",\"security\":%d}",
				listItem.get(curSignal).get("netname").toString(),
				curPassword,
				listItem.get(curSignal).get("security"));
		
		config.SendHttp(mHandler, config.cmd.SET_WIFI, str,config.curdev.m_url, this);
	}

	/**
	 * msg.what is the command that was sent. The result code is read from the message data under
	 * "code", and the signal reply's body under "response".
	 */
	private Handler mHandler=new Handler(){	
		@Override
		public void handleMessage(Message msg) {
			Bundle b=msg.getData();
			switch(msg.what){
			case config.cmd.SET_WIFI:
				AnalyMode(b.getInt("code"));
				break;
			case config.cmd.GET_SIGNAL:
				AnalySignal(b.getInt("code"), b.getString("response"));
				break;
			}		
		};
	};

	/**
	 * Any code other than RESULT_OK is ignored and no message is shown.
	 */
	private void AnalyMode(int code) {
		if (code == config.RESULT_OK) {
			new AlertDialog.Builder(this).setTitle(getString(R.string.netchanged))
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Removes one device: the switch at cur_sw if any switches exist,
						// otherwise the first entry of sr, otherwise the first entry of sp. The
						// screen closes in every case.
						if (config.sw.size() > 0) {
							config.sw.remove(config.cur_sw);
						}
						else		
						{
							if (config.sr.size() > 0) {
								config.sr.remove(0);								
							}
							else {
								if (config.sp.size() > 0) {
									config.sp.remove(0);										
								}
							}
						}
						netActivity.this.finish();
					}
				}).show();
		}
	}
	
	public void GetSignal() {
		showdialog.show();
		config.SendHttp(mHandler, config.cmd.GET_SIGNAL, "{}",config.curdev.m_url, this);
	}	
	
	public void AnalySignal(int code,String m_Array) {
		// The progress dialog is dismissed whatever the code. On RESULT_OK the list is cleared and
		// rebuilt from the "signal" array. If parsing fails part-way, the rows already added stay,
		// and the adapter is refreshed either way.
		showdialog.dismiss();
		if (code == config.RESULT_OK) {
			JSONObject m_obj;
			JSONArray m_signal = null;
			try {
				m_obj = new JSONObject(m_Array);
				m_signal = m_obj.getJSONArray("signal");				
				listItem.clear();
				
				for (int i = 0; i < m_signal.length(); i++) 
				{
					@SuppressWarnings("rawtypes")
					HashMap<String, Object> map = new HashMap();      
					m_obj = m_signal.getJSONObject(i);
		            map.put("netname", m_obj.getString("ssid"));   
		            map.put("security", m_obj.getInt("security"));
		            map.put("secmode",txtsecurity[m_obj.getInt("security")]);
		            //添加一项
		            listItem.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			
			//实时更新listview   
			listItemAdapter.notifyDataSetChanged();
		}
	}


	public void OnBack(View v) {
		finish();		
	}


}
