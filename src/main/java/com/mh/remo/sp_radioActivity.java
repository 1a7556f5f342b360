/*
 * Lists the radio stations from config.radiolist with each name above its url, and rebuilds the
 * list on each resume or on message 100. Tapping a station while the current entry is local sets
 * radio mode and the chosen index, then asks the current device over HTTP whether it is playing.
 * The reply arrives on mHandler as GET_ISPLAY, and AnalyIsPlay then either shows a busy toast or
 * opens sp_musicplayer.
 */
package com.mh.remo;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class sp_radioActivity extends Activity {
    private ListView	  myList;
    private SQLiteDatabase database;
	/**
	 * Backing list of the adapter. UpdateList refills it in place, so the same adapter only needs
	 * to be notified.
	 */
	ArrayList<HashMap<String, Object>> listItem;
	private SimpleAdapter listItemAdapter;

    private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) 
			{
			case 100:
				UpdateList();
				break;
			case config.lightcmd.GET_ISPLAY:
				AnalyIsPlay(msg.getData().getInt("code"),msg.getData().getString("response"));
				break;
			}
		}
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_radio);
		myList=(ListView)findViewById(R.id.listradio);
		
		listItem = new ArrayList<HashMap<String, Object>>();
		for(int i=0;i<config.radiolist.size();i++)
		{
			HashMap<String,Object> map = new HashMap<String,Object>();
			map.put("ItemTitle",config.radiolist.get(i).name);
			map.put("ItemText", config.radiolist.get(i).url);
			listItem.add(map);
		}
		
		listItemAdapter=new SimpleAdapter(this,	listItem,
				R.layout.rule_item,new String[]{"ItemTitle","ItemText"},
				new int[]{R.id.ruletitle,R.id.ruletext});
		myList.setAdapter(listItemAdapter);
		myList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) 
			
			{
				// Remote entries are refused with a toast, and config.music is left unchanged.
				if(!config.sp.get(config.cur_sp).isLocal)
				{
					Toast toast=Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosupportremote),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				else
				{
					// The mode and index are set before the request, so the player opened later
					// reads this station. They stay set even when the reply reports busy.
					config.music.musicmode =2;
					config.music.musicitem =position;
					String param=String.format("{\"sn\":\"%s\"}",config.curdev.m_id);
					config.SendHttp(mHandler, config.lightcmd.GET_ISPLAY, param, config.curdev.m_url, sp_radioActivity.this);
				}

			}
		});
		
	}
	/**
	 * Only HTTP code 200 is acted on, and other codes are dropped without notice. A body of "400"
	 * shows the busy toast; any other body marks playback as on and opens the player, whose
	 * onCreate in radio mode calls muPlayerRadio.
	 */
	public void AnalyIsPlay(int code,String result)
	{
		if(code==200)
		{
			if(result.equals("400"))
			{
				Toast toast=Toast.makeText(getApplicationContext(), getResources().getString(R.string.isplay),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
		         	
			}
			else
			{
				config.isPlaying=true;	
				Intent intent=new Intent();
				intent.setClass(sp_radioActivity.this, sp_musicplayer.class);		
				startActivity(intent);
			}
		}
	}
	private void UpdateList()
	{
		listItem.clear();
		for(int i=0;i<config.radiolist.size();i++)
		{
			HashMap<String,Object> map = new HashMap<String,Object>();
			map.put("ItemTitle",config.radiolist.get(i).name);
			map.put("ItemText", config.radiolist.get(i).url);
			listItem.add(map);
		}
		listItemAdapter.notifyDataSetChanged();
		

	}
	public void OnHomeBtn(View v)
	{
		this.finish();
	}
	@Override
	protected void onResume() {
		UpdateList();
		super.onResume();
	}
}
