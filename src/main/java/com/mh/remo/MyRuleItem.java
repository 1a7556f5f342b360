/*
 * Lists time rules from config.sw_rulelist as rows, each showing the rule's start time, end time
 * and weekdays, and reports taps back to the screen that owns the list. getCount, getItem and
 * getView all read that shared static list directly, so its size must not change between notifying
 * the adapter and the rows being drawn. A tap or a long press first stores the row index in
 * config.cur_rule and then posts message 1104 or 1105 to the Handler given to the constructor. The
 * handler reads config.cur_rule to learn which rule was picked.
 */
package com.mh.remo;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MyRuleItem extends BaseAdapter
{
	/**
	 * Used to inflate rows and to look up the day and cycle strings.
	 */
	Context context=null;
	/**
	 * Receives the tap and long-press messages, so it must be non-null before any row is touched.
	 */
	Handler msgHandler = null;   
	public MyRuleItem(Context context,Handler msgHandler)
	{
		this.context=context;
		this.msgHandler=msgHandler;
	}	
	@Override
	public int getCount() 
	{	
		return config.sw_rulelist.size();
	}
	@Override
	public Object getItem(int position) 
	{
		return config.sw_rulelist.get(position);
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
	    // Final copy, so the listeners below capture the position of this binding.
	    final int pos = position;
		ViewHolder viewHolder;
		// A row is inflated only when there is none to recycle; its child views are looked up once
		// and kept in the tag.
		if(convertView==null)
		{
		  convertView=LayoutInflater.from(context).inflate(R.layout.sw_ruleitem, null);
          viewHolder=new ViewHolder();
          viewHolder.starttext=(TextView) convertView.findViewById(R.id.starttext);
          viewHolder.stoptext=(TextView) convertView.findViewById(R.id.stoptext);
          viewHolder.textday=(TextView) convertView.findViewById(R.id.textday);
          viewHolder.rulelayout=(RelativeLayout)convertView.findViewById(R.id.rulelayout);
          viewHolder.startview=(TextView) convertView.findViewById(R.id.startview);
          viewHolder.endview=(TextView) convertView.findViewById(R.id.endview);
          // The id records the position at creation only; a recycled row keeps it even when it is
          // later bound to another position.
          convertView.setId(position);
          convertView.setTag(viewHolder);
		}
		else 
		{
		  viewHolder=(ViewHolder) convertView.getTag();
		} 
			// "FF:FF", in any case, marks an unset time: the time text and its label are hidden
			// together. The VISIBLE branch is needed to undo GONE on a recycled row.
			if(config.sw_rulelist.get(position).starttime.equalsIgnoreCase("FF:FF"))
			{
				viewHolder.starttext.setVisibility(View.GONE);
				viewHolder.startview.setVisibility(View.GONE);
			}
			else 
			{
				viewHolder.starttext.setVisibility(View.VISIBLE);
				viewHolder.startview.setVisibility(View.VISIBLE);
				viewHolder.starttext.setText(config.sw_rulelist.get(position).starttime);
			}
			if(config.sw_rulelist.get(position).endtime.equalsIgnoreCase("FF:FF"))
			{
				viewHolder.stoptext.setVisibility(View.GONE);
				viewHolder.endview.setVisibility(View.GONE);
			}
			else 
			{
				viewHolder.stoptext.setVisibility(View.VISIBLE);
				viewHolder.endview.setVisibility(View.VISIBLE);
				viewHolder.stoptext.setText(config.sw_rulelist.get(position).endtime );
			}			
			// weekday is read as seven flags, index 0 for Sunday and 1 to 6 for Monday to
			// Saturday.
			viewHolder.textday.setText(showcycletime(config.sw_rulelist.get(position).weekday));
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
					// The long press is consumed, so no click follows on release.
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
	} 	
	/**
	 * Turns the seven day flags into text. An exact match with flags 1 to 5, with flags 0 and 6,
	 * or with all seven gives one named string. Otherwise each set day is appended in Monday-first
	 * order with Sunday last, e.g. {1,0,1,0,0,0,0} gives the tue and sun strings joined by a
	 * comma.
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
			// Flags are compared with 1 exactly, so any other value counts as unset.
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
			
			// Each day is added with a leading comma, so the first character is cut off. With no
			// day set, the nothing string is used instead.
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
