/*
 * Broadcasts one UDP discovery command carrying the phone's date, time and shifted UTC hour
 * offset, then handles replies until a receive times out. Each reply is URL-decoded, parsed as
 * JSON into a config.hswitch, and checked for serial length, OEM code and version. It is then
 * appended to config.sw, config.sr or config.sp by config.getDeviceType unless config.isExist
 * already reports it. An unregistered device found while config.isServer is set triggers a REG_DEV
 * request whose reply reaches mHandler, and success is followed by CTRL_RESET to that device. When
 * collection ends, config.AppHandler receives STATE_SEARCH.
 */
package com.mh.remo;

import android.os.Handler;
import android.os.Message;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchDevThread extends Thread{
	DatagramSocket udpSocket;
	private android.content.Context context;
	public SearchDevThread(android.content.Context context_) {
		this.context=context_;
	}
	
	public void run() {
		SimpleDateFormat sDateFormat    =   new   SimpleDateFormat("yyyy-MM-dd", Locale.US); 
        String   date   =   sDateFormat.format(new   Date());  
        SimpleDateFormat stimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        String   time   =   stimeFormat.format(new   Date());  
        
        // The raw offset in milliseconds is divided into whole hours, without daylight saving;
        // UTC+8 gives 8 and is sent as 20, UTC−5 is sent as 7, and UTC+5:30 truncates to 5.
        int zone = TimeZone.getDefault().getRawOffset()/(1000*3600);
        String cmd = String.format(Locale.US, "00dv=all,%s,%s,%d;", date,time,zone+12);
		byte[] msg = new byte[1024];
		DatagramPacket packet = null;
		DatagramPacket recpacket = null;
		String result;
		try {
			udpSocket = new DatagramSocket();
			InetAddress serverAddress = InetAddress.getByName(config.broadcastIP);
			byte data[] = cmd.getBytes();
			packet = new DatagramPacket(data, data.length, serverAddress, 8888);
			packet.setAddress(serverAddress);
			// This 2000 ms timeout is what ends the receive loop below.
			udpSocket.setSoTimeout(2000);
		} catch (Exception e) {
			e.printStackTrace();
		}

		for(int i=0;i<1;i++){
			try {
				udpSocket.send(packet);
				// The loop has no exit of its own and leaves only when an exception is thrown,
				// normally a timeout after 2 s without a reply; each reply that arrives within 2 s
				// of the one before is handled.
				do {
					recpacket = new DatagramPacket(msg, msg.length);
					udpSocket.receive(recpacket);
					if(config.DEBUG) System.out.println(recpacket.getAddress().getHostAddress());
					// The shared buffer is reused, so only getLength bytes are read, and a shorter
					// reply never picks up bytes from an earlier one.
					result = new String(recpacket.getData(),recpacket.getOffset(),recpacket.getLength());
					if(config.DEBUG) System.out.printf("%s %s\n",recpacket.getAddress().getHostAddress(),result);  
					AddDevice(recpacket.getAddress().getHostAddress(),result);
				} while (true);
			} catch (Exception e) {
				if(config.DEBUG) System.out.printf("error time out\n");
			}
		}
		if (udpSocket != null)
			udpSocket.close();
		if(config.DEBUG) System.out.printf("DEV_NUM=%d Sensor_num=%d\n",config.sw.size(),config.sr.size());
		// Sent after the socket is closed, whether or not any device answered.
		config.AppHandler.sendEmptyMessage(config.STATE_SEARCH);
	}
	
	private void AddDevice(String m_ip,String packet){
		System.out.println("add "+packet);
		try
        {
            JSONObject dataJson = new JSONObject(URLDecoder.decode(packet));
            // Only replies whose response field is 0 are used.
            if(dataJson.getInt("response") == 0){
            	JSONObject jsonobj=dataJson.getJSONObject("data");
            	String devid = jsonobj.getString("sn");
            	// The serial must have at least 7 characters, because characters 3, 4–5 and 6 are
            	// read below.
            	if (devid.length() < 7) return;
	        	config.hswitch cursw = new config.hswitch();
	    		cursw.m_ip=m_ip;cursw.m_id=devid;
	    		// With ISOEM set, serial characters 4–5 read as a number must equal 2; for example
	    		// "02" passes and "01" returns.
	    		if(config.ISOEM&&Integer.parseInt(cursw.m_id.substring(4, 6))!=2) return;
	    		// Subtracting 48 turns an ASCII digit into its value, so '3' gives 3; m_num is
	    		// found the same way from index 3.
	    		cursw.m_mode = devid.charAt(6)-48;
	    		cursw.m_name = jsonobj.getString("name");
	    		cursw.isLocal=true;
	    		cursw.m_url=String.format("http://%s/",cursw.m_ip);
	    		cursw.m_mac = jsonobj.getString("mac");
	    		cursw.m_sak = jsonobj.getString("sak");
	    		cursw.m_ver = jsonobj.getString("ver");
	    		// A ver that parses above 2.0, such as "2.1", drops the device; a non-numeric ver
	    		// throws NumberFormatException, which the IllegalArgumentException catch below
	    		// handles.
	    		if(Float.parseFloat(cursw.m_ver)>2.0) return;
	    		cursw.isregiste=jsonobj.getInt("register")==1;
	    		cursw.m_nver = jsonobj.getString("nver");
	    		cursw.isLineTimes=0;
	    		cursw.m_num = cursw.m_id.charAt(3)-48;
	    		if(cursw.m_num>1){
	    			JSONArray nameArray = jsonobj.getJSONArray("pname");
	    			// Names are copied up to the shorter of the JSON array and pname.
	    			for(int i=0;i<nameArray.length()&&i<cursw.pname.length;i++)
	    				cursw.pname[i] = nameArray.getString(i);
	    		}
	            // A non-null reg_url means a registration is pending, so only one is in flight at
	            // a time; further unregistered devices are passed over until AnalyReg clears it.
	            if (!cursw.isregiste&&config.isServer&&reg_url==null) {
	            	String str = String.format("{\"sn\":\"%s\",\"sak\":\"%s\"}",cursw.m_id,cursw.m_sak);
	                config.SendHttp(mHandler,config.cmd.REG_DEV,str,config.slave_url,context);
	            	reg_url = cursw.m_url;
            	reg_sn = cursw.m_id;
				}
	        	System.out.printf("devid=%s\n",devid);
	    		// Type 0 goes to sw and refreshes swHandler when one exists, type 1 goes to sr,
	    		// type 2 goes to sp, and any other type is dropped.
	    		if(!config.isExist(cursw,0)){
	    			int devtype = config.getDeviceType(cursw.m_id);
	    			if(devtype==0) {
	    				config.sw.add(cursw);
	    				if (config.swHandler != null)
	    					config.swHandler.sendEmptyMessage(config.INITDEVLIST);
	    			}
	    			else if(devtype==1) config.sr.add(cursw);
	    			else if(devtype==2) config.sp.add(cursw);
	    		}
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
	}
	
	/**
	 * Holds the target of the pending registration; reg_url stays non-null from the REG_DEV
	 * request until its reply is analysed.
	 */
	String reg_url=null;
	String reg_sn;
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case config.cmd.REG_DEV:
				AnalyReg(msg.getData().getInt("code"));
				break;
			}
		};
	};
	
	/**
	 * On RESULT_OK, sends CTRL_RESET with op 1 to the registered device's own URL; reg_url is
	 * cleared in every case so a later device can be registered.
	 */
	private void AnalyReg(int code){
		if(code == config.RESULT_OK){
			String str = String.format(Locale.US, "{\"sn\":\"%s\",\"op\":%d}", reg_sn,1);
            config.SendHttp(mHandler, config.cmd.CTRL_RESET, str, reg_url, context);
		}
		reg_url=null;
	}
}
