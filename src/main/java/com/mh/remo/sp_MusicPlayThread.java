/*
 * Streams the current music file (config.musiclist at config.music.musicitem) to config.curdev's
 * IP on TCP port 8889. The whole file is read into memory first, then written in chunks of up to
 * 4000 bytes, one every 25 ms. Progress is kept in the shared config.music.filepos, so sending
 * starts from that position. The thread ends by clearing config.playThread.
 */
package com.mh.remo;

import android.os.Handler;
import android.os.Message;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Socket;
import java.net.UnknownHostException;

public class sp_MusicPlayThread extends Thread{
	private int MAX_PACKET=4000;
	private DataOutputStream out;
	Socket s;
	DatagramPacket packet=null;
	public void run(){
		super.run();
		PlayNewFile(config.musiclist.get(config.music.musicitem).path);
	}
	public void PlayNewFile(String filename){		
		try {
			System.out.printf("111 file=%s\n", filename);
			FileInputStream fin=new FileInputStream(filename);			
			int len=fin.available();
			byte[] buffer=new byte[len];
			fin.read(buffer);
			fin.close();
			System.out.printf("len=%d\n", len);		
			s=new Socket(config.curdev.m_ip,8889);
			if(s.isConnected()){
				out = new DataOutputStream(s.getOutputStream());
				System.out.println("socket connect successful");
			}
			else{
				System.out.println("socket connect failed!");
			}
		    buf=new byte[MAX_PACKET];
			// For a 10000-byte file starting at 0, this sends 4000, 4000 and then 2000 bytes, the
			// last chunk cut to what remains.
			while(config.music.filepos<len){
				Thread.sleep(25);
				int len1=MAX_PACKET;
				if(config.music.filepos+MAX_PACKET>len)
					len1=len-config.music.filepos;
				for(int k=0;k<len1;k++){
					buf[k]=buffer[config.music.filepos+k];
				}
				out.write(buf,0,len1);
				out.flush();
				config.music.filepos+=len1;
			}			
				s.close();
		} 
		catch (UnknownHostException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch(Exception e){
			System.out.println("Exception send error ");
			e.printStackTrace();
		}
		// The socket is closed and the thread reference cleared however the stream ended, including
		// after an exception or an interrupt.
		try {
			if(s!=null)
				s.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		config.playThread=null;
	}
	 private byte[] buf;
	 private Handler mHandler=new Handler() {
		@Override
	     public void handleMessage(Message msg) {
		 	switch(msg.what){
		 	case 0:
		 	break;
		 	default:
		 	break;
		 	}
		}	
	 };
}
