/*
 * Shows the player screen for local music (musicmode 1) or radio (musicmode 2), reading the
 * current track or station from shared config state and drawing its name, artist, progress bar and
 * elapsed time. The button handlers change config.music.musicitem and post commands to the control
 * thread's handler. Status replies come back through mHandler, which onCreate registers as
 * config.muHandler; it closes the progress dialog that OnPlayBtn shows and then refreshes the
 * views. The volume bar writes config.light.curVolume and posts a volume command, and
 * savemusictodb writes the mode, item and position into the "main" table.
 */
package com.mh.remo;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

public class sp_musicplayer extends Activity {

	private Button    playbtn;
	private TextView  artistname;
	private TextView  musicname;
	private TextView  playtext;
	private TextView  textduration;
	private Button    nextbtn;
	private Button    prebtn;
	private ProgressBar musicbar;
	private Dialog    showdialog;
	private RelativeLayout musicLayout;
	
	private SeekBar   volumebar;
	private RelativeLayout volumelayout;
	private RelativeLayout musicbg;
	
	/**
	 * Counts volume-bar changes since the last volume send; it is reset when each drag starts.
	 */
	private int       sendtimes=0;
	/**
	 * Read from the "SURFACE" intent extra. While it is true, muPlayerRadio skips the
	 * STATE_PLAYMUSIC request, and OnPlayBtn clears it.
	 */
	private boolean   isSurface=false;
	/**
	 * Runs on the main thread. Each status except PLAY_SECOND closes the progress dialog before it
	 * reacts, while PLAY_SECOND only refreshes the elapsed time.
	 */
	public  Handler   mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) 
			{
			case config.PLAY_PLAYING:
				showdialog.dismiss();
				AnalyPlaying();
				break;
			case config.PLAY_FAILED:
				showdialog.dismiss();
				AnalyPlayFailed();
				break;//播放失败
			case config.PLAY_SUCCESSFUL:
				showdialog.dismiss();
				AnalyPlaySuccessful();
				break;//播放成功
			case config.PLAY_SECOND:
				UpdateView();
				break;//更新进度

			}
		}
	};
	
	/**
	 * In music mode the duration in milliseconds becomes musiclen in seconds, for example 245000
	 * becomes 245, and sets the bar maximum so that filesec maps straight onto it. Radio has no
	 * length, so the progress layout is hidden and the artist line shows a placeholder.
	 */
	@Override
	protected void onResume() {

		if(config.music.musicmode==1)
		{
			musicLayout.setVisibility(View.VISIBLE);
		    config.music.musiclen=config.musiclist.get(config.music.musicitem).duration/1000;
		    musicbar.setMax(config.music.musiclen);
		    musicbar.setProgress(config.music.filesec);
		    musicname.setText(config.musiclist.get(config.music.musicitem).name);
		    artistname.setText(config.musiclist.get(config.music.musicitem).artist);
		}
		else
			if(config.music.musicmode==2)
			{
			   musicname.setText(config.radiolist.get(config.music.musicitem).name);
			   artistname.setText("--:--:--");
			   musicLayout.setVisibility(View.INVISIBLE);
			}
		super.onResume();
	}
	
	/**
	 * Switches to radio mode, saves that state and sets the play button image from
	 * config.isPlaying; the play request goes to the app handler only when isSurface is false.
	 */
	private void muPlayerRadio(int pos)
	{
		
		musicname.setText(config.radiolist.get(pos).name);
		config.music.musicmode=2;
		savemusictodb();
	    if(config.isPlaying)
	    	playbtn.setBackgroundResource(R.drawable.musicpause);
	    else
	    	playbtn.setBackgroundResource(R.drawable.musicplay);
	    
	    if(!isSurface)
	      config.AppHandler.sendEmptyMessage(config.STATE_PLAYMUSIC);

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_musicplayer);
		playbtn   =(Button)findViewById(R.id.musicplaybtn);
		nextbtn   =(Button)findViewById(R.id.playnext);
		prebtn    =(Button)findViewById(R.id.playpre);
		textduration=(TextView)findViewById(R.id.musicduration);
		musicbar  =(ProgressBar)findViewById(R.id.musicprogress);
		musicname =(TextView)findViewById(R.id.musicname);
		artistname=(TextView)findViewById(R.id.artistname);
		
		
		musicbg   = (RelativeLayout)findViewById(R.id.musicbg);
		volumelayout=(RelativeLayout)findViewById(R.id.volumelayout);
		volumebar =(SeekBar)findViewById(R.id.volumebar);
		
		playtext  =(TextView)findViewById(R.id.playtext);
		musicLayout=(RelativeLayout)findViewById(R.id.relativeLayout3);
		
		
		// Other code posts playback status to this screen through this shared reference.
		config.muHandler=mHandler;
		showdialog =new Dialog(this,R.style.NoBorderDialog);
		showdialog.setContentView(R.layout.dialog_progress);	
		// Must be read before the radio branch below, because muPlayerRadio checks it.
		isSurface=getIntent().getBooleanExtra("SURFACE", false);
		if(config.music.musicmode==1)
		{
			musicbg.setBackgroundResource(R.drawable.musicpic);
			playtext.setText(getResources().getString(R.string.music));
			
		}
		else if(config.music.musicmode==2)
		{
			musicbg.setBackgroundResource(R.drawable.radioplaybg);
			muPlayerRadio(config.music.musicitem);	
			playtext.setText(getResources().getString(R.string.radio));
		}
		
		// fromUser is not checked, so the setProgress call in OnVolume also counts as a change.
		volumebar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				config.light.curVolume=progress;
				// send the volume only every fifth change while dragging
				sendtimes++;
				if(sendtimes>=5)
				{
					sendtimes=0;
				   SetVolume();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				sendtimes=0;
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				// Sends on release whatever the count is, so the final position always goes out,
				// for example a 12-step drag sends at steps 5 and 10 and again here.
				SetVolume();
			}
			
		});
	}
    public  void SetVolume()
    {
    	// The message is empty, so it carries no value of its own; curVolume holds the level.
    	config.ctrlThread.getHandler().sendEmptyMessage(config.UDP_SETVOLUME);
    }
	/**
	 * When playing music it asks to pause, and when playing radio it calls muPlayerRadio again
	 * instead. When stopped it sends PLAY_MUSIC in either mode. isSurface is cleared first so that
	 * the radio path does send its request.
	 */
	public  void OnPlayBtn(View v)
	{
		isSurface=false;
		showdialog.show();
	    if(config.isPlaying==true)
	    {
	    	if(config.music.musicmode==1)
	    	   config.ctrlThread.getHandler().sendEmptyMessage(config.PAUSE_MUSIC);
	    	else
	    		muPlayerRadio(config.music.musicitem);
	    }
	    else
	    {
	    	config.ctrlThread.getHandler().sendEmptyMessage(config.PLAY_MUSIC);
	    }
	}
	public void OnMusicPlayBack(View v)
	{
		this.finish();
	}
	public void OnPlayNext(View v)
	{
		// The button stays disabled for 2 seconds to absorb repeated taps, and this delayed
		// runnable turns it back on.
		mHandler.postDelayed(new Runnable(){
			
			@Override
			public void run()
			{
				nextbtn.setEnabled(true);
			}
		}
		, 2000);
		    nextbtn.setEnabled(false);
		
		if(config.music.musicmode==1)
		{
		   // The index stops at the last entry, so with 5 tracks item 4 stays 4 and that track is
		   // replayed.
		   if(config.music.musicitem<config.musiclist.size()-1)
			   config.music.musicitem++;
		   else
			   config.music.musicitem=config.musiclist.size()-1;
		   // musiclen is refreshed before REPLAY_MUSIC so that it matches the new track.
		   config.music.musiclen=config.musiclist.get(config.music.musicitem).duration/1000;
			config.ctrlThread.getHandler().sendEmptyMessage(config.REPLAY_MUSIC);
			
		}
		else
			if(config.music.musicmode==2)
			{
				if(config.music.musicitem<config.radiolist.size()-1)
					config.music.musicitem++;
				else
					config.music.musicitem=config.radiolist.size()-1;
				muPlayerRadio(config.music.musicitem);
			}
		    
	}
	public void OnPlayPre(View v)
	{
		mHandler.postDelayed(new Runnable(){
			
			@Override
			public void run()
			{
				prebtn.setEnabled(true);
			}
		}
		, 2000);	
		prebtn.setEnabled(false);
		if(config.music.musicmode==1)
		{
			// The index stops at 0, so the first entry is replayed rather than wrapping around.
			if(config.music.musicitem>0)
				 config.music.musicitem--;
			 else
				 config.music.musicitem=0;
			config.music.musiclen=config.musiclist.get(config.music.musicitem).duration/1000;
			config.ctrlThread.getHandler().sendEmptyMessage(config.REPLAY_MUSIC);
		}
		else
			if(config.music.musicmode==2)
			{
				if(config.music.musicitem>0)
					config.music.musicitem--;
				else
					config.music.musicitem=0;
				muPlayerRadio(config.music.musicitem);
			}
	
	}
	public void OnVolume(View v)
	{
		if(volumelayout.getVisibility()==View.GONE)
		{
			volumelayout.setVisibility(View.VISIBLE);
			// The bar is synced to curVolume each time the panel opens.
			volumebar.setProgress(config.light.curVolume);
		}
		else
			volumelayout.setVisibility(View.GONE);
	}

	private void UpdateView()
	{
		
		
		// Splits the elapsed seconds, so 3725 gives 1 h, 2 min, 5 s and the text "01:02:05".
		int hour=config.music.filesec/3600;
		int minute=(config.music.filesec%3600)/60;
		int second=config.music.filesec%60;
		String content=String.format("%02d:%02d:%02d", hour,minute,second);
		textduration.setText(content);
		musicbar.setProgress(config.music.filesec);

	}
	/**
	 * Only music mode 1 takes the song's name and artist from config.musiclist; in radio mode
	 * musicitem indexes config.radiolist, and the station's name stays.
	 */
	private void AnalyPlaySuccessful()
	{
		System.out.printf("len = %d item = %d\n", config.music.musiclen,config.music.musicitem);
		if(config.music.musicmode==1)
		{
			System.out.printf("name=%s\n",config.musiclist.get(config.music.musicitem).name);
			musicname.setText(config.musiclist.get(config.music.musicitem).name);
			artistname.setText(config.musiclist.get(config.music.musicitem).artist);
		}
		musicbar.setProgress(config.music.filesec);
	    if(config.isPlaying)
	    	playbtn.setBackgroundResource(R.drawable.musicpause);
	    else
	    	playbtn.setBackgroundResource(R.drawable.musicplay);
	    // Saves the state after each successful play so that the current item and position are
	    // kept.
	    savemusictodb();
	    		
	}
	private void AnalyPlayFailed()
	{
		Toast	toast=Toast.makeText(this,getString(R.string.failed), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

	}
	private void AnalyPlaying()
	{
		Toast	toast=Toast.makeText(this,getString(R.string.isplay), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		
	}
	/**
	 * Opens the database at each call. Because the update has no where clause, every row of "main"
	 * gets these values. musicid comes from the currently selected config.sp entry.
	 */
	public static void savemusictodb()
	{
		SQLiteDatabase database;
		database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/"
				+"remodate.db", null);
		ContentValues values=new ContentValues();
		values.put("musicmode",config.music.musicmode);
		values.put("musicid",config.sp.get(config.cur_sp).m_id);
		values.put("musicitem",config.music.musicitem);
	    values.put("musicpos",config.music.filepos);
		values.put("musicsec",config.music.filesec);
		database.update("main",values, null,null);
		database.close();
	}
}
