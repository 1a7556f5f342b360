/*
 * Shows one row per port of the device in config.curdev, with a name, a picture, an on/off toggle,
 * a timer button and the proview marker, all driven by config.port_switch. The row count comes
 * from config.curdev.m_num, so the per-port arrays config.port_switch, config.SocketPic and
 * config.curdev.pname need at least that many entries. Every click sets config.cur_port to the
 * port number counted from 1 and then posts one of four message codes to the Handler, which reads
 * config.cur_port to find the port.
 */
package com.mh.remo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

public class MySocketView extends BaseAdapter
{
	Context context=null;
	Handler msgHandler = null;        
	public MySocketView(Context context,Handler msgHandler)
	{
		this.context=context;
		this.msgHandler=msgHandler;
	}	
	@Override
	public int getCount() 
	{	
		// The count is the device's port count, not the size of config.sw used in getItem.
		return config.curdev.m_num;
	}
	@Override
	public Object getItem(int position) 
	{
		return config.sw.get(position);
	}
	@Override
	public long getItemId(int position) 
	{
		return position;
	}	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder viewHolder;
		// Final copy, so the listeners capture the position of this binding.
		final int pos = position;
		if(convertView==null)
		{
		  convertView=LayoutInflater.from(context).inflate(R.layout.socket_view, null);
          viewHolder=new ViewHolder();
          viewHolder.socketlayout=(RelativeLayout)convertView.findViewById(R.id.socketlayout);
          viewHolder.name=(TextView) convertView.findViewById(R.id.socketname);
          viewHolder.switchbtn=(ToggleButton)convertView.findViewById(R.id.switchbtn); 
          viewHolder.timerbtn=(Button)convertView.findViewById(R.id.timerbtn);
          viewHolder.imgpic=(ImageView)convertView.findViewById(R.id.imgpic);
          viewHolder.framepic=(RelativeLayout)convertView.findViewById(R.id.framepic);
          viewHolder.proview=(ImageView)convertView.findViewById(R.id.proview);
          // Set only when the row is first built, so a recycled row keeps the position it was
          // created for.
          convertView.setId(position);
          convertView.setTag(viewHolder);
		}
		else 
		{
		  viewHolder=(ViewHolder) convertView.getTag();
		}
		// A device with one port shows the device name; otherwise each row shows its own port
		// name.
		if(config.curdev.m_num==1)
			 viewHolder.name.setText(config.curdev.m_name);	
		else
			 viewHolder.name.setText(config.curdev.pname[position]);	
		// A port_switch of 2 shows proview. Only 1 checks the toggle and enables the timer, so 2
		// or any other value leaves it off with the timer disabled.
		if(config.port_switch[position]==2)
			viewHolder.proview.setVisibility(View.VISIBLE);
		else
		    viewHolder.proview.setVisibility(View.GONE);
		viewHolder.switchbtn.setChecked(config.port_switch[position] == 1);
		viewHolder.timerbtn.setEnabled(config.port_switch[position] == 1);
		// frame drawables are consecutive resources, one per port
		viewHolder.framepic.setBackgroundResource(R.drawable.socketframe1+position);
		// The literal text "null" means no custom picture is stored for this port.
		if(config.SocketPic[position].equals("null"))
		{
			// default socket pictures: three consecutive drawables per port, picked by device mode
			if((config.curdev.m_mode==0)||(config.curdev.m_mode==9))
				viewHolder.imgpic.setImageResource(R.drawable.socket1eu+position*3);
			else if((config.curdev.m_mode==1)||(config.curdev.m_mode==2))
				viewHolder.imgpic.setImageResource(R.drawable.socket1am+position*3);
			else
				viewHolder.imgpic.setImageResource(R.drawable.socket1sw+position*3);
		}
			
		else
		{
			Bitmap bitmap=config.getLocalBitmap(config.SocketPic[position]); //从本地取图片
			viewHolder.imgpic.setImageBitmap(bitmap);
		}
		viewHolder.switchbtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Ports are counted from 1, so row 0 is reported as port 1.
				config.cur_port=pos+1;
				msgHandler.sendEmptyMessage(switchBtnChg);
			}
    	});	
		viewHolder.timerbtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				config.cur_port=pos+1;
				msgHandler.sendEmptyMessage(timerBtnChg);
			}
    	});	
		viewHolder.socketlayout.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				config.cur_port=pos+1;
				msgHandler.sendEmptyMessage(socketLyChg);
			}
    	});	
		viewHolder.imgpic.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				 config.cur_port=pos+1;
				 msgHandler.sendEmptyMessage(socketImgChg);				
			}
		});
		return convertView;
	}  		
	public class ViewHolder 
	{		
		ImageView imgpic;		
		TextView name;
		ToggleButton switchbtn;
		Button timerbtn;
		RelativeLayout socketlayout;
		RelativeLayout framepic;
		ImageView proview;
	} 	
	
	/**
	 * Codes the owning handler must match: 1100 for the toggle, 1101 for the timer button, 1102
	 * for the row and 1103 for the picture.
	 */
	private final static int switchBtnChg=1100;
	private final static int timerBtnChg=1101;
	private final static int socketLyChg=1102;
	private final static int socketImgChg=1103;
}
