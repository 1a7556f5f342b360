/*
 * Shows each entry of config.detector as a tile with an icon, a name and a formatted reading.
 * getView reads the first two characters of the entry's id as a decimal mode number and picks the
 * icon and the reading format by it. Mode 1 shows the raw data and battery state, 2 a temperature,
 * 3 humidity and 8 pressure. No listeners are set, so the stored Handler is not used here.
 */
package com.mh.remo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MySensorView extends BaseAdapter
{
	Context context=null;
	Handler msgHandler = null;   
	public MySensorView(Context context,Handler msgHandler)
	{
		this.context=context;
		this.msgHandler=msgHandler;
	}	
	@Override
	public int getCount() 
	{	
		return config.detector.size();
	}
	@Override
	public Object getItem(int position) 
	{
		return config.detector.get(position);
	}
	@Override
	public long getItemId(int position) 
	{
		// Row ids are plain positions in config.detector.
		return position;
	}	
	@SuppressLint("HandlerLeak")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder viewHolder;
		if(convertView==null)
		{
		  convertView=LayoutInflater.from(context).inflate(R.layout.sr_sensor_item, null);
          viewHolder=new ViewHolder();
          viewHolder.sensorimage=(ImageView)convertView.findViewById(R.id.sensorimage);
          viewHolder.sensordata=(TextView) convertView.findViewById(R.id.sensordata);
          viewHolder.sensorname=(TextView) convertView.findViewById(R.id.sensorname);
          viewHolder.batticon=(RelativeLayout) convertView.findViewById(R.id.batticon);
          viewHolder.battery=(ImageView)convertView.findViewById(R.id.battery);	  
	      viewHolder.sensorlayout=(RelativeLayout)convertView.findViewById(R.id.sensorlayout);
          // Set only when the row is first built, so a recycled row keeps the position it was
          // created for.
          convertView.setId(position);
          convertView.setTag(viewHolder);
		}
		else 
		{
		  viewHolder=(ViewHolder) convertView.getTag();
		}
        //根据设备ID从config.detector读取相应内容并显示
		int modeid=Integer.parseInt(config.detector.get(position).id.substring(0, 2));
		String detectordata=null;
		switch (modeid) 
		{
			case 1:		
				// Each case sets batticon visibility, since a recycled row may come from another
				// mode.
				viewHolder.batticon.setVisibility(View.VISIBLE);
				detectordata=config.detector.get(position).data;
				viewHolder.sensorname.setText(config.detector.get(position).name);	                    
				// A battery value of exactly 0 picks the uninfrared_big image; any other value
				// picks infrared_big.
				if(config.detector.get(position).battery==0)
				viewHolder.sensorimage.setImageResource(R.drawable.uninfrared_big);
				else
				viewHolder.sensorimage.setImageResource(R.drawable.infrared_big);
				// The full-battery image shows only above 20; at 20 or below it is INVISIBLE, so
				// it still takes its space.
				if(config.detector.get(position).battery>20)
				{
					viewHolder.battery.setVisibility(View.VISIBLE);	
					viewHolder.battery.setImageResource(R.drawable.batteryfull);					
				}
				else
					viewHolder.battery.setVisibility(View.INVISIBLE);
				break;
			case 2:					
				viewHolder.batticon.setVisibility(View.GONE);
				viewHolder.sensorimage.setImageResource(R.drawable.temp_big);
				// Empty data leaves detectordata null, which clears the reading.
				if(!config.detector.get(position).data.equals(""))
				{
					// The data is tenths of a degree offset by 1000. For example "985" gives deg
					// -15, printed as "-1.5 ℃". The sign is added separately because deg/10 is 0
					// for -9 to -1, so "995" would otherwise lose its minus.
					int deg=Integer.parseInt(config.detector.get(position).data)-1000;
					detectordata=String.format("%s%d.%d ℃", deg<0?"-":"", Math.abs(deg/10),Math.abs(deg%10));
				}					
				viewHolder.sensorname.setText(config.detector.get(position).name);	
				break;
			case 3:		
				viewHolder.batticon.setVisibility(View.GONE);
				viewHolder.sensorimage.setImageResource(R.drawable.humidity_big);
				// The data is shown as-is before a percent sign, which the format writes as %%;
				// empty data gives " %".
				detectordata=String.format("%s %%", config.detector.get(position).data);					
				viewHolder.sensorname.setText(config.detector.get(position).name);	
				break;
			case 8:		
				viewHolder.batticon.setVisibility(View.GONE);
				viewHolder.sensorimage.setImageResource(R.drawable.pressure);
				if(!config.detector.get(position).data.equals(""))
				{
					// The data is divided by 100 and shown with one decimal, e.g. "101320" gives
					// "1013.2 mbar"; empty data leaves the reading null.
					float press=Float.parseFloat(config.detector.get(position).data)/100;
					detectordata=String.format("%.1f mbar", press);
				}				
				viewHolder.sensorname.setText(config.detector.get(position).name);					
				break;
			// Other mode ids leave detectordata null, and show the name alone.
			default:
				viewHolder.batticon.setVisibility(View.GONE);
				// Clears any icon left from a recycled row.
				viewHolder.sensorimage.setImageDrawable(null);
				viewHolder.sensorname.setText(config.detector.get(position).name);
				break;
        }	
        // A null value empties the text view, so rows without a reading show none.
        viewHolder.sensordata.setText(detectordata);	
		return convertView;
	}  
	public class ViewHolder 
	{
		ImageView sensorimage;
		TextView sensordata;	
		TextView sensorname;
		RelativeLayout batticon;	
		ImageView battery;		
		RelativeLayout sensorlayout;
	}
}
