/*
 * Startup screen and central message hub: it loads saved settings and language, sizes layout
 * constants by screen height, starts the network, device-search and weather threads, and sends the
 * replies to its requests to one Handler, mHandler, which it also stores in config.AppHandler.
 * Requests go out through config.SendHttp with a command code; the reply returns to mHandler under
 * that same code, with "code" and "response" in its bundle, and a matching Analy method parses it
 * into the shared device lists config.sw, config.sr and config.sp. Three Runnables on mHandler
 * re-post themselves: a 1 s music progress timer, a 30 s liveness heartbeat that also re-runs
 * device search, and a 10 s sensor poll that starts once sensors exist. The main-page buttons are
 * enabled from those lists and each opens one device screen after setting config.PROGRAM.
 */
package com.mh.remo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.lib_skiptomipc.MipcCtrl;
import com.fenletro.lib_skiptomipc.MipcCtrlCtx;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppCtrlActivity extends Activity
{
	public String mAppid;
	private ImageButton swbtn, srbtn, camerabtn;
	private Button accbtn;
	private LinearLayout mainpage;
	private TextView sensorname, sensortemp, sensorhumidity, sensorpre, appver;
	private RelativeLayout sensorLayout, startpage;
	/**
	 * Formatted readings from the last sensor reply, kept so onResume can put them back; they stay
	 * null until AnalySensor fills them.
	 */
	private String sr_temp, sr_humidity, sr_pre;
	ProgressDialog progressDialog;
	public char[] updateData;
	/**
	 * Counts playback seconds on mHandler's thread. musiclen is in seconds, taken from a duration
	 * in milliseconds: 215000 ms gives 215, so the tick that raises filesec to 216 moves to the
	 * next item and asks ctrlThread to replay. At the last item the index is clamped, so the same
	 * track plays again.
	 */
	Runnable playtimer = new Runnable()
	{ // 1秒定时器
		@Override
		public void run()
		{
			if (config.isPlaying)
			{ // 音乐正在播放
				config.music.filesec++;
				if (config.music.filesec <= config.music.musiclen)
				{ // 当前音乐还没播完
					if (config.muHandler != null)
					{
						config.muHandler.sendEmptyMessage(config.PLAY_SECOND); // 增加进度条
					}
				}
				else
				{ // 播完了，要播下一首
					config.music.filesec = 0; // 进度清零

					if (config.music.musicitem < config.musiclist.size() - 1)
					{ // 如果音乐没有到达最后一首
						config.music.musicitem++;
					}
					else
					{ // 已经到达最后一首
						config.music.musicitem = config.musiclist.size() - 1; // 指向最后一首
					}
					config.music.musiclen = config.musiclist.get(config.music.musicitem).duration / 1000; // 获取音乐长度
					config.ctrlThread.getHandler().sendEmptyMessage(config.REPLAY_MUSIC);
				}
			}
			// It re-posts itself even when nothing is playing; only PLAY_STOP's removeCallbacks
			// ends the chain.
			mHandler.postDelayed(this, 1000); // 1秒定时
		}
	};
	/**
	 * Ages each switch's liveness counter by one per tick. Because the test is > 1, a counter at 0
	 * reaches 1 on the first tick and stays online, then reaches 2 on the second tick and is
	 * marked offline. Only listed switches in local mode are moved to slave_url, and isLocal turns
	 * false, so each one is switched at most once until something sets isLocal again.
	 */
	Runnable heartbeat = new Runnable()
	{ // 30秒定时器，获取设备状态
		public void run()
		{
			// 检测设备在线状态
			for (int i = 0; i < config.sw.size(); i++)
			{
				config.sw.get(i).isLineTimes++;
				if (config.sw.get(i).isLineTimes > 1) // 多次没通信，则算掉线
				{
					if (config.sw.get(i).isList)
					{
						if (config.sw.get(i).isLocal)
						{
							config.sw.get(i).isLocal = false;
							config.sw.get(i).m_url = config.slave_url; // 切换到公网模式
							if (i == config.cur_sw && config.PROGRAM == 1)
							{ // 当前设备切换到公网
								config.curdev = config.sw.get(i);
							}
							if (config.swHandler != null)
							{
								config.swHandler.sendEmptyMessage(config.INITDEVLIST); // 重新获取端口号
							}
						}
					}
				}
			}
			// A fresh search thread runs after every liveness pass, 30 s apart.
			SearchDevThread FindThread = new SearchDevThread(AppCtrlActivity.this);
			FindThread.start();
			mHandler.postDelayed(this, 30000); // 30秒定时
		}
	};
	TabHost tabHost = null;
	private int fcheck = 0;
	Handler handler = new Handler();
	/**
	 * Borderless progress dialog shown during startup search and during the camera account
	 * request.
	 */
	private Dialog showdialog = null;
	/**
	 * Keeps the AP-mode network prompt in AnalySearch to one showing per activity instance.
	 */
	private boolean apdialog = false;
	/**
	 * Polls only the first sensor, at that sensor's own m_url; the reply comes back as
	 * GET_SENSOR_DATA and goes to AnalySensor. Both callers remove it before posting, so only one
	 * chain runs.
	 */
	Runnable GetSensor = new Runnable()
	{ // 10秒获取传感器状态
		@Override
		public void run()
		{
			if (config.sr.size() > 0)
			{
				String cmdstr = String.format("{\"sn\":\"%s\"}", config.sr.get(0).m_id);
				config.SendHttp(mHandler, config.cmd.GET_SENSOR_DATA, cmdstr, config.sr.get(0).m_url, AppCtrlActivity.this); // 发送消息至slave
			}
			mHandler.postDelayed(this, 10000); // 10秒定时
		}
	};

	/**
	 * Lets AnalySearch show the install prompt at most once per activity instance.
	 */
	private boolean hintUpdateApp = true;

	/**
	 * Built on the main thread, so every case runs on the UI thread and can touch views directly.
	 * Reply cases read "code" and "response" from the message bundle.
	 */
	private android.os.Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case config.cmd.CTRL_RESET: // 发送复位命令
				AnalyReset(msg.getData().getInt("code"), msg.getData().getString("response"));
				break;
			case config.lightcmd.SET_PLAYSTATE: // 查询状态
				AnalyPlayState(msg.getData().getInt("code"), msg.getData().getString("response"));
				break;
			case config.STATE_SEARCH: // 数据通信ok
				AnalySearch();
				break;
			case config.STATE_SESSION: // 需要重新登录
				relogin();
				break;
			case config.cmd.GET_WIFI: // 获取无线模式
				AnalyWiFi(msg.getData().getInt("code"), msg.getData().getString("response"));
				break;
			// Sent by Login2QQ once QQ credentials are stored, so the forced login that follows
			// uses them.
			case 1023: // 重连服务器成功
				config.isForceLogin = true;
				logintoserver(config.account, config.password); // 重新登录临时服务器
				break;
			case config.LOGIN_SINASERVER: // 临时服务器
				config.isForceLogin = true;
				logintoserver(config.account, config.password); // 重新登录临时服务器
				break;
			case config.GET_QQ_NAME: // 获取昵称
				// msg.obj is the profile JSONObject that Login2QQ's UserInfo callback posts.
				JSONObject jit = (JSONObject) msg.obj;
				if (jit.has("nickname"))
				{
					try
					{
						config.showname = jit.getString("nickname");
						config.savelogmsg();
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				break;
			case config.PLAY_START:
				// Removing first keeps a repeated PLAY_START from running two timers and counting
				// two seconds per second.
				mHandler.removeCallbacks(playtimer);
				mHandler.postDelayed(playtimer, 1000);
				break;
			case config.PLAY_STOP:
				mHandler.removeCallbacks(playtimer);
				break;
			case config.STATE_DEVLIST: // 获取自己的所有设备列表
				GetDevList(mHandler, AppCtrlActivity.this);
				break;
			case config.EXIT_FINISH:
				AppCtrlActivity.this.finish();
				break;
			case config.LOGIN_QQSERVER: // 用QQ号登录模式
				Login2QQ();
				break;
			case config.LOGOUT_QQSERVER: // sign out of QQ
				Tencent.createInstance(config.qqid, AppCtrlActivity.this).logout(AppCtrlActivity.this);
				break;
			case config.cmd.GET_DEV_LST: // 获取设备列表信息
				AnalyDevList(msg.getData().getInt("code"), msg.getData().getString("response"));
				break;
			case config.cmd.GET_SENSOR_DATA:
				AnalySensor(msg.getData().getInt("code"), msg.getData().getString("response"));
				break;
			case config.CTRL_UPGRADE: // 对URL进行请求
				GetUrl();
				break;
			case config.cmd.GET_VER: // 获取更新网址,版本等
				AnalyUrl(msg.getData().getInt("code"), msg.getData().getString("response"));
				break;
			case config.cmd.GET_CAMERA_ACCOUNT: // 取得连接账号
				AnalyCameraAccount(msg.getData().getInt("code"), msg.getData().getString("response"));
				break;
			case config.STATE_PLAYMUSIC: // 播放音乐
				PlayMusic();
				break;
			case config.STATE_REBOOT: // 快速电源模式
				Send_Reboot(0);
				break;
			case config.LOGIN_SERVER: // 重连服务器
				config.isForceLogin = false;
				config.loginmode = 1;
				logintoserver(config.account, config.password); // 重新登录本地服务器
				break;
			}
		}
	};

	/**
	 * Button and panel state is rebuilt here because the device lists may have changed while
	 * another screen was in front.
	 */
	@Override
	protected void onResume()
	{
		sensortemp.setText(sr_temp);
		sensorhumidity.setText(sr_humidity);
		sensorpre.setText(sr_pre);
		InitMainPage();
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Exiting the process also ends the threads started in onCreate and drops the static state
		// held in config.
		System.exit(0);
	}

	/**
	 * Sets the switch at cur_sw as curdev, hides the splash views and opens the switch screen;
	 * with no switches it only resets cur_sr. cur_sw must be a valid index into config.sw.
	 */
	public void initpage()
	{
		config.cur_sr = 0;
		if (config.sw.size() > 0)
		{
			config.curdev = config.sw.get(config.cur_sw); // 取第一个插座包
			appver.setVisibility(View.GONE);
			startpage.setVisibility(View.GONE);
			LoadSwPage();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This must run first, because the language switch below reads config.lang, which it
		// loads.
		ReadSaveParam(); // 读取保存的APP数据
		switch (config.lang)
		{
		case 0: // 中文
			break;
		case 1: // 英文
			this.switchLanguage(Locale.ENGLISH);
			break;
		case 2: // 德文
			this.switchLanguage(Locale.GERMAN);
			break;
		case 3: // 法文
			this.switchLanguage(Locale.FRENCH);
			break;
		case 4: // 意大利文
			this.switchLanguage(Locale.ITALIAN);
			break;
		}
		// Runs before the threads start, so config.isAp and config.broadcastIP are already set
		// when the weather check and the search thread read them.
		GetSSID();

		setContentView(R.layout.main);
		appver = (TextView) findViewById(R.id.strver);
		startpage = (RelativeLayout) findViewById(R.id.startpage);
		mainpage = (LinearLayout) findViewById(R.id.mainpage);
		swbtn = (ImageButton) findViewById(R.id.swbtn);
		srbtn = (ImageButton) findViewById(R.id.srbtn);
		camerabtn = (ImageButton) findViewById(R.id.camerabtn);
		accbtn = (Button) findViewById(R.id.accbtn);
		sensorname = (TextView) findViewById(R.id.textsensor1);
		sensortemp = (TextView) findViewById(R.id.sensortemp);
		sensorhumidity = (TextView) findViewById(R.id.sensorhumidity);
		sensorpre = (TextView) findViewById(R.id.sensorpre);
		sensorLayout = (RelativeLayout) findViewById(R.id.sensorlayout);
		appver.setText("Ver: " + config.appver);

		// Heights above 1750 px give level 2 and above 1150 px give level 1; smaller screens leave
		// reslevel unchanged. A 1280 px screen therefore gets level 1 and, further down, PicFix
		// 140, chart_width 60 and end_y 480.
		getWindowManager().getDefaultDisplay().getMetrics(config.dm); // 获取分辨率
		/******** 根据手机分辨率确定缩略图大小,重要 *************/
		if (config.dm.heightPixels > 1750) // 根据高度来确定
		{
			config.reslevel = 2;
		}
		else if (config.dm.heightPixels > 1150)
		{
			config.reslevel = 1;
		}
		// Published before the threads start, so any of them can post back to this activity.
		config.AppHandler = mHandler;

		showdialog = new Dialog(this, R.style.NoBorderDialog);
		showdialog.setContentView(R.layout.dialog_progress);
		/**** 启动网络通信线程 ****/
		config.netThread = new NetThread(this);
		config.netThread.start();
		/**** 启动网络通信线程完毕 ****/
		System.out.printf("x=%d y=%d\n", config.dm.heightPixels, config.dm.widthPixels);
		/**** 获取本地数据库内容 *****/
		config.dbHelper = new DBManager(this);
		// Opening and closing at once leaves no handle open; later users must open the database
		// again.
		config.dbHelper.openDatabase();
		config.dbHelper.closeDatabase();
		// The dialog stays up until STATE_SEARCH reaches AnalySearch, which dismisses it.
		showdialog.show();
		// No weather thread is started while the phone is joined to a device hotspot or has no
		// internet.
		if (config.HAVE_INTERNET && !config.isAp)
		{
			config.weathThread = new weathThread(this);
			config.weathThread.start(); // 环境数据检测线程
		}
		SearchDevThread FindThread = new SearchDevThread(this);
		FindThread.start();
		// The first heartbeat waits 30 s because a search has just been started above.
		mHandler.postDelayed(heartbeat, 30000); // 启动定时心跳包

		if (config.reslevel == 2)
		{
			config.PicFix = 150;
			config.chart_width = 90;
			config.end_y = 720;
		}
		else if (config.reslevel == 1)
		{
			config.PicFix = 140;
			config.chart_width = 60;
			config.end_y = 480;
		}
		else
		{
			config.PicFix = 92;
			config.chart_width = 40;
			config.end_y = 360;
		}
	}

	/**
	 * First of two non-cancelable prompts. Its negative button has no action, so the dialog simply
	 * closes; the positive button opens the second prompt.
	 */
	private void hintUpdateApp1()
	{
		// 提示更新app:
		new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.update_available).setMessage(R.string.update_app_hint1)
				.setNegativeButton(R.string.update_reminder_me, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{

					}
				}).setPositiveButton(R.string.update, new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						hintUpdateApp2();
					}
				}).show();
	}

	/**
	 * The positive button opens the market: listing through an ACTION_VIEW intent; cancel just
	 * closes the dialog.
	 */
	private void hintUpdateApp2()
	{
		// 提示更新app:
		new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.update_available).setMessage(R.string.update_app_hint)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{

					}
				}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Intent intent = new Intent("android.intent.action.VIEW");
						intent.setData(Uri.parse("market://details?id=com.mh.home"));
						startActivity(intent);
					}
				}).show();
	}

	private void GetSSID()
	{
		WifiManager wifi_service = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiinfo = wifi_service.getConnectionInfo();
		String ssid = wifiinfo.getSSID();
		int ip = wifiinfo.getIpAddress();
		config.broadcastIP = String.format(Locale.US, "%d.%d.%d.255", ip & 0xff, ((ip >> 8) & 0xff), ((ip >> 16) & 0xff));
		if (ssid != null)
		{
			// 连接的是设备热点时为AP模式
			if (ssid.contains("Revogi-Plug") || ssid.contains("Revogi-Strip") || ssid.contains("Revogi-Bulb"))
			{
				config.isAp = true;
			}
		}
	}

	public void LoadSwPage()
	{
		Intent intent = new Intent();
		intent.setClass(this, sw_mainActivity.class);
		startActivity(intent);
	}

	/**
	 * Changes the app Resources configuration, so it only affects resources loaded afterwards;
	 * onCreate calls it before setContentView.
	 */
	public void switchLanguage(Locale locale) // 切换语言调用
	{
		Resources resources = getResources();
		Configuration configuration = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		configuration.locale = locale;
		resources.updateConfiguration(configuration, dm);
	}

	public void ReadSaveParam()
	{ // 读取保存的相关设定APP数据
		config.sharedPreferences = this.getSharedPreferences("parameter", Context.MODE_PRIVATE); // 私有数据
		config.account = config.sharedPreferences.getString("log_username", "admin");
		config.password = config.sharedPreferences.getString("log_password", "admin");
		config.showname = config.sharedPreferences.getString("log_showname", "admin");
		config.isSave = config.sharedPreferences.getInt("save", 1); // 默认是选中
		config.lang = config.sharedPreferences.getInt("language", 0); // 数字
		config.swid = config.sharedPreferences.getString("swid", "0");
		config.loginmode = config.sharedPreferences.getInt("loginmode", 0);
		// Each saved camera needs id, name and password. A missing key throws and stops the loop,
		// keeping the cameras already added; entries are appended to whatever config.camDevices
		// already holds.
		try
		{ // the cameras config.saveCamDevice saved
			JSONArray cams = new JSONArray(config.sharedPreferences.getString("camDevices", "[]"));
			for (int i = 0; i < cams.length(); i++)
			{
				config.camDevice cam = new config.camDevice();
				cam.id = cams.getJSONObject(i).getString("id");
				cam.name = cams.getJSONObject(i).getString("name");
				cam.password = cams.getJSONObject(i).getString("password");
				config.camDevices.add(cam);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * On success the account becomes "QQ_" plus openid, the password becomes the access token and
	 * loginmode becomes 2; these are saved, 1023 triggers the login, and the nickname arrives
	 * later as GET_QQ_NAME. Errors and cancels both notify logHandler with 402 when it is set.
	 */
	private void Login2QQ()
	{
		final Tencent tencent = Tencent.createInstance(config.qqid, this);
		tencent.login(this, "all", new IUiListener()
		{
			@Override
			public void onComplete(Object response)
			{
				try
				{
					JSONObject jo = (JSONObject) response;
					config.account = "QQ_" + jo.getString("openid");
					config.password = jo.getString("access_token");
					config.loginmode = 2;
					config.savelogmsg();
					config.AppHandler.sendEmptyMessage(1023);
					new UserInfo(AppCtrlActivity.this, tencent.getQQToken()).getUserInfo(new IUiListener()
					{
						@Override
						public void onComplete(Object response)
						{
							mHandler.obtainMessage(config.GET_QQ_NAME, response).sendToTarget();
						}

						@Override
						public void onError(UiError e)
						{
						}

						@Override
						public void onCancel()
						{
						}
					});
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onError(UiError e)
			{
				onCancel();
			}

			@Override
			public void onCancel()
			{
				if (config.logHandler != null)
					config.logHandler.sendEmptyMessage(402);
			}
		});
	}

	private void Login2Sina()
	{

	}

	/**
	 * Each call starts a new thread and replaces config.loginThread; callers set
	 * config.isForceLogin first to choose the login kind. The arguments are not read here.
	 */
	public void logintoserver(String username, String password)
	{
		config.loginThread = new loginThread(this); // 创建长连接线程
		config.loginThread.start(); // 启动长连接线程
	}

	// 获取设备列表
	public static void GetDevList(Handler mHandler, Context context)
	{
		// Static so other screens can request the list with their own Handler; the reply arrives
		// there as GET_DEV_LST.
		String cmdstr = String.format("{\"dev\":\"all\"}");
		config.SendHttp(mHandler, config.cmd.GET_DEV_LST, cmdstr, config.slave_url, context); // 发送消息至slave
	}

	// 解析获取设备列表信息
	public void AnalyDevList(int code, String response)
	{
		// logHandler gets 1013 on every reply, failed ones included.
		if (config.logHandler != null)
		{
			config.logHandler.sendEmptyMessage(1013);
		}
		if (code == config.RESULT_OK)
		{ // 获取数据成功
			try
			{
				JSONArray jot = new JSONArray(response); // 转换数组
				for (int i = 0; i < jot.length(); i++)
				{
					JSONObject jsoncz = new JSONObject(jot.getString(i));
					config.hswitch cursw = new config.hswitch();
					cursw.m_id = jsoncz.getString("sn");
					cursw.m_name = jsoncz.getString("name");
					// Reads the digit at index 6 of the serial: a '3' there gives 3.
					cursw.m_mode = cursw.m_id.charAt(6) - 0x30; // id的第6位是通信方式
					cursw.m_mac = jsoncz.getString("mac");
					cursw.m_sak = jsoncz.getString("sak");
					cursw.m_ver = jsoncz.getString("ver");
					// Entries with a ver above 2 are skipped, so "2.5" is dropped and "1.9" is
					// kept. A parse or JSON error in one entry ends the loop through the catch
					// below, keeping the devices added before it.
					float ver = Float.parseFloat(cursw.m_ver);
					if (ver > 2)
					{ // 新的通信方式
						continue;
					}
					cursw.isregiste = true;
					// "line" == 1 starts the counter at 0, meaning online. Any other value starts
					// it at 3, which the heartbeat already treats as offline, since that test
					// is isLineTimes > 1.
					cursw.isLineTimes = jsoncz.getInt("line");
					if (cursw.isLineTimes == 1)
					{
						cursw.isLineTimes = 0;
					}
					else
					{
						cursw.isLineTimes = 3; // 默认都是没在线。
					}
					cursw.m_nver = jsoncz.getString("nver");
					cursw.m_url = config.slave_url; // 默认公网ON
					cursw.isList = true;
					cursw.isLocal = false;
					// The digit at index 3 gives the port count: with '4', four names are read
					// from "pname"; with one port, the device name names that port.
					cursw.m_num = cursw.m_id.charAt(3) - 0x30; // id第三位是端口号
					if (cursw.m_num > 1)
					{
						JSONArray jsonp = jsoncz.getJSONArray("pname");
						for (int j = 0; j < jsonp.length(); j++)
						{
							cursw.pname[j] = jsonp.getString(j);
						}
					}
					else
					{
						cursw.pname[0] = cursw.m_name;
					}
					// An entry is added only when config.isExist(cursw, 1) is false. Type 0 goes
					// to sw, 1 to sr and 2 to sp; other types are dropped.
					if (!config.isExist(cursw, 1))
					{ // 添加设备到列表
						int devtype = config.getDeviceType(cursw.m_id);
						if (devtype == 0)
						{
							config.sw.add(cursw);
						}
						else if (devtype == 1)
						{
							config.sr.add(cursw);
						}
						else if (devtype == 2)
						{
							config.sp.add(cursw);
						}
					} // 保存所有当前设备列表
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// The sensor screen is told to refresh only after a successful reply.
			if (config.srHandler != null)
			{
				config.srHandler.sendEmptyMessage(1013); // 需要刷新传感器列表
			}
		}
		InitMainPage();
		if (config.sr.size() > 0)
		{ // 有传感器
			sensorLayout.setVisibility(View.VISIBLE);
			mHandler.removeCallbacks(GetSensor);
			mHandler.postDelayed(GetSensor, 10000); // 每隔10秒钟查询一次环境数据
		}
		else
		{ // 无传感器
			sensorLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Depends only on config.isServer and the list sizes, so it is safe to call at any time; the
	 * camera button works only while logged in to the server.
	 */
	private void InitMainPage()
	{
		accbtn.setBackgroundResource(config.isServer ? R.drawable.account : R.drawable.noaccount);
		camerabtn.setEnabled(config.isServer);
		swbtn.setEnabled(config.sw.size() > 0);
		srbtn.setEnabled(config.sr.size() > 0);
		if (config.sr.size() <= 0)
		{
			srbtn.setEnabled(false);
			sensorLayout.setVisibility(View.GONE);
		}
		else
		{
			srbtn.setEnabled(true);
			sensorLayout.setVisibility(View.VISIBLE);
		}
	}

	private void AnalySearch()
	{
		// Offers the install prompt only when that package is missing, and at most once.
		if (hintUpdateApp && !tool.isPkgInstalled("com.mh.home", this))
		{
			hintUpdateApp1();
			hintUpdateApp = false;
		}

		InitMainPage();
		showdialog.dismiss();
		startpage.setVisibility(View.GONE);
		appver.setVisibility(View.GONE);
		mainpage.setVisibility(View.VISIBLE);
		// With exactly one device in all lists it becomes curdev: sw 0, sr 1 and sp 0 selects
		// sr.get(0).
		if (config.sw.size() + config.sr.size() + config.sp.size() == 1)
		{ // 只有一个设备时进入
			if (config.sw.size() == 1)
			{
				config.curdev = config.sw.get(0);
			}
			else if (config.sr.size() == 1)
			{
				config.curdev = config.sr.get(0);
			}
			else if (config.sp.size() == 1)
			{
				config.curdev = config.sp.get(0);
			}

			if (config.isAp && !apdialog)
			{ // 如果底下插控设备，则提示
				apdialog = true; // 只可提示一次
				new AlertDialog.Builder(this).setTitle(getString(R.string.addnetmsg)).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.dismiss();
					}
				}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(AppCtrlActivity.this, netActivity.class);
						startActivity(intent);
					}
				}).show();
			}
		}
		// With internet and no hotspot: a saved non-zero login mode that is not yet logged in
		// starts a login, and an existing login just refreshes the device list.
		if (config.HAVE_INTERNET && !config.isAp)
		{ // 有网络
			if (config.loginmode != 0 && !config.isServer)
			{ // 在线
				config.isForceLogin = false;
				logintoserver(config.account, config.password); // 重新登录长连接服务器
			}
			else if (config.isServer)
			{
				GetDevList(mHandler, this);
			}
		}
		if (config.sr.size() > 0)
		{ // 有传感器
			sensorLayout.setVisibility(View.VISIBLE);
			mHandler.removeCallbacks(GetSensor);
			mHandler.postDelayed(GetSensor, 10000); // 每隔10秒钟查询一次环境数据
		}
		else
		{ // 无传感器
			sensorLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Only mode 0 prompts for network setup, and there is no once-only guard here, so each mode 0
	 * reply shows another dialog.
	 */
	private void AnalyWiFi(int code, String response)
	{
		if (code == config.RESULT_OK)
		{
			try
			{
				JSONObject jso = new JSONObject(response);
				int mode = jso.getInt("mode"); // 是否为APUP模式
				if (mode == 0)
				{ // AP模式
					new AlertDialog.Builder(this).setTitle(getString(R.string.addnetmsg)).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							dialog.dismiss();
							Intent intent = new Intent();
							intent.setClass(AppCtrlActivity.this, netActivity.class);
							startActivity(intent);
						}
					}).show();
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clears the logged-in flag before starting a non-forced login, so the buttons and AnalySearch
	 * treat the app as logged out until it succeeds.
	 */
	public void relogin()
	{ // 重新登录到服务器
		config.isForceLogin = false;
		config.isServer = false;
		logintoserver(config.account, config.password);
	}

	/**
	 * Needs config.curdev to be set; the reply returns as GET_VER and goes to AnalyUrl.
	 */
	private void GetUrl()
	{
		String cmdstr = String.format("{\"sn\":\"%s\",\"sak\":\"%s\",\"ver\":\"%s\"}", config.curdev.m_id, config.curdev.m_sak, config.curdev.m_ver);
		config.SendHttp(mHandler, config.cmd.GET_VER, cmdstr, config.main_url, this); // 发送消息至主服务器获取网址等数据
	}

	private void AnalyUrl(int code, String response)
	{
		if (code == config.RESULT_OK)
		{
			try
			{
				JSONObject jso = new JSONObject(response);
				// Each value is written to curdev and, with PROGRAM 1 (curdev is the switch at
				// cur_sw), to that entry of config.sw.
				config.hswitch cursw = config.PROGRAM == 1 ? config.sw.get(config.cur_sw) : config.curdev;
				config.curdev.isregiste = cursw.isregiste = jso.getInt("register") == 1;
				config.curdev.m_nver = cursw.m_nver = jso.getString("nver");
				config.curdev.upgradeurl = cursw.upgradeurl = jso.getString("url");
				config.curdev.newchecksum = cursw.newchecksum = jso.getInt("checksum");
				// Versions compare as floats, so "1.12" is below "1.9" and starts no upgrade.
				float nver = Float.parseFloat(config.curdev.m_nver);
				float cver = Float.parseFloat(config.curdev.m_ver);
				if (nver > cver)
				{ // 有新版本启动升级HTTP线程
					updateThread upThread = new updateThread(this);
					upThread.start();
				}
				else
				{
					// aboutHandler gets code 460 when no newer version exists and 400 when the
					// request fails; a parse error sends it nothing.
					Message msg = new Message();
					Bundle bd = new Bundle();
					msg.what = config.CTRL_UPGRADE;
					bd.putInt("code", 460);
					msg.setData(bd);
					config.aboutHandler.sendMessage(msg);
				}
			}
			catch (JSONException | NumberFormatException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			Message msg = new Message();
			Bundle bd = new Bundle();
			msg.what = config.CTRL_UPGRADE;
			bd.putInt("code", 400);
			msg.setData(bd);
			config.aboutHandler.sendMessage(msg);
		}
	}

	/**
	 * PROGRAM 1 is the value the heartbeat and AnalyUrl test to keep curdev tied to config.sw at
	 * cur_sw.
	 */
	public void OnSwitch(View v)
	{ // 点击插座按键
		config.PROGRAM = 1;
		Intent intent = new Intent();
		intent.setClass(this, sw_mainActivity.class);
		startActivity(intent);
	}

	/**
	 * PROGRAM 3 selects the light screen; PROGRAM 1 is the only value tested in this class.
	 */
	public void OnLight(View v)
	{ // 点击灯按键
		config.PROGRAM = 3;
		Intent intent = new Intent();
		intent.setClass(this, sp_mainActivity.class);
		startActivity(intent);
	}

	public void OnSensor(View v)
	{ // 点击传感器按键
		// PROGRAM 2 selects the sensor screen before it starts.
		config.PROGRAM = 2;
		Intent intent = new Intent();
		intent.setClass(this, sr_mainActivity.class);
		startActivity(intent);
	}

	public void OnConfig(View v)
	{ // 点击配置按键
		Intent intent = new Intent();
		intent.setClass(this, configActivity.class);
		startActivity(intent);
	}

	/**
	 * STATE_REBOOT sends op 0. The reply comes back as CTRL_RESET, and AnalyReset does nothing
	 * with it.
	 */
	public void Send_Reboot(int ste)
	{
		String cmdstr = String.format(Locale.US, "{\"sn\":\"%s\",\"op\":%d}", config.curdev.m_id, ste);
		config.SendHttp(mHandler, config.cmd.CTRL_RESET, cmdstr, config.curdev.m_url, this); // 发送消息至slave
	}

	public void AnalyReset(int code, String response)
	{
	}

	public void OnLogin(View v)
	{ // 点击登录按键
		Intent intent = new Intent();
		intent.setClass(this, loginActivity.class);
		startActivity(intent);
	}

	public void OnCamera(View v)
	{ // 点击下载IPCAM相关APP
		// With the camera app missing, its store listing opens; otherwise the dialog stays until
		// AnalyCameraAccount dismisses it, whatever the reply code.
		if (!tool.isPkgInstalled("com.revogi.maxcama", this))
		{
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse("market://details?id=com.revogi.maxcama"));
			startActivity(intent);
		}
		else
		{ // 跳转至IPCAM APP
			showdialog.show();
			config.SendHttp(mHandler, config.cmd.GET_CAMERA_ACCOUNT, "{}", config.main_url, this); // 发送消息至主服务器获相取连接参数
		}
	}

	/**
	 * Rebuilds config.detector from the reply. The digit at index 1 of each id picks the reading
	 * kind.
	 */
	private void AnalySensor(int code, String response)
	{
		if (code == config.RESULT_OK)
		{
			sensorname.setText(config.sr.get(0).m_name);
			config.detector.clear();
			try
			{
				JSONObject jso = new JSONObject(response);
				JSONArray jot = jso.getJSONArray("sensor");
				for (int i = 0; i < jot.length(); i++)
				{
					config.detstruct curdet = new config.detstruct();
					JSONObject jsonobj = jot.getJSONObject(i);
					curdet.id = jsonobj.getString("id"); // 详细命令
					curdet.modid = curdet.id.charAt(1) - 0x30;
					curdet.name = jsonobj.getString("sname");
					sr_monitorActivity.DefaultName(this, curdet); // the sensor list's rows keep their names
					curdet.data = jsonobj.getString("data");
					curdet.battery = jsonobj.getInt("batt");
					config.detector.add(curdet);
					if (!curdet.data.equals(""))
					{
						if (curdet.modid == 2)
						{ // 温度
							// Temperature arrives in tenths, offset by 1000: "1235" gives 235,
							// shown as "23.5", and "985" gives -15, shown as "-1.5". Formatting
							// uses the default locale, so a German setting shows "23,5".
							int gwtemp = Integer.parseInt(curdet.data) - 1000;
							sr_temp = String.format("%.1f", gwtemp / 10.0f);
						}
						else if (curdet.modid == 3)
						{ // 湿度值
							sr_humidity = String.format("%d", Integer.parseInt(curdet.data));
						}
						else if (curdet.modid == 8)
						{
							// Type 8 divides by 100, so "100250" shows as "1002.5".
							sr_pre = String.format("%.1f", Float.parseFloat(curdet.data) / 100);
						}
						// All three views are refreshed after every entry with data, so a value
						// not in this reply keeps its earlier text.
						sensortemp.setText(sr_temp);
						sensorhumidity.setText(sr_humidity);
						sensorpre.setText(sr_pre);
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			// Listeners are notified even when parsing stopped partway, so they see whatever
			// entries were added before the error.
			if (config.sr_historyHandler != null)
			{
				config.sr_historyHandler.sendEmptyMessage(1013); // 刷新传感器状态
			}
			if (config.sr_monitorHandler != null)
			{
				config.sr_monitorHandler.sendEmptyMessage(1013); // 刷新传感器状态
			}
		}
	}

	private void PlayMusic()
	{
		// Sends type 0, control 1 and url "0"; the reply returns as SET_PLAYSTATE and goes to
		// AnalyPlayState.
		String cmdstr = String.format(Locale.US, "{\"type\":%d,\"control\":%d,\"url\":\"0\"}", 0, 1);
		config.SendHttp(mHandler, config.lightcmd.SET_PLAYSTATE, cmdstr, config.curdev.m_url, this); // 开启播放音乐
	}

	private void AnalyPlayState(int code, String response)
	{
		if (code == config.RESULT_OK)
		{
			// Only a successful reply sets the flag and tells ctrlThread to play.
			config.Flag_Play = true;
			config.ctrlThread.getHandler().sendEmptyMessage(27); // the station to play, as a "27" datagram
		}
	}

	/**
	 * Passes the server-issued camera username and password to MipcCtrl with keepLogin off and an
	 * empty sn. Any failure code shows a centered long toast.
	 */
	private void AnalyCameraAccount(int code, String response)
	{
		showdialog.dismiss();
		if (code == config.RESULT_OK)
		{
			try
			{
				MipcCtrlCtx ctx = new MipcCtrlCtx();
				ctx.context = this;

				JSONObject jso = new JSONObject(response);
				ctx.user = jso.getString("username");
				ctx.pass = jso.getString("password");
				ctx.keepLogin = false;
				ctx.sn = "";
				new MipcCtrl(ctx);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			Toast toast = Toast.makeText(AppCtrlActivity.this, getResources().getString(R.string.failed), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	public void AnalyGeoFence(int state, String orgID)
	{ // 地理围墙
		String cmdstr = null;
		Message msg = new Message();
		Bundle data = new Bundle();
		msg.obj = mHandler;
		msg.what = config.cmd.CTRL_SWITCH;
		int fencestate = 0;
		// State 1 maps to status 1 and any other value maps to 0.
		if (state == 1)
		{ // 有电
			fencestate = 1;
		}
		else
		{ // 断电
			fencestate = 0;
		}
		// Only IDs starting with "SW" build a command: "SW1234" with state 1 sends
		// {"ID":"SW1234","Num":"0","Status":"1"}, URL-encoded, as "?cmd=<CTRL_SWITCH>&json=...".
		if (orgID.substring(0, 2).equals("SW"))
		{ // 发送给服务器
			String str = String.format(Locale.US, "{\"ID\":\"%s\",\"Num\":\"0\",\"Status\":\"%d\"}", orgID, fencestate);
			cmdstr = String.format(Locale.US, "?cmd=%d&json=%s", config.cmd.CTRL_SWITCH, URLEncoder.encode(str));
		}

		data.putString("url", config.slave_url);
		data.putString("msg", cmdstr);
		msg.setData(data);
		// Skips SendHttp and posts straight to netThread's handler, with mHandler in obj and
		// slave_url in the bundle.
		config.netThread.getHandler().sendMessage(msg); // 发送消息给子线程
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back and Menu both ask before quitting. Returning true consumes the key, so Back never
		// closes the activity without confirmation, and Cancel leaves it open.
		if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_MENU))
		{
			new AlertDialog.Builder(this).setMessage(R.string.quitapp).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
				}
			}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					AppCtrlActivity.this.finish();
				}
			}).show();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
}
