/*
 * Adapter that draws each entry of the shared config.sw_rulelist as one schedule row and turns a
 * tap on its toggle into a rule-control request. getView recycles rows through a ViewHolder kept
 * as the view's tag. It then fills the row from the rule at that position: either six per-port
 * states or a single open/close label, depending on config.curdev.m_num, plus a time string whose
 * form depends on whether any weekday is set, and colours that follow the enable flag. The click
 * listener adjusts the rule's day field, builds a JSON command string, passes it to
 * config.SendHttp with the adapter's handler, and then sends empty message 10000 on that same
 * handler. Count and items are read straight from config.sw_rulelist, not from the list given to
 * the constructor.
 */
package com.mh.remo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class My_SwRuleItem extends BaseAdapter {

	/**
	 * Holder for the row being bound; it is reassigned on every getView call, so it is only
	 * meaningful within one call.
	 */
	private ViewHolder holder;
	private Context context;
	private Handler handler;
	private Dialog showdialog;

	public My_SwRuleItem(Context context, ArrayList<config.swrule> rule, Handler handler) {
		super();
		this.context = context;
		this.handler = handler;
	}


	@Override
	public int getCount() {
		// The size is read from the shared list on every call, so that list is what must change
		// before the adapter is refreshed.
		return config.sw_rulelist.size();
	}

	@Override
	public Object getItem(int position) {
		return config.sw_rulelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id, so ids shift when rules are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null convertView means there is no recycled row: a fresh one is inflated and every
		// child is looked up once, then cached on the tag so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sw_ruleitem, null);
			holder = new ViewHolder();
			holder.idTv = (TextView) convertView
					.findViewById(R.id.schedulle_item_id);
			holder.statusTv = (TextView) convertView
					.findViewById(R.id.schedulle_item_status);
			holder.timeTv = (TextView) convertView
					.findViewById(R.id.schedulle_item_time);
			holder.sunTv = (TextView) convertView
					.findViewById(R.id.schedulle_item_week_sun);
			holder.monTv = (TextView) convertView
					.findViewById(R.id.schedulle_item_week_mon);
			holder.tueTv = (TextView) convertView
					.findViewById(R.id.schedulle_item_week_tue);
			holder.wedTv = (TextView) convertView
					.findViewById(R.id.schedulle_item_week_wed);
			holder.thuTv = (TextView) convertView
					.findViewById(R.id.schedulle_item_week_thu);
			holder.friTv = (TextView) convertView
					.findViewById(R.id.schedulle_item_week_fri);
			holder.satTv = (TextView) convertView
					.findViewById(R.id.schedulle_item_week_sat);
			holder.enableTb = (ToggleButton) convertView
					.findViewById(R.id.schedulle_item_enable_switch);
			holder.weekLy = (LinearLayout) convertView
					.findViewById(R.id.schedulle_item_week_ly);
			holder.itemRl = (LinearLayout) convertView
					.findViewById(R.id.schedulle_item_ly);
			holder.portLy = (LinearLayout) convertView
					.findViewById(R.id.schedulle_item_port_ly);
			// the port views have consecutive ids
			for(int i=0;i<holder.portTv.length;i++)
			{
				// i runs 0..5, so ids schedulle_item_port_1 through schedulle_item_port_1+5 must all
				// exist in sw_ruleitem.
				holder.portTv[i] = (TextView) convertView
						.findViewById(R.id.schedulle_item_port_1+i);
			}
			convertView.setTag(holder);
		} else {
			// For a recycled row, reuse the holder cached when that row was inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		// A device with m_num 1 shows a single open/close label taken from port[0]. Any other
		// device shows the strip of six port views instead.
		if(config.curdev.m_num == 1)
		{
			holder.statusTv.setVisibility(View.VISIBLE);
			holder.portLy.setVisibility(View.GONE);
		}else
		{
			holder.statusTv.setVisibility(View.GONE);
			holder.portLy.setVisibility(View.VISIBLE);
			for(int i=0;i<holder.portTv.length;i++)
			{
				// Port codes: 0 gives the off background with the close text, 1 the on background
				// with the open text, and 2 a neutral background labelled with the 1-based port
				// number, e.g. i = 2 shows "3". Any other value matches no case and leaves the
				// port view as it was.
				switch (config.sw_rulelist.get(position).port[i]) {
				case 0:
					holder.portTv[i].setBackgroundResource(R.drawable.ic_rulelist_off);
					holder.portTv[i].setText(context.getResources().getText(R.string.close));
					holder.portTv[i].setTextColor(context.getResources().getColor(R.color.maincolor));
					break;
				case 1:
					holder.portTv[i].setBackgroundResource(R.drawable.ic_rulelist_on);
					holder.portTv[i].setText(context.getResources().getText(R.string.open));
					holder.portTv[i].setTextColor(0xffffffff);
					break;
				case 2:
					holder.portTv[i].setBackgroundResource(R.drawable.ic_rulelist_neutral);
					holder.portTv[i].setText(String.valueOf(i+1));
					holder.portTv[i].setTextColor(0xffffffff);
					break;
				}
			}
		}
		// A rule counts as repeating if any weekday flag equals 1. Otherwise it is treated as a
		// one-time rule that shows its date.
		boolean isWeekday = false;
		for (int i = 0; i < config.sw_rulelist.get(position).weekday.length; i++) {
			if (config.sw_rulelist.get(position).weekday[i] == 1) {
				isWeekday = true;
				break;
			}
		}
		if (isWeekday) {
			// A repeating rule shows only HH:MM, e.g. time {7,5} gives "07:05", with the weekday
			// row visible.
			String time = String.format("%02d:%02d", config.sw_rulelist.get(position).time[0],
					config.sw_rulelist.get(position).time[1]);
			holder.timeTv.setText(time);
			holder.weekLy.setVisibility(View.VISIBLE);
		} else {
			// A rule with no weekday and distanceTime 0 shows "HH:MM  YYYY-MM-DD" and hides the
			// weekday row.
			if (config.sw_rulelist.get(position).distanceTime == 0) {
				String time = String.format("%02d:%02d  %04d-%02d-%02d",
						config.sw_rulelist.get(position).time[0],
						config.sw_rulelist.get(position).time[1],
						config.sw_rulelist.get(position).date[0],
						config.sw_rulelist.get(position).date[1],
						config.sw_rulelist.get(position).date[2]);
				holder.timeTv.setText(time);
				holder.weekLy.setVisibility(View.GONE);
				Calendar nowTime = Calendar.getInstance();
				Calendar ruleTime = Calendar.getInstance();
				// Calendar months are 0-based, hence date[1] - 1. Seconds and milliseconds keep
				// the values they got from getInstance.
				ruleTime.set(config.sw_rulelist.get(position).date[0],
						config.sw_rulelist.get(position).date[1] - 1,
						config.sw_rulelist.get(position).date[2],
						config.sw_rulelist.get(position).time[0],
						config.sw_rulelist.get(position).time[1]);
				// a one-time rule in the past is no longer active
				if (!ruleTime.after(nowTime)) {
					// This writes into the shared rule object, so the flag stays false in
					// config.sw_rulelist, not only in this view.
					config.sw_rulelist.get(position).isenable = false;
				}
			}
		}

		// The toggle mirrors the rule's enable flag, which may just have been cleared above.
		holder.enableTb.setChecked(config.sw_rulelist.get(position).isenable);
		// Enabled rows first reset every weekday label to gray, then turn black each day whose
		// flag is 1. Index 0 is Sunday through 6 for Saturday.
		if (holder.enableTb.isChecked()) {
			holder.itemRl.setBackgroundResource(R.drawable.item_select);
			holder.statusTv.setTextColor(0xff000000);
			holder.timeTv.setTextColor(context.getResources().getColor(R.color.maincolor));
			holder.sunTv.setTextColor(context.getResources().getColor(R.color.graytextcolor));
			holder.monTv.setTextColor(context.getResources().getColor(R.color.graytextcolor));
			holder.tueTv.setTextColor(context.getResources().getColor(R.color.graytextcolor));
			holder.friTv.setTextColor(context.getResources().getColor(R.color.graytextcolor));
			holder.satTv.setTextColor(context.getResources().getColor(R.color.graytextcolor));
			holder.wedTv.setTextColor(context.getResources().getColor(R.color.graytextcolor));
			holder.thuTv.setTextColor(context.getResources().getColor(R.color.graytextcolor));
			for (int j = 0; j < 7; j++) {
				if (config.sw_rulelist.get(position).weekday[j] == 1) {
					switch (j) {
					case 0:
						holder.sunTv.setTextColor(0xff000000);
						break;
					case 1:
						holder.monTv.setTextColor(0xff000000);
						break;
					case 2:
						holder.tueTv.setTextColor(0xff000000);
						break;
					case 3:
						holder.wedTv.setTextColor(0xff000000);
						break;
					case 4:
						holder.thuTv.setTextColor(0xff000000);
						break;
					case 5:
						holder.friTv.setTextColor(0xff000000);
						break;
					case 6:
						holder.satTv.setTextColor(0xff000000);
						break;
					}
				}
			}
		} else {
			// Disabled rows gray out every label and ignore the weekday flags.
			holder.itemRl.setBackgroundResource(R.color.background);
			holder.statusTv.setTextColor(context.getResources().getColor(R.color.graytextcolor));
			holder.timeTv.setTextColor(context.getResources().getColor(R.color.graytextcolor));
			holder.sunTv.setTextColor(context.getResources().getColor(R.color.graytextcolor));
			holder.monTv.setTextColor(context.getResources().getColor(R.color.graytextcolor));
			holder.tueTv.setTextColor(context.getResources().getColor(R.color.graytextcolor));
			holder.friTv.setTextColor(context.getResources().getColor(R.color.graytextcolor));
			holder.satTv.setTextColor(context.getResources().getColor(R.color.graytextcolor));
			holder.wedTv.setTextColor(context.getResources().getColor(R.color.graytextcolor));
			holder.thuTv.setTextColor(context.getResources().getColor(R.color.graytextcolor));
		}

		// This is set for every row even while statusTv is hidden: port[0] equal to 1 shows open,
		// and any other value shows close.
		holder.statusTv
				.setText(config.sw_rulelist.get(position).port[0] == 1 ? R.string.open
						: R.string.close);
		// Positions 0 to 8 display as 1 to 9 with a space on each side, which pads one-digit
		// numbers toward the width of two-digit ones.
		if (position <= 8) {
			holder.idTv.setText(" " + Integer.toString(position + 1) + " ");
		} else {
			holder.idTv.setText(Integer.toString(position + 1));
		}
		// A new listener is attached on every bind, replacing the one set for the row's previous
		// position; it captures the final position.
		holder.enableTb.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cmd;
                // For a rule with distanceTime 0 whose day value is at or before the current time
                // in seconds, day is pushed forward by 86400 seconds (one day).
                if(config.sw_rulelist.get(position).distanceTime==0&&config.sw_rulelist.get(position).day<=System.currentTimeMillis()/1000)
                {
                    config.sw_rulelist.get(position).day += 24*60*60;
                }

                // Counts the weekday flags equal to 0. If all of them are 0, day is shifted by the
                // default zone's raw UTC offset in seconds (UTC+2 adds 7200, with no
                // daylight-saving part). If any day is set, day is sent as 0.
                int num = 0;
                for(int i=0;i<config.sw_rulelist.get(position).weekday.length;i++)
                {
                    if(config.sw_rulelist.get(position).weekday[i]==0)
                        num++;
                }
                if(num==config.sw_rulelist.get(position).weekday.length)
                    config.sw_rulelist.get(position).day+=TimeZone.getDefault().getRawOffset()/1000;
                else
                    config.sw_rulelist.get(position).day=0;
                // en carries the negation of the stored flag (true sends 0, false sends 1). The
                // single-port form sends only port[0]; the other form sends all six. Locale.US
                // keeps the digits ASCII.
                if(config.curdev.m_num == 1)
                {
                    cmd = String
                            .format(Locale.US, "{\"sn\":\"%s\",\"mode\":%d,\"id\":%d,\"en\":%d,\"port\":[%d],\"day\":%d,\"time\":%d,\"week\":[%d,%d,%d,%d,%d,%d,%d]}",
                                    config.curdev.m_id,
                                    1,
                                    config.sw_rulelist.get(position).id,
                                    config.sw_rulelist.get(position).isenable ? 0 : 1,
                                    config.sw_rulelist.get(position).port[0],
                                    config.sw_rulelist.get(position).day,
                                    config.sw_rulelist.get(position).distanceTime,
                                    config.sw_rulelist.get(position).weekday[0],
                                    config.sw_rulelist.get(position).weekday[1],
                                    config.sw_rulelist.get(position).weekday[2],
                                    config.sw_rulelist.get(position).weekday[3],
                                    config.sw_rulelist.get(position).weekday[4],
                                    config.sw_rulelist.get(position).weekday[5],
                                    config.sw_rulelist.get(position).weekday[6]);
                }else
                {
                    cmd = String
                            .format(Locale.US, "{\"sn\":\"%s\",\"mode\":%d,\"id\":%d,\"en\":%d,\"port\":[%d,%d,%d,%d,%d,%d],\"day\":%d,\"time\":%d,\"week\":[%d,%d,%d,%d,%d,%d,%d]}",
                                    config.curdev.m_id,
                                    1,
                                    config.sw_rulelist.get(position).id,
                                    config.sw_rulelist.get(position).isenable ? 0 : 1,
                                    config.sw_rulelist.get(position).port[0],
                                    config.sw_rulelist.get(position).port[1],
                                    config.sw_rulelist.get(position).port[2],
                                    config.sw_rulelist.get(position).port[3],
                                    config.sw_rulelist.get(position).port[4],
                                    config.sw_rulelist.get(position).port[5],
                                    config.sw_rulelist.get(position).day,
                                    config.sw_rulelist.get(position).distanceTime,
                                    config.sw_rulelist.get(position).weekday[0],
                                    config.sw_rulelist.get(position).weekday[1],
                                    config.sw_rulelist.get(position).weekday[2],
                                    config.sw_rulelist.get(position).weekday[3],
                                    config.sw_rulelist.get(position).weekday[4],
                                    config.sw_rulelist.get(position).weekday[5],
                                    config.sw_rulelist.get(position).weekday[6]);
                }
                // The reply goes to the adapter's handler. Apart from day, the stored rule is not
                // changed here.
                config.SendHttp(handler,
                        config.cmd.CTRL_RULE, cmd,config.curdev.m_url,
                        context);
                // This is sent right after the request is handed off, without waiting for its
                // reply.
                handler.sendEmptyMessage(10000);
            }


            });
		return convertView;
	}

	/**
	 * Views of one row, found once per inflated row. portTv has six slots to match the six port
	 * codes in the multi-port command.
	 */
	private class ViewHolder {
		private TextView idTv;
		private TextView statusTv;
		private TextView timeTv;
		private LinearLayout weekLy;
		private TextView sunTv;
		private TextView monTv;
		private TextView tueTv;
		private TextView wedTv;
		private TextView thuTv;
		private TextView friTv;
		private TextView satTv;
		private ToggleButton enableTb;
		private LinearLayout itemRl;
		private LinearLayout portLy;
		private TextView[] portTv=new TextView[6];
	}
}
