/*
 * Lists sensor-triggered rules from config.sr_rulelist. Each row shows the rule's time window,
 * weekdays and a sentence naming the trigger sensor, the target device and the open or close
 * action, and rules that are off are drawn gray. For each row, getView finds the sensor name by
 * matching the rule's op.id against config.trigdetector and the device name by matching tagid
 * against config.tagdev, so those lists should be loaded before the rows are drawn. Taps and long
 * presses set config.cur_rule to the row index and then post message 1104 or 1105 to the
 * constructor's Handler, which reads config.cur_rule to find the rule.
 */
package com.mh.remo;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MySensorRuleItem extends BaseAdapter
{
	/**
	 * Used to inflate rows and to resolve the message and day strings.
	 */
	Context context=null;
	/**
	 * Receives the tap and long-press messages, so it must be non-null before any row is touched.
	 */
	Handler msgHandler = null;       
	public MySensorRuleItem(Context context,Handler msgHandler)
	{
		this.context=context;
		this.msgHandler=msgHandler;
	}	
	@Override
	public int getCount() 
	{	
		return config.sr_rulelist.size();
	}
	@Override
	public Object getItem(int position) 
	{
		return config.sr_rulelist.get(position);
	}
	@Override
	public long getItemId(int position) 
	{
		// Row ids are plain positions, so an id moves to another rule when earlier rules are
		// removed.
		return position;
	}	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{			
	    // Final copy for the listeners, also used as the index in the name lookups.
	    final int pos = position;
		ViewHolder viewHolder;
		// A row is inflated only when there is none to recycle; the textop view is extra compared
		// with the plain rule rows.
		if(convertView==null)
		{
		  convertView=LayoutInflater.from(context).inflate(R.layout.sr_ruleitem, null);
          viewHolder=new ViewHolder();
          viewHolder.starttext=(TextView) convertView.findViewById(R.id.starttext);
          viewHolder.stoptext=(TextView) convertView.findViewById(R.id.stoptext);
          viewHolder.textday=(TextView) convertView.findViewById(R.id.textday);
          viewHolder.rulelayout=(RelativeLayout)convertView.findViewById(R.id.rulelayout);
          viewHolder.startview=(TextView) convertView.findViewById(R.id.startview);
          viewHolder.endview=(TextView) convertView.findViewById(R.id.endview); 
          viewHolder.textop=(TextView) convertView.findViewById(R.id.textop);            
          // Set only when the row is first built, so a recycled row keeps the position it was
          // created for.
          convertView.setId(position);
          convertView.setTag(viewHolder);
		}
		else 
		{
		  viewHolder=(ViewHolder) convertView.getTag();
		} 
			// Rules with isenable 0 are drawn in gray. Others get back the colors of the layout
			// (and of the light theme for the two labels), for a recycled row.
			if(config.sr_rulelist.get(position).isenable==0)
			{
				viewHolder.starttext.setTextColor(Color.GRAY);
				viewHolder.stoptext.setTextColor(Color.GRAY);
				viewHolder.textday.setTextColor(Color.GRAY);
				viewHolder.startview.setTextColor(Color.GRAY);
				viewHolder.endview.setTextColor(Color.GRAY);
				viewHolder.textop.setTextColor(Color.GRAY);
			}		
			else
			{
				viewHolder.starttext.setTextColor(Color.BLACK);
				viewHolder.stoptext.setTextColor(Color.BLACK);
				// Each literal carries an 0xff alpha byte, so the color is opaque; without it
				// setTextColor would get a fully transparent color.
				viewHolder.textday.setTextColor(0xff555555);
				viewHolder.startview.setTextColor(0xff323232);
				viewHolder.endview.setTextColor(0xff323232);
				viewHolder.textop.setTextColor(Color.BLACK);
			}
			// "FF:FF", in any case, marks an unset time and hides both the time and its label. The
			// VISIBLE branch restores a recycled row that had hidden them.
			if(config.sr_rulelist.get(position).starttime.equalsIgnoreCase("FF:FF"))
			{
				viewHolder.starttext.setVisibility(View.GONE);
				viewHolder.startview.setVisibility(View.GONE);
			}
			else 
			{
				viewHolder.starttext.setVisibility(View.VISIBLE);
				viewHolder.startview.setVisibility(View.VISIBLE);
				viewHolder.starttext.setText(config.sr_rulelist.get(position).starttime);
			}
			if(config.sr_rulelist.get(position).endtime.equalsIgnoreCase("FF:FF"))
			{
				viewHolder.stoptext.setVisibility(View.GONE);
				viewHolder.endview.setVisibility(View.GONE);
			}
			else 
			{
				viewHolder.stoptext.setVisibility(View.VISIBLE);
				viewHolder.endview.setVisibility(View.VISIBLE);
				viewHolder.stoptext.setText(config.sr_rulelist.get(position).endtime );
			}
			// The literal text "null" is shown when no entry in config.trigdetector has the rule's
			// op.id.
			String senname="null";
			// Linear scan that stops at the first match, so with duplicate ids the earliest
			// entry's name is used.
			for(int i=0;i<config.trigdetector.size();i++)
			{				
				if(config.trigdetector.get(i).id.equals(config.sr_rulelist.get(pos).op.id ))
				{
					senname=config.trigdetector.get(i).name;					
					// Prints the matched name to standard output on every bind of the row.
					System.out.printf("dev=%s\n", config.trigdetector.get(i).name);
					break;
				}
			}
			// Same fallback text for the device looked up by tagid in config.tagdev, where the
			// earliest matching entry also wins.
			String devname="null";
			for(int i=0;i<config.tagdev.size();i++)
			{				
				if(config.tagdev.get(i).m_id.equals(config.sr_rulelist.get(pos).tagid))
				{
					devname=config.tagdev.get(i).m_name;
					break;
				}
			}
			String opmsg="";
			// Only isopen equal to 1 gives the open string; any other value gives close.
			if(config.sr_rulelist.get(pos).isopen==1)			
				opmsg=context.getString(R.string.open);
			else
				opmsg=context.getString(R.string.close);			
			// The sensormsg string is formatted with three arguments in order: sensor name, device
			// name, then the action word.
			viewHolder.textop.setText(context.getString(R.string.sensormsg,senname,devname,opmsg));
			
			viewHolder.textday.setText(showcycletime(config.sr_rulelist.get(position).weekday));
			// Listeners are replaced on every bind, so a recycled row never reports the position
			// it had before.
			viewHolder.rulelayout.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					config.cur_rule=pos;
					msgHandler.sendEmptyMessage(ruleBtnChg);
				}
			});
			viewHolder.rulelayout.setOnLongClickListener(new View.OnLongClickListener() 
			{				
				@Override
				public boolean onLongClick(View v) 
				{
					config.cur_rule=pos;
					msgHandler.sendEmptyMessage(ruleBtnDel);
					// Consumed, so no click follows on release.
					return true;
				}
			});
			
		return convertView;
	}  		
	public class ViewHolder 
	{		
		TextView starttext;		
		TextView stoptext;
		TextView textday;
		RelativeLayout rulelayout;
		TextView startview;
		TextView endview;
		TextView textop;
	} 	
	/**
	 * Converts seven day flags (index 0 Sunday, 1 to 6 Monday to Saturday) to text. An exact match
	 * with flags 1 to 5, with flags 0 and 6, or with all seven gives one named string. Otherwise
	 * the set days are listed from Monday with Sunday last, e.g. {0,1,0,0,0,0,1} gives the mon and
	 * sat strings joined by a comma.
	 */
	private String showcycletime(int[] cycle) 
	{  
		int[] workday={0,1,1,1,1,1,0};
        int[] playday={1,0,0,0,0,0,1}; 
        int[] everyday={1,1,1,1,1,1,1};
        String strcycle;
        String strday="";
		if ( config.compint(cycle, workday))
			strcycle=context.getApplicationContext().getString(R.string.workday);
		else if (config.compint(cycle, playday))
			strcycle=context.getApplicationContext().getString(R.string.playday);
		else  if (config.compint(cycle, everyday))
			strcycle=context.getApplicationContext().getString(R.string.everyday);
		else
		{
			if (cycle[1] == 1)
				strday += "," + context.getApplicationContext().getString(R.string.mon);
			if (cycle[2] == 1)
				strday += "," + context.getApplicationContext().getString(R.string.tue);
			if (cycle[3] == 1)
				strday += "," + context.getApplicationContext().getString(R.string.wed);
			if (cycle[4] == 1)
				strday += "," + context.getApplicationContext().getString(R.string.thu);
			if (cycle[5] == 1)
				strday += "," + context.getApplicationContext().getString(R.string.fri);
			if (cycle[6] == 1)
				strday += "," + context.getApplicationContext().getString(R.string.sat);
			if (cycle[0] == 1)
				strday += "," + context.getApplicationContext().getString(R.string.sun);
			
			// Every day was added with a leading comma, so the first character is removed. An
			// empty result becomes the nothing string.
			if (!strday.equalsIgnoreCase(""))
				strday=strday.substring(1);
			else
				strday=context.getApplicationContext().getString(R.string.nothing);
				// Not part of the else above: it runs in both cases, so strcycle gets either the
				// trimmed list or the nothing string.
				strcycle=strday;
		}
		return strcycle;
	} 
	/**
	 * Codes the owning handler must match: 1104 is sent on a tap and 1105 on a long press.
	 */
	private final static int ruleBtnChg=1104;
	private final static int ruleBtnDel=1105;	
}
