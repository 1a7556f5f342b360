/*
 * Downloads an upgrade image over HTTP on its own thread and pushes it to the current device over
 * UDP. Each outcome goes to config.aboutHandler as a CTRL_UPGRADE message whose bundle holds a
 * numeric "code". run calls download, which POSTs to config.curdev.upgradeurl, keeps the body as
 * chars in updateData and then calls write2client. write2client checks the whole-file sum against
 * config.curdev.newchecksum and sends the data in numbered chunks to port 8888, waiting for a JSON
 * reply to each. It then sends a closing packet with the file size and sum. Code 200 marks success
 * and every other code marks the failing stage.
 */
package com.mh.remo;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class updateThread extends Thread{

	/**
	 * Downloaded body, one char per element; each char is sent as its low 8 bits through the
	 * (byte) casts in write2client.
	 */
	public char[] updateData;
	/**
	 * Sum of every char of updateData, set in write2client and reused in the closing packet.
	 */
	private int fcheck=0;
	public updateThread(Context con)
	{
		
	}
	@Override
	public void run()
	{
		download();
	}
	private void download(){ 

        System.out.printf("url=[%s]\n",config.curdev.upgradeurl);
        HttpPost httpRequest =new HttpPost(config.curdev.upgradeurl); 
        try 
		{ 
        	HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			String strResult = EntityUtils.toString(httpResponse.getEntity());

        	// A failed request or unreadable body skips write2client and reports code 450, the
        	// same code a checksum mismatch reports.
        	updateData=strResult.toCharArray();
			System.out.println("resultByte length:"+ "+resultByte.length+,strResult length:" + strResult.length()+":"+updateData.length);
			System.out.println("update data byte length:" + strResult.getBytes().length+", char length:"+strResult.toCharArray().length);
			write2client();
			 
		} catch (Exception e) {
			
			System.out.println("time out");
			Message msg2 = new Message();//define a new message 
            Bundle bundle=new Bundle();
            msg2.what = config.CTRL_UPGRADE;
            bundle.putInt("code", 450);
            msg2.setData(bundle);
			config.aboutHandler.sendMessage(msg2);
			e.printStackTrace();
			
		} 

	}
	public void write2client(){
		// 1024 payload bytes plus 22 more: header bytes 0 to 20 and one chunk checksum byte after
		// the payload. Every data packet goes out at this full length.
		byte[] sendData = new byte[1024+22];
		byte[] rec = new byte[128];
		// Sequence number starting at 1, written to byte 18 and expected back as "num" in the
		// reply.
		int item=1;
		// Count of updateData chars already acknowledged by the device.
		int cpt=0;
		int pkt;
		// Consecutive failures, shared by the rejection and exception paths and reset to 0 after
		// each acknowledged chunk.
		int errortimes=0;
		
		// The "80" prefix and device id are written once; per-packet fields start at byte 18 and
		// overwrite whatever lies there.
		byte[] msg=(new String("80"+config.curdev.m_id)).getBytes();
		for(int i=0;i<msg.length;i++)
        {
        	sendData[i]=msg[i];
        }
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			InetAddress serverAddress = InetAddress.getByName(config.curdev.m_ip);//服务器ip地址
			System.out.printf("start write length=%d,cpt=%d\n",updateData.length,cpt);
			int newchecksum = config.curdev.newchecksum;

			fcheck=0;
			// Int sum of char values; it must equal newchecksum exactly before anything is sent.
			for(int i=0;i<updateData.length;i++)
			{
				fcheck+=updateData[i];
			}
			
			if(fcheck !=newchecksum) //检查文件校验和正确不？
			{
				System.out.println("checksum error");
				Message msg2 = new Message();//define a new message 
		        Bundle bundle=new Bundle();
		        msg2.what = config.CTRL_UPGRADE;
		        bundle.putInt("code", 450);
		        msg2.setData(bundle);
				config.aboutHandler.sendMessage(msg2);
				socket.close();
				return;
			}
			
			
			// cpt only moves on an acknowledged chunk, so a rejected or failed chunk is resent
			// with the same item number.
			while(updateData.length>cpt)
			{
				sendData[18] = (byte)item;
				pkt=0;
				// Example: 1030 chars give a first chunk of 1024 and a second of 6, which the next
				// step pads to 8.
				if((updateData.length-cpt) >=1024) {pkt=1024;}
				else
				{
					pkt=updateData.length-cpt;
				}

				// Rounds pkt up to a multiple of 4; 6 becomes 6 + (4 - 2) = 8.
				if(pkt%4 !=0)
				{
					pkt+=4-pkt%4;
				}
				// Padded length big-endian in bytes 19 and 20; 1024 gives 4 and 0.
				sendData[19]=(byte)(pkt/256);
				sendData[20]=(byte)(pkt%256);
				int pcheck=0;
				
				// Padding positions past the end of the data are zeroed, and only real chars count
				// toward pcheck.
				for(int i=0;i<pkt;i++)
				{
					if((cpt+i)<updateData.length)
					{
						sendData[21+i]=(byte)(updateData[cpt+i]);
						pcheck+=updateData[cpt+i];
					}
					else
					{
						sendData[21+i]=0;
					}
					
				}
				// Low 8 bits of the chunk sum, placed right after the payload; a 1024-byte chunk
				// puts it at byte 1045.
				sendData[pkt+21]=(byte)(pcheck&0x0ff);
				
				try{
				DatagramPacket packet = new DatagramPacket(sendData, sendData.length, serverAddress, 8888);
				DatagramPacket recpacket = new DatagramPacket(rec, rec.length);
				// After 10 seconds without a reply, receive throws and the catch below counts the
				// failure.
				socket.setSoTimeout(10*1000);
				packet.setAddress(serverAddress);  
				socket.send(packet);
				socket.receive(recpacket);
				String recdata = new String(recpacket.getData());
				System.out.println(recdata);
				// The first 18 characters of the reply are skipped and the rest is URL-decoded
				// into JSON. The reply must carry code 200 and num equal to this item.
				org.json.JSONObject dataJson = new org.json.JSONObject(java.net.URLDecoder.decode(recdata.substring(18)));
				if((dataJson.getInt("code") != 200) || (dataJson.getInt("num") != item))
				{
					// The check runs before the increment, so six rejections pass and the seventh
					// reports code 451.
					if(errortimes>=6)
					{
						Message msg2 = new Message();//define a new message 
				        Bundle bundle=new Bundle();
				        msg2.what = config.CTRL_UPGRADE;
				        bundle.putInt("code", 451);
				        msg2.setData(bundle);
						config.aboutHandler.sendMessage(msg2);
						socket.close();
						return;
					}

					errortimes++;
					continue;
					
				}
				else
				{
					errortimes=0;
					System.out.printf("item=%d",item);
					item++;
					cpt+=pkt;
				}
				
				} catch (Exception e) {
					// An exception, such as a timeout or a malformed reply, reports 452 once
					// errortimes reaches 3, and that count includes earlier rejections. Otherwise
					// the same chunk is resent.
					if(errortimes>=3)
					{
						Message msg2 = new Message();//define a new message 
				        Bundle bundle=new Bundle();
				        msg2.what = config.CTRL_UPGRADE;
				        bundle.putInt("code", 452);
				        msg2.setData(bundle);
						config.aboutHandler.sendMessage(msg2);
						socket.close();
						return;
					}
					errortimes++;
				}
			}
			System.out.printf("fcheck=%x\n",fcheck);
			
			//这里发送长度为零
			sendData[18] = (byte)item;
			sendData[19]=0;
			sendData[20]=0;
			//这里填充升级的文件大小和校验和
			sendData[21] = (byte)(updateData.length/0x1000000);
			sendData[22] = (byte)((updateData.length%0x1000000)/0x10000);
			sendData[23] = (byte)((updateData.length%0x10000)/0x100);
			sendData[24] = (byte)(updateData.length%0x100);
			// Only the low 16 bits of fcheck are sent, high byte first.
			sendData[25] = (byte)((fcheck%0x10000)/0x100);
			sendData[26] = (byte)(fcheck%0x100);
			
			//该包判断是否升级成功和验证校验和
			DatagramPacket packet = new DatagramPacket(sendData, 27, serverAddress, 8888);
			DatagramPacket recCheck = new DatagramPacket(rec, rec.length);
			socket.send(packet);
			socket.receive(recCheck);
			// Uses the received offset and length, so leftover bytes from longer earlier replies
			// in rec are excluded.
			String rc = new String(recCheck.getData(),recCheck.getOffset(),recCheck.getLength());
			System.out.printf("rc=%s\n",rc);
			
			org.json.JSONObject dataJson = new org.json.JSONObject(java.net.URLDecoder.decode(rc.substring(18)));
			// The device must confirm the closing packet with code 200 and the same item;
			// otherwise the result is 453.
			if((dataJson.getInt("code") != 200) || (dataJson.getInt("num") != item))
			{
				Message msg2 = new Message();//define a new message 
		        Bundle bundle=new Bundle();
		        msg2.what = config.CTRL_UPGRADE;
		        bundle.putInt("code", 453);
		        msg2.setData(bundle);
				config.aboutHandler.sendMessage(msg2);
			}
			else
			{
				Message msg2 = new Message();//define a new message 
		        Bundle bundle=new Bundle();
		        msg2.what = config.CTRL_UPGRADE;
		        bundle.putInt("code", 200);
		        msg2.setData(bundle);
				config.aboutHandler.sendMessage(msg2);
			}
			
			socket.close();
			
		} catch (Exception e) {
			// Setup or closing-packet failures, including a closing-reply timeout (there is no
			// retry here), report code 400.
			System.out.printf("update failed\n");
			socket.close();
			Message msg2 = new Message();//define a new message 
	        Bundle bundle=new Bundle();
	        msg2.what = config.CTRL_UPGRADE;
	        bundle.putInt("code", 400);
	        msg2.setData(bundle);
			config.aboutHandler.sendMessage(msg2);
			
		}
		
	}
}
