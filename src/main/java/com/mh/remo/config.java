/*
 * Holds the app's process-wide state as static fields, alongside small helpers and the integer
 * codes for commands, replies and handler messages. The state covers three device lists, the
 * current selections, login data, weather, UI handlers and layout sizes. Save methods write single
 * values to sharedPreferences. SendHttp turns a command and JSON body into a query string and
 * queues it on one lazily started NetThread. isExist merges a device into whichever list already
 * holds its id, and quitlogin keeps only local devices after logout.
 */
package com.mh.remo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioRecord;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

public class config {
	public static AudioRecord ar = null;
	public static int bs = 0;
	public static DBManager dbHelper = null;
	public static final String ipCameraPackage = "";
	/**
	 * Null until assigned from outside. savelang, saveurl, savelogmsg, saveswid and SaveSocketPic
	 * call edit() on it without a check, so it must be set before any of them runs; only
	 * saveCamDevice tests it for null.
	 */
	public static SharedPreferences sharedPreferences = null;									//sharedPreferences
	
	/**
	 * Stores the language under the key "language"; commit() writes synchronously before
	 * returning.
	 */
	public static void savelang(int lan) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("language", lan);
		editor.commit();
	}
	
	/**
	 * The key is the account string itself, so each account keeps its own stored slave_url;
	 * account must be set before calling.
	 */
	public static void saveurl() {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(account, slave_url);
		editor.commit();
	}
	
	/**
	 * Writes the current login fields from the static account, password, showname and loginmode,
	 * and sets "save" to 1 to mark that a login has been stored.
	 */
	public static void savelogmsg() {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("log_username",account);
		editor.putString("log_password",password);
		editor.putString("log_showname",showname);
		editor.putInt("save", 1);
		editor.putInt("loginmode", loginmode);
		editor.commit();
	}
	
	/**
	 * Updates the in-memory swid first, so it is current even though the stored copy is written
	 * afterwards.
	 */
	public static void saveswid(String mid) {
		swid = mid;
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("swid", mid);
		editor.commit();
	}
	
	/**
	 * Reads exactly indices 0 to 5, so SocketPic must keep six entries. Entries are inserted
	 * as-is, so each is expected to contain no double quote or backslash, which would break the
	 * JSON.
	 */
	public static void SaveSocketPic() {
		String json = String.format("[\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\"]",SocketPic[0],SocketPic[1],SocketPic[2],SocketPic[3],SocketPic[4],SocketPic[5]);
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The key is the current device id, so each device keeps its own set of pictures.
		editor.putString(curdev.m_id, json);
		editor.commit();
	}
	
	/**
	 * Queues one request on the shared network thread. msg.obj carries the caller's handler and
	 * msg.what the command, so the thread can hand the reply back to that handler.
	 */
	public static void SendHttp(Handler handl,int cmd,String json,String url,Context con) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		String param = "";

		msg.obj = handl;
	 	msg.what = cmd;
		try {
			// Prints the JSON unencoded, before the encoding step below.
			if(DEBUG) System.out.printf("%s?cmd=%03d&json=%s\n",url,cmd,json);
			// cmd is zero-padded to three digits and the JSON is URL-encoded, with %3A and %2C
			// turned back into ':' and ','. For cmd 42 and {"a":1} this gives
			// ?cmd=042&json=%7B%22a%22:1%7D.
			param = String.format(Locale.US,"?cmd=%03d&json=",cmd)+URLEncoder.encode(json,"utf-8").replace("%3A",":").replace("%2C",",");
			bundle.putString("msg", param);
			bundle.putString("url", url);			// 设置下载的url地址
			msg.setData(bundle);
			
		    // The first call creates and starts the single shared NetThread with that call's
		    // context; later calls reuse it and ignore con.
		    if(netThread == null) {
		    	netThread = new NetThread(con);
		  	  	netThread.start();
		    }
		    netThread.getHandler().sendMessage(msg);
		} catch(UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Searches sw, then sr, then sp, comparing ids without regard to case, and stops at the first
	 * match. Mode 0 replaces the stored entry with curdev; any other mode only sets isList on the
	 * stored entry. It returns false and adds nothing when no list holds the id.
	 */
	public static boolean isExist(hswitch curdev,int mode) {
		for(int i=0;i<sw.size();i++) {
			if(sw.get(i).m_id.equalsIgnoreCase(curdev.m_id)) {
				if(mode == 0) {
					// The incoming object carries its own isList, so the stored flag is saved and
					// then written onto the replacement, which is the caller's object itself.
					boolean isList = sw.get(i).isList;
					sw.set(i, curdev);
					sw.get(i).isList = isList;
					// The parameter curdev hides the static field, hence config.curdev. When the
					// replaced entry is the selected one and PROGRAM is 1, the selection points at
					// the new object and swHandler is told to rebuild the list.
					if(i == cur_sw) {
						if(PROGRAM == 1) {
							config.curdev = sw.get(i);
							if (swHandler != null)
								swHandler.sendEmptyMessage(INITDEVLIST);
						}
					}
				}
				else sw.get(i).isList = true;
				return true;
			}
		}
		for(int i=0;i<sr.size();i++) {
			if(sr.get(i).m_id.equalsIgnoreCase(curdev.m_id)) {
				if(mode == 0) {
					// Unlike sw, replacement in sr and sp does not carry over the stored isList.
					sr.set(i, curdev);
				}
				else sr.get(i).isList = true;
				return true;
			}
		}
		for(int i=0;i<sp.size();i++) {
			if(sp.get(i).m_id.equalsIgnoreCase(curdev.m_id)) {
				if(mode == 0) {
					sp.set(i, curdev);
				}
				else sp.get(i).isList = true;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Looks only at the first two characters and is case-sensitive, unlike isExist; for example
	 * "SWP10000000002" gives 0. An id shorter than two characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public static int getDeviceType(String mid) {
		if(mid.subSequence(0, 2).equals("SW")) return 0;
		else if(mid.subSequence(0, 2).equals("SR")) return 1;
		else if(mid.subSequence(0, 2).equals("SP")) return 2;
		return -1;
	}
	
	/**
	 * url is a file path. Returns null when the file can't be read; BitmapFactory also returns
	 * null for data it can't decode.
	 */
	public static Bitmap getLocalBitmap(String url) {
		try (FileInputStream fis = new FileInputStream(url)) {
			return BitmapFactory.decodeStream(fis); // 把流转化为Bitmap图片
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	// 退出登录时只保留本地设备
	public static void quitlogin() {
		// Walks each list backwards, so removing index i does not shift the entries still to be
		// visited.
		for(int i=sw.size()-1;i>=0;i--) {
			if(!sw.get(i).isLocal) sw.remove(i);
		}
		for(int i=sr.size()-1;i>=0;i--) {
			if(!sr.get(i).isLocal) sr.remove(i);
		}
		for(int i=sp.size()-1;i>=0;i--) {
			if(!sp.get(i).isLocal) sp.remove(i);
		}
	}
	
	/**
	 * Compares only over src's length. For example, src {1,2} and obj {1,2,3} give true, while an
	 * obj shorter than src throws ArrayIndexOutOfBoundsException.
	 */
	public static boolean compint(int[] src,int[] obj) {
		for(int i=0;i<src.length;i++) {
			if(src[i] != obj[i]) return false;
		}
		return true;
	}
	
	/**
	 * Does nothing when oldPath doesn't exist, and replaces any file at newPath. Errors are only
	 * printed, so callers can't tell whether the copy succeeded.
	 */
	public static void copyFile(String oldPath,String newPath) {
		try {
			File oldfile = new File(oldPath);
			File file = new File(newPath);
			if(oldfile.exists()) {
				try (InputStream inStream = new FileInputStream(oldfile);
						FileOutputStream fs = new FileOutputStream(file)) {
					// The buffer size sets only the chunk length; read returns -1 at end of
					// stream, and only byteread bytes of each chunk are written.
					byte[] buffer = new byte[1444];
					int byteread;
					while((byteread = inStream.read(buffer)) != -1) {
						fs.write(buffer, 0, byteread);
					}
				}
			}
		} catch(Exception e) {
			System.out.println("copy file error");
			e.printStackTrace();
		}
	}
	
	public static void saveCamDevice() {
		// Each entry is written with a leading comma, and substring(1) drops the first one. Two
		// devices give [{..},{..}], and an empty list gives []. Field values are inserted
		// unescaped.
		StringBuffer val = new StringBuffer();
		String str = "[";
		for(int i=0;i<camDevices.size();i++) {
			val.append(String.format(",{\"id\":\"%s\",\"name\":\"%s\",\"password\":\"%s\"}",camDevices.get(i).id,camDevices.get(i).name,camDevices.get(i).password));
		}
		if(camDevices.size() > 0) {
			str += val.substring(1);
		}
		str += "]";
		if(sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("camDevices", str);
			editor.commit();
		}
	}
	
	@SuppressLint("NewApi")
	public static int getScreenWidth(Context context) {
		// "window" is the value of Context.WINDOW_SERVICE. The result is the default display's
		// width in pixels.
		WindowManager windowManager = (WindowManager) context.getSystemService("window");
		Display display = windowManager.getDefaultDisplay();
		return display.getWidth();
	}
	
	public static int getScreenHeight(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService("window");
		return windowManager.getDefaultDisplay().getHeight();
	}
	
	public static boolean	HAVE_INTERNET = true;
	/**
	 * When true, SendHttp prints every request to standard output.
	 */
	public static boolean 	DEBUG = true;							// 调试模式
	public static boolean	ISOEM = true;
	/**
	 * isExist replaces curdev and signals swHandler only when this is 1.
	 */
	public static int		PROGRAM = 1;
	public static sp_MusicThread ctrlThread;
	public static sp_danceMusic danceThread;
	public static boolean	isServer = false;
	public static MySimpleAdapter sp_listItemAdapter;
	public static MySimpleAdapter sr_listItemAdapter;
	public static MySimpleAdapter tag_listItemAdapter;
	public static String appver = "1.44";
	public static boolean	isuser = false;
	
	public static swrule sw_newrule;
	
	/**
	 * Created and started by the first SendHttp call, then shared by all later calls.
	 */
	public static NetThread netThread = null;
	public static weathThread weathThread = null;
	public static loginThread loginThread = null;
	
	public static boolean	isAp = false;
	public static String	broadcastIP = "192.168.1.1";
	
	public static CookieStore mCookieStores = new BasicCookieStore();
	public static DefaultHttpClient mHttpsClient = new DefaultHttpClient();
	public static BasicHttpContext mHttpsContext = new BasicHttpContext();
	
	public static CookieStore mCookieStore = new BasicCookieStore();
	public static DefaultHttpClient mHttpClient = new DefaultHttpClient();
	public static BasicHttpContext mHttpContext = new BasicHttpContext();
	
	public static int	reslevel = 0;
	public static double latitude = 0, longitude = 0;
	public static String location = "";
	public static String sublocation = "";
	public static String temp = "---";
	public static String temp_min = "-";
	public static String temp_max = "-";
	public static String humidity = "60%";
	public static String pressure = "1000";
	public static String address = "";
	public static int weatherid = 0;
	public static String weathericon = "01d";
	public static Handler srHandler;
	public static Handler swHandler;
	public static Handler AppHandler = null;
	public static Handler aboutHandler = null;
	public static Handler logHandler = null;
	public static Handler sr_historyHandler = null;
	public static Handler sr_monitorHandler = null;
	public static Dialog msgdlg;
	
	public static DisplayMetrics dm = new DisplayMetrics();					// 分辨率
	public static int	MAX_DEV = 50;
	
	public static String qqid = "YOUR_QQ_APP_ID";
	public static String sinaid = "YOUR_SINA_APP_KEY";
	public static String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	
	/**
	 * Also serves as the preferences key under which saveurl stores slave_url.
	 */
	public static String account = "";
	public static String password = "";
	public static String showname = "";
	public static int loginmode = 0;
	public static boolean isForceLogin = false;
	/**
	 * Separate from the "save" preference that savelogmsg writes; nothing shown here reads or sets
	 * it.
	 */
	public static int isSave = 0;
	public static float cash = 0.1f;
	public static int unit = 0;
	public static int lang = 0;
	
	/**
	 * Replaced in memory and in preferences together by saveswid.
	 */
	public static String swid = "0";
	/**
	 * Only the default of hswitch.m_num reads this. The other six-slot arrays, such as
	 * port_switch, SocketPic, pname and master, are sized by literals, so changing this alone does
	 * not resize them.
	 */
	public static int MAX_PORT = 6;
	
	public static int ploc = 50;
	public static int Rot_Radius = 277;
	public static int Btn_Radius = 114;
	public static int Br_Radius = 70;
	public static int Lay_Radius = 340;
	
	public static int start_x = 10,start_y = 100;
	public static int end_x = 430,end_y = 330;
	public static int chart_width = 60;
	public static int chart_interval = 30;
	/**
	 * Thirty labels, matching the length of lineData.
	 */
	public static String[] coord_x = {"","","","","","","","","","","","","","","","","","","","","","","","","","","","","",""};
	public static float[] lineData = new float[30];
	public static float min_y = 0,max_y = 100;
	public static int max_x = 24,sect_x = 6,sect_y = 5;
	public static String unit_x = "Day",unit_y = "Watter";
	public static int cur_history_wat = 0;
	public static int cur_type_wat = 0;
	
	/**
	 * Must keep six entries, because SaveSocketPic reads indices 0 to 5 by position.
	 */
	public static String[] SocketPic = {"null","null","null","null","null","null"};
	public static int PicFix = 140;
	
	public static int RESULT_TIMEOUT = 0;
	public static int RESULT_OK = 200;
	public static int RESULT_FAILED = 400;
	public static int RESULT_UNLINE = 500;
	
	/**
	 * Selected device. isExist may swap in the list's stored object, and SaveSocketPic uses its
	 * m_id as the key.
	 */
	public static hswitch curdev = new hswitch();
	/**
	 * Record shared by the sw, sr, sp and tagdev lists. isExist matches on m_id, and quitlogin
	 * keeps an entry only when isLocal is true.
	 */
	public static class hswitch {
		public String m_ip = "";
		public String m_id = "";
		public String m_name = "";
		public int m_mode = 0;
		public String m_mac = "000000000000";
        public String m_sak = "000000000000";
        public String m_ver = "0.00";
        public String m_nver = "0.00";
		public int m_num = MAX_PORT;
		public boolean isLocal = true;
		public boolean isregiste = false;
		public boolean isUpgrade = false;
		public int 		isLineTimes = 0;
		/**
		 * Set to true by isExist in any mode other than 0. On an sw entry, replacement in mode 0
		 * keeps the stored value.
		 */
		public boolean  isList = false;
		public boolean  isProtect = false;
		public String	upgradeurl = "";
		public int		newchecksum = 0;
		public String	m_url = "";
		/**
		 * Six names, one per slot, independent of m_num.
		 */
		public String[] pname = {"","","","","",""};
	}
	
	public static MySimpleAdapter sw_listItemAdapter = null;
	public static ArrayList<HashMap<String, Object>> sw_listItem = new ArrayList<HashMap<String, Object>>();				//SW的列表
	public static ArrayList<hswitch> sw = new ArrayList<hswitch>();
	public static ArrayList<hswitch> tagdev = new ArrayList<hswitch>();
	public static ArrayList<swrule> sw_rulelist = new ArrayList<swrule>();
	
	public static String main_url = "https://www.plugcloud.example/services/ajax.html";
	public static String loginurl = "https://www.plugcloud.example/login.html";
	public static String forgoturl = "https://www.plugcloud.example/login_forgotpsw.html";
	public static String slave_url = "";
	public static String sw_url = "http://192.168.1.1";
	/**
	 * Index into sw. isExist compares the replaced index against it to decide whether to refresh
	 * curdev.
	 */
	public static int 	cur_sw = 0;								// 列表的选择
	public static int 	cur_port = 0;
	public static int 	czwatt = 0;
	
	/**
	 * Package-private and not final, so these values can be reassigned at run time.
	 */
	public static class code {
		static int  RESPONSE_OK = 200;
		static int  RESPONSE_ERROR = 400;
		static int  SESSION_TIMEOUT = 401;
		static int  PASSWORD_FAILED = 402;
	}
	
	/**
	 * SendHttp formats these with %03d, so CTRL_TIME 24 is sent as "024". GET_DEV_LST and GEOFENCE
	 * share 500, so a switch on the value can carry only one of them as a case.
	 */
	public static class cmd {
		static final int SET_WIFI = 1;               // 设置无线SSID
		static final int GET_SIGNAL = 2;             // 获取信号强度
		static final int GET_WIFI = 3;               // 获取无线SSID
		
		static final int CTRL_SWITCH = 200;          // port on or off
		static final int CTRL_NAME = 201;            // smartplug name set 
		static final int CTRL_MASTER = 202;			 // master_slave 
		static final int CTRL_DELAY = 204;           // timer delay operation(on/off)
		static final int CTRL_TIME = 24;             // operation timer
		static final int CTRL_CASH = 205;            // Cash Ratio
		static final int CTRL_RULE = 206;			 // Timers
		static final int CTRL_RANDOM = 207;          // random operation
		
		static final int GET_DEV_INFO = 42;          // device information
		static final int GET_HISTORY_SW = 43;        // history power Month,Year:4
		static final int GET_SWITCH = 46;            // get socket state
		
		static final int GET_DEV_LST = 500;          // get device list
		static final int GEOFENCE = 500;				 // Fence
		static final int GET_VER = 501;				 // device verion
		static final int GET_DEV_TIME = 502;			 // device time
		static final int GET_HISTORY_WAT = 510;      // power watt
		static final int GET_CUR_WAT = 511;          // current power watt
		static final int GET_MASTER = 512;          // master_slave 
		static final int GET_TIMER = 515;            // get timers
		static final int GET_RULE = 516;             // get Rule
		static final int GET_RANDOM = 517;          // random operation
		
		static final int GET_REPEATER = 520;            // Get repeater
		static final int GET_SENSOR_RULE = 530;         // sensor rule
		static final int GET_SENSOR_DATA = 531;         // sensor data
		static final int GET_HISTORY_SENSOR = 532;     	// history sensor data
		static final int CTRL_REPEATER = 114;            // Control repeater
		static final int CTRL_SENSOR = 230;				// Control Sensor   230
		static final int CTRL_SENSOR_NAME = 231;			// Control name   231
		
		static final int  GET_CAMERA_ACCOUNT = 540;     //获取摄像头账号

		static final int GET_SLAVEURL = 100;          // 获取p2p的url
		static final int LOGIN_IN = 101;              // 登录
		static final int REG_NEWDEV = 110;            // 添加设备 
		static final int REG_DEV = 111;               // 注册设备
		static final int DEL_DEV = 112;               // 删除设备 
		static final int FORGOT_PASSWORD = 113;       // 忘记密码 
		static final int SEND_FEEDBACK = 115;         // 发送Feedback
		static final int CTRL_RESET = 120;			  // reset the socket 
	}
	
	/**
	 * Shares its numeric range with cmd: GET_ISPLAY is 46, the same as cmd.GET_SWITCH, so the
	 * value alone does not tell which class it came from.
	 */
	public static class lightcmd {
		static final int GET_LIGHTLIST = 40;          // 获取智能灯的列表
		static final int GET_ADDBLE = 45;			  //is add bluetooth
		static final int GET_ISPLAY = 46;			  // strategy play
		static final int SET_SN = 34;
		
		static final int GET_LIGHTSTATE = 551;          // 获取智能灯的状态
		static final int SET_LIGHT = 250;          // 设置智能灯的状态
		
		static final int SET_RULE = 251;			  // set light rule
		static final int GET_RULE = 552;			  // get light rule
		
		
		static final int CMD_EDIT = 100;
		static final int CMD_FLING = 101;
		static final int CMD_SCENE = 102;
		static final int CMD_LIGHT = 104;
		static final int CMD_SCENE_BR = 105;			//场景光线功能模式
		
		
		static final int SET_PLAYSTATE = 253;
		
		static final int GET_SPEAK = 41;

	}
	
	public static int cur_sr = 0;						// 传感器列表的选择
	public static int cur_sensor = 0;
	public static int cur_rule = 0;
	public static int[] port_switch = new int[6];
	
	public static ArrayList<hswitch> sr = new ArrayList<hswitch>();					//SR数据列表
	public static ArrayList<detstruct> detector = new ArrayList<detstruct>();						//设备链接
	public static ArrayList<detstruct> trigdetector = new ArrayList<detstruct>();						//设备链接
	public static ArrayList<HashMap<String, Object>> sr_listItem = new ArrayList<HashMap<String, Object>>();
	public static ArrayList<HashMap<String, Object>> tag_listItem = new ArrayList<HashMap<String, Object>>();
	public static ArrayList<ruledata> sr_rulelist = new ArrayList<ruledata>();
	
	/**
	 * Plain record with package-private fields, held in the detector and trigdetector lists.
	 */
	public static class detstruct {
		int 	modid = 0;
		int		battery = 0;
		String  id = "";
		String  name = "";
		String  data = "";
	}
	
	public static class OP {
        String   id = "02000000";
        int		 condition = 0;
        int		 data = 20;
        int		 hum = 20;
    }
	
	/**
	 * Template for a rule: tagport has one entry per slot (six), and weekday one per day (seven).
	 * sr_newrule starts from these defaults.
	 */
	public static class ruledata {
        int          isenable = 1;
        OP           op = new OP();
        String       tagid = "SWP10000000002";
        int[]        tagport = {2,2,2,2,2,2};
        
        int		 	 delaytime = 20;
        int          isopen = 0;
        int          operation = 2;
        int          spk = 0;
        int[]		 weekday = new int[7];
        String		 starttime = "06:00";
        String		 endtime = "12:00";
    }
	
	public static ruledata sr_newrule = new ruledata();
	
	public static int	curTag = 0;
	public static Handler	spHandler = null,muHandler = null,device_handler = null;
	public static ArrayList<hswitch> sp = new ArrayList<hswitch>();				//SP数据列表
	public static sp_MusicPlayThread playThread = null;
	public static musicstruct music = new musicstruct();
	public static int cur_sp = 0;
	public static String play_url = "http://192.168.0.1";
	public static boolean Flag_Play = false;

	public static int curpage = 0,pagesize = 1;
	public static int clr_width = 554,clr_height = 554;
	public static int RADIUS = 116;
	public static int lysize = 680;
	public static int SIZE = 195;
	public static int layX = 0,layY = 0;
	public static int clrX = 0,clrY = 0;
	public static int laySceneX = 180,laySceneY = 212;
	public static int flagwidth = 180-100;
	public static int ptX = 40;
	public static int ptY = 70;
	public static int point_width = 82;
	public static int point_height = 80;
	public static int scandev = 0;

	public static int curBulb = 0,curRule = 0,curScene = 0;
	public static ArrayList<HashMap<String, Object>> sp_listItem = new ArrayList<HashMap<String, Object>>();
	public static ArrayList<scenestruct> SceneList = new ArrayList<scenestruct>();
	public static boolean isPlaying = false;
	public static ArrayList<light> BulbArray = new ArrayList<light>();
	
	public static ArrayList<Integer> curSceneBulb= new ArrayList<Integer>();
	
	public static class light {
        String	 m_name = "";
        String	 m_id = "80000000";
        int		 spkmode = 0;
        int 		 br = 50;
        int       color = 0;
        int 		 x = 100;
        int       y = 100;
        int		 curVolume = 50;
    }
	// The speaker's own light: config.light.br and the like name this field, not the class. Each light
	// of a scene is a light object of its own.
	public static light light = new light();
	
	public static class scenestruct {
        int			id = 0;
        String		name = "";
        String 		pic = "";
        String  	rule = "[{\"name\":\"SPEAK\",\"id\":\"80000000\",\"color\":255,\"br\":50,\"x\":0,\"y\":0}]";
    }
	
	public static class sprule {
		String 		name = "rule";
        int			isenable = 1;                        
        int  		spk = 0;   
        String 		id = "80000000";
        /**
         * 0xFFFFFFFF does not fit in a positive int, so color stores -1, which is all bits set.
         */
        int 		color = 0xFFFFFFFF;
        int 		br = 0;
        int 		x = 100;
        int 		y = 100;
        int[]		weekday = {1,0,0,0,0,0,1};
        String		starttime = "06:00";
        String		endtime = "12:00";
    }
	
	/**
	 * day, distanceTime and id default to 0. The port array has six slots, weekday seven, date
	 * three and time two.
	 */
	public static class swrule {
		public int day;
		public int distanceTime;
		public int id;
		String starttime = "06:00";
		String endtime = "12:00";
		String name = "Rule";
		public int[] port = new int[6];
		public boolean isenable = true;
		public int[] weekday = new int[7];
		public int[] date = new int[3];
		public int[] time = new int[2];
	}
	
	public static ArrayList<sprule> sp_rulelist = new ArrayList<sprule>();				
	public static sprule sp_newrule = new sprule();					
	public static ArrayList<radioinfo> radiolist = new ArrayList<radioinfo>();					
	public static ArrayList<musicinfo> musiclist = new ArrayList<musicinfo>();
	/**
	 * Six slots, each starting at 2, like ruledata.tagport.
	 */
	public static int[]			   master = {2,2,2,2,2,2};
	public static float[]		   port_vol = {0,0,0,0,0,0};
	public static float			   amp = 0;
	
	public static boolean isModify = true;
	
	/**
	 * Raw ArrayList, so element types are not checked at compile time.
	 */
	public static ArrayList radio_url = new ArrayList();
	public static class radioinfo {
		public String name = "";
		public String url = "";
	}
	
	public static class musicinfo {
		public String name="";
		public String artist="";
		public String path="";
		public int duration=0;
	}
	
	public static class musicstruct {
		int musicmode = 1;
		int musicitem = 0;
		int musiclen = 0;
		int filepos = 0;
		int filesec = 0;
	}
	
	/**
	 * Message codes for handlers. Values in this group and the following ones must stay distinct
	 * where the same handler receives them.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_SEARCH = 1000;
	public static final int STATE_LOGIN = 1001;
	public static final int STATE_DEVLST = 1002;
	public static final int STATE_SESSION = 1003;
	public static final int STATE_DEVLIST = 1005;
	public static final int STATE_TAB = 1006;
	public static final int MODIFY_COLOR = 1007;
	public static final int STATE_REBOOT = 1009;
	public static final int STATE_GETLIGHTLIST = 1012;
	public static final int STATE_SETRULE = 1011;
	public static final int STATE_PLAYMUSIC = 2025;
	public static final int EXIT_FINISH = 5000;
	//===============state===================
	public static final int LOGIN_SERVER 	= 1013;//登陆服务器
	public static final int LOGIN_QQSERVER	= 1014;//登陆服务器
	public static final int LOGOUT_QQSERVER	= 1015;//登出服务器
	public static final int LOGIN_SINASERVER	= 1016;//登陆服务器
	public static final int LOGOUT_SINASERVER	= 1017;//登出服务器
	public static final int LOGIN_TWSERVER	= 1018;//登陆服务器
	public static final int LOGOUT_TWSERVER	= 1019;//登出服务器
	public static final int GET_WEATHER	= 1020;//获取天气
	public static final int GET_GPS	= 1021;//获取GPS
	public static final int GET_FACEBOOK_ID	= 1022;//获取FACEBOOKID
	public static final int LOGIN_FBSERVER	= 1023;//登陆FB服务器
	
	public static final int GET_QQ_NAME	= 1024;//获取QQ名称
	
	/**
	 * Sits well outside the 1000 to 5002 range of the other codes in this class.
	 */
	public static final int RULE_ACTIVITY	= 10000;
	
	public static final int PLAY_PLAYING		= 1211;
	public static final int PLAY_SUCCESSFUL		= 1212;//音乐播放成功
	public static final int PLAY_FAILED		= 1210;//音乐播放失败
	public static final int PLAY_MUSIC		= 1213;
	public static final int PAUSE_MUSIC		= 1214;
	public static final int REPLAY_MUSIC	= 1215;
	public static final int PLAY_START		= 1216;
	public static final int PLAY_STOP		= 1217;
	public static final int PLAY_SECOND		= 1218;
	public static final int PLAY_PAUSE		= 1219;
	public static final int UDP_SETVOLUME		= 1220;
	
	public static final int MSG_LONG_SENSOR   = 1130;//长时间无数据显示--
	public static final int CTRL_UPGRADE   = 5001;//升级
	public static final int GET_SENSOR_HISTORY   = 1120;
	/**
	 * Written to preferences as one JSON array by saveCamDevice, in list order.
	 */
	public static ArrayList<camDevice> camDevices = new ArrayList<camDevice>() ;
	public static class camDevice
	{
		public String id;
		public String name;
		public String password;
	}
	/**
	 * isExist sends this to swHandler after replacing the selected sw entry.
	 */
	public static final int INITDEVLIST   = 5002;
	public static final int CONFIG_SWITCH = 1100;//显示配制项
	public static final int CONFIG_TIMER  = 1101;//配置定时---
	public static final int CONFIG_LIST   = 1102;//配置列表
	public static final int CONFIG_PIC    = 1103;//配置pic
	public static final int CONFIG_RULE   = 1104;//配置rule
	public static final int CONFIG_EDITRULE   = 1105;//修改配置rule
	public static final int CONFIG_SENSOR_ITEM  = 1106; //显示SENSOR的
	
	
	public static boolean isdance = false;
}
