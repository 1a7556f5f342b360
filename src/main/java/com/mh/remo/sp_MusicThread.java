/*
 * Runs a looper thread that turns playback and light commands into requests to the current speaker
 * device. Play, pause and replay go out through config.SendHttp with this thread's handler. Their
 * replies are read back on that same handler as SET_PLAYSTATE or GET_LIGHTSTATE messages, so every
 * request and its reply analysis run on this one thread. CONTROL_TYPE holds the control last sent
 * so AnalyPlayState can interpret the play-state reply. Volume, light and radio commands skip HTTP
 * and go out as UDP datagrams through the one shared packet.
 */
package com.mh.remo;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责声音模块与设备的交互
 **/
public class sp_MusicThread extends Thread{
	private Handler handler;
	private Context context;

	private DatagramSocket  udpSocket;	
	DatagramPacket packet = null;
	/**
	 * Last control sent: 0 replay, 1 start, 2 pause. 0xff means no play-state reply is pending.
	 */
	private int CONTROL_TYPE = 0xff;
	/**
	 * Only the first backing array of packet; each UDP sender swaps in its own array through
	 * setData.
	 */
	byte []buff = new byte[60];//请求-回应型缓存
	InetAddress serverAddress;
	/**
	 * The device address and port 8888 are set here from config.curdev.m_ip; message 100 moves
	 * them to another speaker. If the socket or lookup fails, udpSocket and packet stay null.
	 */
	public sp_MusicThread(Context context)
	{
		super();
		try {
			this.context = context;
			udpSocket = new DatagramSocket();
			serverAddress = InetAddress.getByName(config.curdev.m_ip);
			packet = new DatagramPacket(buff, buff.length,serverAddress,8888);		
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			
		}		
		
		
	}
	@Override
	public void run() {

		// The looper must be prepared on this thread before the Handler is built, so the handler
		// and all work it triggers run here; getHandler returns null until this point.
		Looper.prepare();
		
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what){

				case config.PLAY_MUSIC: {
					GetPlayState();
				}
				break;
				case config.REPLAY_MUSIC:{
					rePlay();
				}
				break;
				case config.lightcmd.SET_PLAYSTATE: {
					AnalyPlayState(msg.getData().getInt("code"));
					// Reset only after AnalyPlayState, which must still see the control this reply
					// answers.
					CONTROL_TYPE = 0xff;
				}
				break;
				case config.lightcmd.GET_LIGHTSTATE: {
					AnalyBulbState(msg.getData().getInt("code"), msg.getData().getString("response"));	

				}
				break;
				case config.PAUSE_MUSIC:{
					PauseMusic();

				}
				break;
				case config.UDP_SETVOLUME:{
					SetUdpVolume();
				}
				break;
				case config.lightcmd.SET_LIGHT:
					SendSetLight(msg.getData().getString("context"));
					break;
				case 100:
					// another speaker was chosen: later datagrams go to config.play_url's host
					try {
						packet.setAddress(InetAddress.getByName(config.play_url.replace("http://", "")));
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
					break;
				// Message 27 sends the currently selected radio station.
				case 27:
					PlayRadio();
					break;

				default:
					break;


				}

			}

		};

		// Blocks here, dispatching messages, until the looper quits.
		Looper.loop();		

	}
	public Handler getHandler() {
		return handler;
	}
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	/**
	 * 信息发送部分
	 * 
	 */
	private void PauseMusic()	/*暂停当前播放音乐*/
	{
		CONTROL_TYPE = 2; //暂停
		// Sends control 2 as a SET_PLAYSTATE request, so its reply is analysed by AnalyPlayState
		// with CONTROL_TYPE 2.
		String str = String.format("{\"type\":0,\"control\":2,\"url\":\"\"}", CONTROL_TYPE);
		config.SendHttp(handler, config.lightcmd.SET_PLAYSTATE, str, config.curdev.m_url,context );
	}
	private void StartMusic()	/*开始音频*/
	{
		CONTROL_TYPE = 1; //开始
		// Locale.US keeps %d as ASCII digits whatever the device language is.
		String str = String.format(Locale.US, "{\"type\":0,\"control\":%d,\"url\":\"\"}", CONTROL_TYPE);
		config.SendHttp(handler, config.lightcmd.SET_PLAYSTATE, str, config.curdev.m_url,context );
	}
	private void GetPlayState()
	{
		// Queries the device state by serial id; the reply comes back as GET_LIGHTSTATE and goes
		// to AnalyBulbState.
		String str = String.format("{\"sn\":\"%s\"}",config.curdev.m_id);
		config.SendHttp(handler, config.lightcmd.GET_LIGHTSTATE, str, config.curdev.m_url,context );
	}
	private  void AnalyBulbState(int code, String m_Array)
	{

		if(code != config.RESULT_OK)
		{

			config.muHandler.sendEmptyMessage(config.PLAY_FAILED);

		}
		else
		{
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(m_Array);
				config.light.curVolume = jsonObject.getInt("volume");
				// Color.rgb packs the three 0-255 channels into one opaque int, e.g. r=255, g=0,
				// b=0 gives 0xFFFF0000.
				config.light.color = Color.rgb(jsonObject.getInt("r"), jsonObject.getInt("g"), jsonObject.getInt("b"));
				config.light.br = jsonObject.getInt("br");
				config.light.spkmode = jsonObject.getInt("spkmode");
				// spkmode 0 starts playback only when musicmode is 1; spkmode 1 or 2 replays if
				// the app believes it is playing and otherwise reports PLAY_PLAYING; any other
				// value reports PLAY_FAILED.
				if(config.light.spkmode == 0)
				{
					if(config.music.musicmode==1)
					{
						CONTROL_TYPE = 1;
						StartMusic();	
					}
				}
				else if(config.light.spkmode == 1 || config.light.spkmode == 2)
				{
					if(config.isPlaying)//正在播放，那么就继续开始播放
					{
						rePlay();
					}
					else
					{
						config.muHandler.sendEmptyMessage(config.PLAY_PLAYING);
					}

				}
				else
				{
					config.muHandler.sendEmptyMessage(config.PLAY_FAILED);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}			

		}

	}	
	private void rePlay()	/*重新播放当前播放音乐*/
	{
		CONTROL_TYPE = 0; //重新播放
		String str = String.format(Locale.US, "{\"type\":0,\"control\":%d,\"url\":\"\"}", CONTROL_TYPE);
		config.SendHttp(handler, config.lightcmd.SET_PLAYSTATE, str, config.curdev.m_url,context );
	}
	private void AnalyPlayState(int resultcode)
	{
		// Only RESULT_FAILED counts as failure; any other code is taken as success for the control
		// in CONTROL_TYPE.
		if(resultcode == config.RESULT_FAILED)
		{
			config.muHandler.sendEmptyMessage(config.PLAY_FAILED);
		}
		else
		{
			if(CONTROL_TYPE == 1) //开始
			{
				// Code 200 also resets the stored file position and seconds to 0, so tracking
				// restarts from the beginning.
				if(resultcode == 200)
				{
					config.music.filepos = 0;
					config.music.filesec = 0;
				}

				config.isPlaying = true;
				// The playback thread is created only when none is referenced yet.
				if(config.playThread == null)
				{
					config.playThread = new sp_MusicPlayThread();
					config.playThread.start();
				}			
				config.AppHandler.sendEmptyMessage(config.PLAY_START);
			}
			else
			{
				// Pause and replay both go through the stopped state first.
				config.isPlaying = false;
				config.AppHandler.sendEmptyMessage(config.PLAY_STOP);	
				if(CONTROL_TYPE == 0) //重新播放
				{
					Runnable runnable = new Runnable() {
						public void run() {
							StartMusic();
						}
					};
					// Posted on this thread's handler, so StartMusic runs on the looper 2000 ms
					// later and its reply is analysed again, this time with CONTROL_TYPE 1.
					handler.postDelayed(runnable, 2*1000);

				}
				if(config.playThread != null)
				{
					config.playThread.interrupt();	
				}

			}	
			// Each listener is optional, so each is checked for null; success is announced for
			// start, pause and replay alike.
			if(config.muHandler != null)
				config.muHandler.sendEmptyMessage(config.PLAY_SUCCESSFUL);	
			if(config.device_handler != null)
				config.device_handler.sendEmptyMessage(config.PLAY_SUCCESSFUL);	

		}

	}
	

	/**
	 * 设置播放音量
	 */
	public void SetUdpVolume()
	{
		// Datagram layout: bytes 0-1 hold the command tag, bytes 2-17 stay zero and the JSON
		// starts at byte 18. For volume 50 the JSON is 13 bytes, so 31 bytes are sent.
		String str = String.format(Locale.US, "{\"volume\":%d}", config.light.curVolume);
		byte []cmd = str.getBytes();
		byte []m_cmd = new byte[cmd.length+18];		
		m_cmd[0] = 'B';
		m_cmd[1] = 'E';
		for(int i=0;i<cmd.length;i++)
		{
			m_cmd[i+18] = cmd[i];
		}
		System.out.printf("len=%d udp=%s\n",m_cmd.length,m_cmd.toString());
		// setData plus setLength makes the whole array go out; the address and port set by the
		// constructor or message 100 stay as they are.
		packet.setData(m_cmd);
		packet.setLength(m_cmd.length);
		try {
			udpSocket.send(packet);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	public void SendSetLight(String cmd)
	{
		// Same idea with a 16-byte header: only bytes 0-1 are set and the text follows, so a
		// 20-byte cmd gives a 36-byte datagram.
		byte []m_cmd = new byte[cmd.getBytes().length+16];
		m_cmd[0] = '2';
		m_cmd[1] = '0';
		for(int i=0;i<cmd.getBytes().length;i++)
		{
			m_cmd[i+16] = cmd.getBytes()[i];
		}
		packet.setData(m_cmd);
		packet.setLength(m_cmd.length);
		try {
			udpSocket.send(packet);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	public void PlayRadio()
	{
		// The url of the radiolist entry at config.music.musicitem is sent in the 16-byte-header
		// layout of SendSetLight.
		String jsoncmd = String.format("{\"url\":\"%s\"}",config.radiolist.get(config.music.musicitem).url);
		System.out.printf("send %s\n",jsoncmd);
		byte []m_cmd = new byte[jsoncmd.getBytes().length+16];
		m_cmd[0] = '2';
		m_cmd[1] = '7';
		for(int i=0;i<jsoncmd.getBytes().length;i++)
		{
			m_cmd[i+16] = jsoncmd.getBytes()[i];
		}
		packet.setData(m_cmd);
		packet.setLength(m_cmd.length);
		try {
			udpSocket.send(packet);
		} catch (IOException e) {
			e.printStackTrace();
		}		
		
	}
	
}
