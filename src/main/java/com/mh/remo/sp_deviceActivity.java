/*
 * Shows the controls for the selected device: a paged grid of scene buttons, brightness and volume
 * sliders, music buttons and a dance toggle. Most state lives in static fields of config, which
 * this screen reads and writes and which other screens share. While resumed, it asks the device
 * for its state every 10 seconds over HTTP and moves the sliders to the reply. Scene picks and
 * single lights go out as HTTP requests, while slider, volume, music and dance changes are passed
 * as messages to the config control and dance threads. Other code reaches this screen by posting
 * to mHandler, which onCreate publishes as config.device_handler.
 */
package com.mh.remo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class sp_deviceActivity extends Activity implements GestureDetector.OnGestureListener {

	private TextView musicname, devname;
	private ViewFlipper flipper;
	/**
	 * It is built in onCreate with this activity as its listener; of the listener callbacks only
	 * onFling acts, and the others decline.
	 */
	public static GestureDetector detector; // 定义手势监测对象
	private Button imgplay, nextbtn;
	private SeekBar seekbr, seekvolume;
	private CheckBox danceBox;
	private boolean isDragging = false;
	// A poll that answers while another screen is in front leaves config.light to that screen.
	private boolean isFront = false;
	// Polls the device state every 10 seconds while the activity is resumed
	Runnable UpdateLight = new Runnable() {
		public void run() {
			GetState();
			mHandler.postDelayed(this, 10000);
		}
	};
	/**
	 * Runs on the main thread. It takes tags and values from the bundle keys "id" and "val", the
	 * poll reply from "code" and "response", and plain play or next triggers with no data.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				OnHomeNext(null);
				break;
			case config.lightcmd.CMD_EDIT:
				ShowEdit(msg.getData().getByte("id"));
				break;
			case config.lightcmd.CMD_FLING:
				fling(msg.getData().getByte("val"));
				break;
			case config.lightcmd.CMD_SCENE:
				OnClick(msg.getData().getByte("val"));
				break;
			case config.lightcmd.CMD_LIGHT:
				SetUdpLight(config.light);
				break;
			case config.lightcmd.CMD_SCENE_BR:
				SetSceneBr();
				break;
			// A reply that arrives after onPause is dropped.
			case config.lightcmd.GET_LIGHTSTATE: {
				if (isFront)
					AnalyState(msg.getData().getInt("code"), msg.getData().getString(
						"response"));
				break;
			}

			case config.PLAY_SUCCESSFUL: {
				AnalyPlaySuccessful();
				break;
			}
			}
		}
	};

	@Override
	protected void onPause() {
		mHandler.removeCallbacks(UpdateLight);
		isFront = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (config.isdance) {
			config.isdance = false;
			// Message 2 stops the dance thread, matching OnDance; the flag is cleared first so a
			// new screen does not resume dancing.
			config.danceThread.getHandler().sendEmptyMessage(2);
		}
		// Clears the shared handler only if it is still this instance's, so it does not cut off a
		// newer screen that has already set its own.
		if (config.device_handler == mHandler)
			config.device_handler = null;
		super.onDestroy();
	}

	private void GetState() {

		String str = null;
		str = String.format("{\"sn\":\"%s\"}", config.curdev.m_id);
		// The reply comes back to mHandler as GET_LIGHTSTATE, carrying the result code and the
		// response text, and AnalyState reads it.
		config.SendHttp(mHandler, config.lightcmd.GET_LIGHTSTATE, str, config.curdev.m_url,this);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_device);

		nextbtn = (Button) this.findViewById(R.id.imageNext);
		danceBox = (CheckBox) this.findViewById(R.id.dance);
		imgplay = (Button) this.findViewById(R.id.imageplay);
		seekbr = (SeekBar) this.findViewById(R.id.seekbr);
		seekvolume = (SeekBar) this.findViewById(R.id.seekvolume);
		musicname = (TextView) this.findViewById(R.id.musicname);
		devname = (TextView) this.findViewById(R.id.devtext);
		detector = new GestureDetector(this);

		flipper = (ViewFlipper) this.findViewById(R.id.ViewFlipper01);
		// This must be set before the first poll or scene command, since replies and button events
		// are sent through config.device_handler.
		config.device_handler = mHandler;
		// Setting this makes the first onResume call of UpdateScene build the scene pages.
		config.isModify = true;

		// Dancing left on from an earlier visit is restarted with message 1, and the checkbox is
		// ticked to match.
		if (config.isdance) {
			config.danceThread.getHandler().sendEmptyMessage(1);
			danceBox.setChecked(true);
		}
		seekvolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// isDragging is shared by both seek bars. It is true only between a touch start and
				// its release.
				isDragging = false;
				SetVolume();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isDragging = true;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				config.light.curVolume = progress;
				// While dragging, volume is sent only on multiples of 5, and once more on release;
				// a drag from 12 to 23 sends 15, 20 and then 23.
				if (isDragging && config.light.curVolume % 5 == 0)
					SetVolume();
			}
		});

		seekbr.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				isDragging = false;
				SetUdpLight(config.light);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isDragging = true;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				config.light.br = progress;
				// Same throttle as volume: brightness is sent every fifth step while dragging and
				// at the release point.
				if (progress % 5 == 0 && isDragging)
					SetUdpLight(config.light);
			}
		});

	}

	public void SetVolume() {
		// The control thread sends config.light.curVolume as the volume datagram on 1220.
		config.ctrlThread.getHandler().sendEmptyMessage(config.UDP_SETVOLUME);
	}

	/**
	 * Rebuilds only when config.isModify is set. Each page holds six buttons. Tag 0 is all on, tag
	 * 1 is all off, tags 2 to n+1 are the saved scenes, and tag n+2 is add scene. The button for
	 * tag t sits on page t/6 in slot t%6.
	 */
	private void UpdateScene() {
		if (config.isModify) {
			config.isModify = false;
			int sce = 0;
			flipper.removeAllViews();
			LayoutInflater factory = getLayoutInflater();
			View sceneView = factory.inflate(R.layout.sp_scenelayout, null);
			flipper.addView(sceneView);
			sp_scenebtn im = (sp_scenebtn) sceneView
					.findViewById(R.id.spscenebtn1);
			im.setsrcid(R.drawable.sceneon, getResources().getString(R.string.allon));
			im.setTag(sce);
			im.setVisibility(View.VISIBLE);
			sce++;
			sp_scenebtn im1 = (sp_scenebtn) sceneView
					.findViewById(R.id.spscenebtn2);
			im1.setsrcid(R.drawable.sceneoff,getResources().getString(R.string.alloff));
			im1.setTag(sce);
			im1.setVisibility(View.VISIBLE);
			sce++;
			for (int scene_num = 0; scene_num < config.SceneList.size(); scene_num++) {
				if (sce % 6 == 0) {
					sceneView = factory.inflate(R.layout.sp_scenelayout, null);
					flipper.addView(sceneView);
				}
				sp_scenebtn im2 = (sp_scenebtn) sceneView
						.findViewById(R.id.spscenebtn1 + sce % 6);
				im2.setsrc(config.SceneList.get(scene_num).pic,
						config.SceneList.get(scene_num).name);
				im2.setTag(sce);
				im2.setVisibility(View.VISIBLE);
				sce++;
			}

			// A new page is opened for the add button when the scenes exactly fill the last one.
			if (sce % 6 == 0) {
				sceneView = factory.inflate(R.layout.sp_scenelayout, null);
				flipper.addView(sceneView);
			}
			sp_scenebtn im2 = (sp_scenebtn) sceneView
					.findViewById(R.id.spscenebtn1 + sce % 6);
			im2.setsrcid(R.drawable.sceneadd, getResources().getString(R.string.addscene));
			im2.setTag(sce);
			im2.setVisibility(View.VISIBLE);
			// The page count is the button total (n+3) divided by 6, rounded up; 4 scenes give 7
			// buttons and 2 pages, while 3 scenes give 6 buttons and 1 page.
			int p = config.SceneList.size() + 3;
			if (p % 6 == 0)
				config.pagesize = p / 6;
			else
				config.pagesize = p / 6 + 1;
			config.curpage = 0;
		}
	}

	private void ShowEdit(final byte tag) {
		// The all on, all off and add buttons have no edit menu; only scene tags 2 to n+1 reach
		// the dialog.
		if (tag == 0 || tag == 1 || tag == config.SceneList.size() + 2)
			return;
		// The button tag is turned into a SceneList index by subtracting the two fixed buttons;
		// sp_colorscene and the delete branch both read this index.
		config.curScene = tag - 2;
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.edit))
				.setIcon(android.R.drawable.ic_dialog_info)
				.setItems(
						new String[] {
								getResources().getString(R.string.edit_scene),
								getResources().getString(R.string.delete) },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								if (which == 0) {
									Intent intent = new Intent();
									intent.setClass(sp_deviceActivity.this,
											sp_colorscene.class);
									intent.putExtra("EDIT", true);
									startActivity(intent);
								} else {
									DBManager
											.DeleteSceneFromDB(config.curScene);
									// The scene is deleted from the database before it is removed
									// from the list, so both use the same index; the rebuild then
									// shifts later tags down by one.
									config.SceneList.remove(config.curScene);
									config.isModify = true;
									UpdateScene();
								}

							}
						}).show();
	}

	@SuppressWarnings("deprecation")
	private void OnClick(byte tag) {
		// The tag is compared in order: the add button opens the scene editor, the two fixed
		// buttons send one request, and any other tag plays SceneList[tag-2].
		if (tag == config.SceneList.size() + 2) {
			Intent intent = new Intent();
			intent.setClass(sp_deviceActivity.this, sp_colorscene.class);
			intent.putExtra("EDIT", false);
			startActivity(intent);
		} else if (tag == 0 || tag == 1) {
			String str = String
					.format(Locale.US, "{\"sn\":\"%s\",\"mode\":0,\"ledid\":\"%s\",\"r\":%d,\"g\":%d,\"b\":%d,\"br\":%d}",
							config.curdev.m_id, config.light.m_id,
							Color.red(config.light.color), Color.green(config.light.color),
							Color.blue(config.light.color), tag + 0xff-1);
			config.SendHttp(mHandler, config.lightcmd.SET_LIGHT, str,
					config.curdev.m_url,this);
		} else 
			SendSceneFromJson(config.SceneList.get(tag-2).rule);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Same paging as onFling, driven by a message value instead of a gesture: 2 moves forward and
	 * any other value moves back. Both stop at the first and last page.
	 */
	private void fling(int direct) {
		if (flipper.getChildCount() < 2)
			return;
		if (direct == 2) {
			if (config.curpage < config.pagesize - 1) {
				config.curpage++;
				flipper.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.left_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.left_out));
				flipper.showNext();
			}
		} else {
			if (config.curpage != 0) {
				config.curpage--;
				flipper.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.right_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.right_out));
				flipper.showPrevious();
			}
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (flipper.getChildCount() < 2)
			return false;
		// A swipe counts only if the horizontal movement is over 60 pixels. Right-to-left moves
		// forward and left-to-right moves back; either returns true even at the edge, so the
		// gesture is consumed.
		if (e1.getX() - e2.getX() > 60) {
			if (config.curpage < config.pagesize - 1) {
				config.curpage++;
				flipper.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.left_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.left_out));
				flipper.showNext();
			}
			return true;
		} else if (e2.getX() - e1.getX() > 60) {
			if (config.curpage != 0) {
				config.curpage--;
				flipper.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.right_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.right_out));
				flipper.showPrevious();
			}
			return true;
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public void OnDevList(View v) {

		AlertDialog.Builder listDlg = new AlertDialog.Builder(this);
		View listview = getLayoutInflater().inflate(R.layout.devlist,
				null);
		ListView myListView = (ListView) listview
				.findViewById(R.id.devlistview);

		myListView.setAdapter(config.sp_listItemAdapter);
		listDlg.setView(listview);
		final AlertDialog dlg = listDlg.show();
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dlg.dismiss();
				// Picking the device already shown does nothing. Otherwise, playback is paused
				// only in mode 1, since OnHomePlay pauses only then.
				if (config.cur_sp != position) {
					if (config.isPlaying) {
						OnHomePlay(null);
					}
					config.cur_sp = position;
					config.curdev = config.sp.get(config.cur_sp);
					// The pending poll is removed before onResume is called again, because
					// onResume posts a new one; without this, two polling chains would run.
					mHandler.removeCallbacks(UpdateLight);
					onResume();
					
					if (config.curdev.isLocal) {
						// Only local devices get a play URL built from their IP; the control
						// thread gets message 100 after 300 ms.
						config.play_url = String.format("http://%s",
								config.curdev.m_ip);
						config.ctrlThread.getHandler().sendEmptyMessageDelayed(
								100, 300);
					}
					
				}
			}
		});
	}

	public void OnColorDisc(View v) {
		Intent intent = new Intent();
		intent.setClass(this, sp_colordisc.class);
		intent.putExtra("EDIT", 0);
		startActivity(intent);
	}

	public void OnMusicTimer(View v) {
		Intent intent = new Intent();
		intent.setClass(this, sp_RuleList.class);
		startActivity(intent);
	}

	public void OnMusicList(View v) {
		// Opens the player only when there are tracks and the current device is local.
		if (config.musiclist.size() != 0 && config.sp.get(config.cur_sp) .isLocal){
			Intent intent = new Intent();
			intent.setClass(sp_deviceActivity.this, sp_musicplayer.class);
			intent.putExtra("SURFACE", true);
			startActivity(intent);
		}
	}

	public void OnHomePlay(View v) {
		if (config.musiclist.size() != 0) {
			if(!config.sp.get(config.cur_sp).isLocal){
				Toast toast=Toast.makeText(this, getString(R.string.nosupportremote), Toast.LENGTH_LONG);  
				toast.setGravity(Gravity.CENTER, 0, 0);  
				toast.show();
			}else{
				// When playing, only mode 1 sends a pause; when stopped, PLAY_MUSIC is sent in any
				// mode.
				if (config.isPlaying) {
					if (config.music.musicmode == 1) {
						config.ctrlThread.getHandler().sendEmptyMessage(
								config.PAUSE_MUSIC);
					}
				} else
						config.ctrlThread.getHandler().sendEmptyMessage(
							config.PLAY_MUSIC);
			}
		}
	}

	private void AnalyPlaySuccessful() {
			// In radio mode musicitem indexes config.radiolist, and the station's name stays.
			if (config.music.musicmode == 1)
				musicname
				.setText(config.musiclist.get(config.music.musicitem).name);
			// The play button icon follows config.isPlaying, which the control side updates before
			// posting PLAY_SUCCESSFUL.
			if (config.isPlaying) 
				imgplay.setBackgroundResource(R.drawable.homepause);
			else
				imgplay.setBackgroundResource(R.drawable.homeplay);
	}

	public void OnHomeNext(View v) {
		if (config.musiclist.size() != 0) {
			// The next button is disabled for 2 seconds to space out REPLAY_MUSIC requests.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					nextbtn.setEnabled(true);
				}
			}, 2000);
			nextbtn.setEnabled(false);
			if (config.music.musicmode == 1) {
				// In mode 1 the index wraps around: with 3 tracks, item 2 goes to 0. musiclen is
				// the duration divided by 1000, and the choice is saved before the replay is
				// requested.
				if (config.music.musicitem < config.musiclist.size() - 1)
					config.music.musicitem++;
				else
					config.music.musicitem = 0;
				config.music.musiclen = (config.musiclist
						.get(config.music.musicitem).duration) / 1000;
				sp_musicplayer.savemusictodb();
				musicname.setText(config.musiclist
						.get(config.music.musicitem).name);
			}
			// REPLAY_MUSIC is sent in every mode; the local index moves only in mode 1.
			config.ctrlThread.getHandler().sendEmptyMessage(
					config.REPLAY_MUSIC);
		}

	}

	@Override
	protected void onResume() {
		UpdateScene();
		devname.setText(config.sp.get(config.cur_sp).m_name);
		if (config.music.musicmode == 1){
			// An index past the end of the list shows an empty name instead of failing.
			if(config.music.musicitem < config.musiclist.size())
				musicname
				.setText(config.musiclist.get(config.music.musicitem).name);
			else 
				musicname.setText("");
		
		}
		else if (config.music.musicmode == 2)
			musicname
					.setText(config.radiolist.get(config.music.musicitem).name);
		if (config.isPlaying) {
			imgplay.setBackgroundResource(R.drawable.homepause);
		} else {
			imgplay.setBackgroundResource(R.drawable.homeplay);
		}
		// The first poll runs at once, and UpdateLight then reposts itself every 10 s until
		// onPause removes it.
		mHandler.post(UpdateLight);
		isFront = true;
		super.onResume();
	}

	public void OnHome(View v) {
		finish();
	}


	/** Parses a scene rule and sends each light in it to the device **/
	private void SendSceneFromJson(String jsondata) {
		int i;
		JSONArray sceneArray;
		try {
			sceneArray = new JSONArray(jsondata);

			for (i = 0; i < sceneArray.length(); i++) {

				config.light cLight = new config.light();
				JSONObject light1 = sceneArray.getJSONObject(i);
				// A missing key or a non-array input throws JSONException and stops the loop;
				// lights already sent in earlier passes stay sent.
				cLight.m_id = light1.getString("id");
				cLight.color = light1.getInt("color");
				cLight.br = light1.getInt("br");
				cLight.x = light1.getInt("x");
				cLight.y = light1.getInt("y");
				// Each light goes out as its own HTTP request.
				SendLight(cLight);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void AnalyState(int code, String m_Array) {
		if (code == config.RESULT_OK) {
			try {
				// Volume and speaker mode are stored before the color is parsed, so a reply
				// missing r, g or b still updates those two.
				JSONObject obj = new JSONObject(m_Array);
				config.light.curVolume = obj.getInt("volume");
				config.light.spkmode = obj.getInt("spkmode");

				config.light.color = Color.rgb(obj.getInt("r"),
						obj.getInt("g"), obj.getInt("b"));
				config.light.br = obj.getInt("br");
				// Setting progress runs the slider listeners, which write the same value back into
				// config.light; isDragging is false between touches, so nothing is sent.
				seekbr.setProgress(config.light.br);
				seekvolume.setProgress(config.light.curVolume);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void SendLight(config.light cLight) {
		String str = String.format(Locale.US,
				"{\"sn\":\"%s\",\"mode\":0,\"ledid\":\"%s\",\"r\":%d,\"g\":%d,\"b\":%d,\"br\":%d}",
				config.curdev.m_id, cLight.m_id, Color.red(cLight.color),
				Color.green(cLight.color), Color.blue(cLight.color),
				cLight.br);
		config.SendHttp(mHandler, config.lightcmd.SET_LIGHT, str,
				config.curdev.m_url,this);
	}

	/**
	 * Unlike SendLight, this includes x and y, uses the key bleid, and hands the JSON string under
	 * "context" to the control thread instead of sending HTTP.
	 */
	private void SetUdpLight(config.light cLight) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		msg.what = config.lightcmd.SET_LIGHT;
		String buf = String
				.format(Locale.US, "{\"bleid\":\"%s\",\"r\":%d,\"g\":%d,\"b\":%d,\"br\":%d,\"x\":%d,\"y\":%d}",
						cLight.m_id, Color.red(cLight.color),
						Color.green(cLight.color),
						Color.blue(cLight.color), cLight.br,
						cLight.x, cLight.y);
		System.out.println(buf);
		bundle.putString("context", buf);
		msg.setData(bundle);
		config.ctrlThread.getHandler().sendMessage(msg);
	}

	private void SetSceneBr() {
		// curSceneBulb holds indexes into BulbArray; each listed bulb is sent in turn.
		for (int i = 0; i < config.curSceneBulb.size(); i++) {
			SetUdpLight(config.BulbArray.get(config.curSceneBulb.get(i)));
		}
	}

	public void OnDance(View v) {
		// Message 1 starts the dance thread and message 2 stops it, matching onCreate and
		// onDestroy; config.isdance keeps the choice across screens.
		if (danceBox.isChecked()) {
			config.isdance = true;
			config.danceThread.getHandler().sendEmptyMessage(1);
		} else {
			config.isdance = false;
			config.danceThread.getHandler().sendEmptyMessage(2);
		}
	}

}
