/*
 * Lists the schedule rules in config.sp_rulelist, one row each, showing the start time, end time,
 * a colour band and a summary of the rule's weekdays. A time equal to "FF:FF" hides both that time
 * and its label. A tap stores the row's index in config.cur_rule and sends CONFIG_RULE to the
 * handler, while a long press stores the index and sends CONFIG_EDITRULE instead.
 */
package com.mh.remo;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class My_SpRuleItem extends BaseAdapter {

	Context context;
	Handler msgHandler;

	public My_SpRuleItem(Context context, Handler msgHandler) {
		this.context = context;
		this.msgHandler = msgHandler;
	}
	@Override
	public int getCount() {
		return config.sp_rulelist.size();
	}

	@Override
	public Object getItem(int position) {
		return config.sp_rulelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View allview=convertView;

		final ViewHolder viewHolder;
		// Any recycled view is reused, unlike in the trigger-sensor adapter, because all rows
		// share one layout and every shown field is rewritten below.
		if(allview==null){
			allview=LayoutInflater.from(context).inflate(R.layout.sp_ruleitem, null);
            viewHolder=new ViewHolder();
            viewHolder.starttext = (TextView) allview.findViewById(R.id.starttext);
            viewHolder.stoptext = (TextView) allview.findViewById(R.id.stoptext);
            viewHolder.textday = (TextView) allview.findViewById(R.id.textday);
            viewHolder.rulelayout = (RelativeLayout) allview.findViewById(R.id.rulelayout);
            viewHolder.startview = (TextView) allview.findViewById(R.id.startview);
            viewHolder.endview = (TextView) allview.findViewById(R.id.endview);
            viewHolder.colorbg = (RelativeLayout) allview.findViewById(R.id.colorbg);
			
			allview.setId(position);
			allview.setTag(viewHolder);}
		else{
			viewHolder=(ViewHolder)allview.getTag();
		}
		// Both branches set visibility because a reused row may have been hidden by an earlier
		// rule.
		if(config.sp_rulelist.get(position).starttime.equals("FF:FF")){
			viewHolder.starttext.setVisibility(View.GONE);
			viewHolder.startview.setVisibility(View.GONE);
		}
		else{
			viewHolder.starttext.setVisibility(View.VISIBLE);
			viewHolder.startview.setVisibility(View.VISIBLE);
			viewHolder.starttext.setText(config.sp_rulelist.get(position).starttime);
		}
		if(config.sp_rulelist.get(position).endtime.equals("FF:FF")){
			viewHolder.stoptext.setVisibility(View.GONE);
			viewHolder.endview.setVisibility(View.GONE);
		}
		else{
			viewHolder.stoptext.setVisibility(View.VISIBLE);
			viewHolder.endview.setVisibility(View.VISIBLE);
			viewHolder.stoptext.setText(config.sp_rulelist.get(position).endtime);
		}
		// color is taken as a packed colour int, as setBackgroundColor expects.
		viewHolder.colorbg.setBackgroundColor(config.sp_rulelist.get(position).color);			
		viewHolder.textday.setText(showcycletime(config.sp_rulelist.get(position).weekday));
		// The listeners are replaced on each call so that the captured position is the row now
		// shown, not the one the view was first made for.
		viewHolder.rulelayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				// cur_rule is an index into config.sp_rulelist.
				config.cur_rule=position;
				msgHandler.sendEmptyMessage(config.CONFIG_RULE);
			}
		});
		viewHolder.rulelayout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				config.cur_rule=position;
				msgHandler.sendEmptyMessage(config.CONFIG_EDITRULE);
				// The long press is consumed, so lifting the finger does not also send 1104.
				return true;
			}
		});
		return allview;
	}
	/**
	 * Takes at least seven flags, Sunday first, where 1 marks an active day. Whole-week patterns
	 * are tested first and return a single string; for example, {0,1,1,1,1,1,0} gives the workday
	 * string. Otherwise each active day is appended with a leading comma, so {0,1,0,1,0,0,0}
	 * builds a comma, the mon string, a comma and the wed string, and the method returns that
	 * without its first comma.
	 */
	private String showcycletime(int[]cycle){
		String temp="";
		  if(config.compint(cycle, new int[]{0, 1, 1, 1, 1, 1, 0})){
		   return context.getApplicationContext().getString(R.string.workday);
		  }
		  else if(config.compint(cycle, new int[]{1, 0, 0, 0, 0, 0, 1})){
		   return context.getApplicationContext().getString(R.string.playday);
		  }
		  else if(config.compint(cycle, new int[]{1, 1, 1, 1, 1, 1, 1})){
		   return context.getApplicationContext().getString(R.string.everyday);
		  }
		  temp+=((cycle[0]==1)? ","+context.getApplicationContext().getString(R.string.sun):"");
		  temp+=((cycle[1]==1)? ","+context.getApplicationContext().getString(R.string.mon):"");
		  temp+=((cycle[2]==1)? ","+context.getApplicationContext().getString(R.string.tue):"");
		  temp+=((cycle[3]==1)? ","+context.getApplicationContext().getString(R.string.wed):"");
		   
		  temp+=((cycle[4]==1)? ","+context.getApplicationContext().getString(R.string.thu):"");
		  temp+=((cycle[5]==1)? ","+context.getApplicationContext().getString(R.string.fri):"");
		  temp+=((cycle[6]==1)? ","+context.getApplicationContext().getString(R.string.sat):"");
		  // The string is empty only when no flag is 1, for example when all seven are zero.
		  if(temp.equalsIgnoreCase("")){
		   return context.getApplicationContext().getString(R.string.nothing);
		  }
		  else{
		   return temp.substring(1);
		  }
		 
	}
	/**
	 * Caches a row's child views in the view's tag so that reused rows skip findViewById.
	 */
	public class ViewHolder{
		TextView starttext;
		TextView stoptext;
		TextView textday;
		RelativeLayout rulelayout;
		TextView startview;
		TextView endview;
		RelativeLayout colorbg;
	}

}
