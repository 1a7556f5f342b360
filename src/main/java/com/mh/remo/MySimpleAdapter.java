/*
 * Extends SimpleAdapter so that, after the usual binding, the row matching a current selection is
 * highlighted, with mode choosing the selection. Mode 0 follows config.PROGRAM to compare with
 * config.cur_sw, cur_sr or cur_sp; mode 1 compares with config.curTag; mode 2 compares with
 * config.music.musicitem. Every other row is set back to the normal color, which recycled rows
 * need.
 */
package com.mh.remo;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class MySimpleAdapter extends SimpleAdapter
{
	 /**
	  * These fields are overwritten on every getView and only hold the views of the last row
	  * bound.
	  */
	 private TextView nameText;
	 private ImageView proicon;
	 private TextView nameRule;
	 private TextView arRule;
	 private int mode = 0;
	 public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to,int mod)
	 {
		    super(context, data, resource, from, to);
		    // Any value other than 0, 1 or 2 leaves every row with the colors from the layout.
		    mode=mod;
	 }
	 
	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) 
     { 
		    View v = super.getView(position, convertView, parent);
		    nameText = (TextView)v.findViewById(R.id.devname);
		    nameRule = (TextView)v.findViewById(R.id.ruletitle);
		    arRule = (TextView)v.findViewById(R.id.ruletext);
		    proicon=(ImageView)v.findViewById(R.id.proicon);
		    if(mode==0)
		    {
		    	// Only PROGRAM 1 also shows or hides the proicon from config.sw's isProtect flag;
		    	// values other than 1 to 3 leave the colors as bound.
		    	switch (config.PROGRAM) 
		    	{
					case 1:
						if(config.sw.get(position).isProtect)
							proicon.setVisibility(View.VISIBLE);
						else 
							proicon.setVisibility(View.GONE);
						if (position == config.cur_sw)
							nameText.setTextColor(Color.BLUE);
						else
				          	nameText.setTextColor(Color.BLACK);
						break;
					case 2:
						if (position == config.cur_sr)
							nameText.setTextColor(Color.BLUE);
						else
				          	nameText.setTextColor(Color.BLACK);
						break;	
					case 3:
						if (position == config.cur_sp)
							nameText.setTextColor(Color.BLUE);
						else
				           	nameText.setTextColor(Color.BLACK);
						break;
					default:
						break;
		    	}
		    }		    
		    else if(mode==1)
			{
		    	if (position ==config.curTag)
		    		nameText.setTextColor(Color.BLUE);
		    	else
		    		nameText.setTextColor(Color.BLACK);
			}
		    else if(mode==2)
		    {
		    	// Colors both the title and the text red for the current music item and white for
		    	// the rest.
		    	if(position==config.music.musicitem)
		    	{
		    		nameRule.setTextColor(Color.RED);
				    arRule.setTextColor(Color.RED);
		    	}
		    	else
		    	{
		    		nameRule.setTextColor(Color.WHITE);
				    arRule.setTextColor(Color.WHITE);
		    	}
		    }
		    return v;
     }  	
}
