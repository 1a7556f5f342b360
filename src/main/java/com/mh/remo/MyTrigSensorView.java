/*
 * Shows each entry of the shared list config.trigdetector as a selectable row for choosing the
 * trigger sensor of the rule being built in config.sr_newrule. Rows with modid 1 get a layout
 * without a seek bar, and the other rows also get a seek bar and a label whose range depends on
 * modid. The row whose id equals sr_newrule.op.id is shown checked with its stored value, and
 * clicking a row's box writes that row's id into op.id and sends CONFIG_SENSOR_ITEM to the
 * handler. Radio buttons write op.condition and the seek bar writes op.data or op.hum, so every
 * edit goes straight into the shared rule.
 */
package com.mh.remo;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.TextView;

public class MyTrigSensorView extends BaseAdapter {
	Context context;
	Handler msgHandler;
	public MyTrigSensorView(Context context, Handler msgHandler){
		this.context = context;
		this.msgHandler = msgHandler;
		
	}
	@Override
	public int getCount() {
		// Count and items are read from config.trigdetector on each call, so the rows follow
		// whatever that list holds when the list view asks.
		return config.trigdetector.size();
	}

	@Override
	public Object getItem(int position) {
		return config.trigdetector.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View allview=convertView;

		// Final copy of position, captured by the click listener below.
		final int index=position;
		final ViewHolder viewHolder;
		// A view is reused only for the row it was made for (its id): a row's layout, name,
		// picture and seek bar range are set here alone.
		if(allview==null||allview.getId()!=position){
			// A modid 1 row is inflated without a seek bar, so its holder's seekbr and seektext
			// stay null, and the code further down touches them only for other modid values.
			if(config.trigdetector.get(index).modid == 1){
				allview=LayoutInflater.from(context).inflate(R.layout.sr_rf_item, null);
	            viewHolder=new ViewHolder();
	            viewHolder.sensorBox = (CheckBox) allview.findViewById(R.id.sensorBox);
	            viewHolder.imagepic = (ImageView) allview.findViewById(R.id.imagepic);
	            viewHolder.sensorname = (TextView) allview.findViewById(R.id.sensorname);
	            viewHolder.tempgroup = (RadioGroup) allview.findViewById(R.id.tempGroup);

				viewHolder.imagepic.setBackgroundResource(R.drawable.infrared_small);				
				viewHolder.sensorname.setText(config.trigdetector.get(index).name);
				// the condition is the offset of the checked button from the first one
				viewHolder.tempgroup.check(R.id.lowtemp+config.sr_newrule.op.condition);
				viewHolder.tempgroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						config.sr_newrule.op.condition=checkedId-R.id.lowtemp;
					}});
			}else{
				allview=LayoutInflater.from(context).inflate(R.layout.sr_temp_item, null);
	            viewHolder=new ViewHolder();
	            viewHolder.sensorBox = (CheckBox) allview.findViewById(R.id.sensorBox);
	            viewHolder.imagepic = (ImageView) allview.findViewById(R.id.imagepic);
	            viewHolder.sensorname = (TextView) allview.findViewById(R.id.sensorname);
	            viewHolder.tempgroup = (RadioGroup) allview.findViewById(R.id.tempGroup);
	            viewHolder.seekbr = (SeekBar) allview.findViewById(R.id.seekbr);
	            viewHolder.seektext=(TextView)allview.findViewById(R.id.seektext);
				// Progress is an offset, not the value: for modid 2 it spans 0..80 and is read as
				// progress minus 10, i.e. -10..70 ℃, and for modid 3 it spans 0..100 and is read
				// directly as percent. Any other modid gets neither a picture nor a range here.
				if(config.trigdetector.get(index).modid == 2){
					viewHolder.imagepic.setBackgroundResource(R.drawable.temp_small);
					viewHolder.seekbr.setMax(80);
				}else if(config.trigdetector.get(index).modid == 3){
					viewHolder.imagepic.setBackgroundResource(R.drawable.humidity_small);
					viewHolder.seekbr.setMax(100);
				}
				// These are defaults shown before any stored value: under modid 2, progress 30
				// means 30 - 10 = 20 ℃, which matches the label, and under modid 3, progress 20 is
				// 20 %. They run on a fresh view before any seek bar listener is attached, so they
				// write nothing into the rule.
				if(config.trigdetector.get(index).modid == 2)
					{viewHolder.seektext.setText("20  ℃");viewHolder.seekbr.setProgress(30);}
				else if(config.trigdetector.get(index).modid == 3)
					{viewHolder.seektext.setText("20 %");viewHolder.seekbr.setProgress(20);}
				viewHolder.sensorname.setText(config.trigdetector.get(index).name);
				viewHolder.tempgroup.check(R.id.lowtemp+config.sr_newrule.op.condition);
				viewHolder.tempgroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						config.sr_newrule.op.condition=checkedId-R.id.lowtemp;
					}});
			}
			// The reuse test above compares the requested position with this id.
			allview.setId(position);
			allview.setTag(viewHolder);}
		else{
			viewHolder=(ViewHolder)allview.getTag();
		}
		// The box is cleared first because a reused view keeps its last check state; the mark is
		// then recomputed from op.id on every call, so after a click the previously checked row
		// unchecks when it is next drawn.
		viewHolder.sensorBox.setChecked(false);
		// op.id must be non-null, since equals is called on it.
		if(config.sr_newrule.op.id.equals(config.trigdetector.get(index).id)){
			viewHolder.sensorBox.setChecked(true);
            if(config.trigdetector.get(index).modid == 2){
            	// Clamping writes the value back into the rule and keeps the progress data+10
            	// inside 0..80; for example, a stored 75 becomes 70, giving progress 80 and the
            	// label "70℃".
            	if (config.sr_newrule.op.data<-10)
            		config.sr_newrule.op.data=-10;
            	else if(config.sr_newrule.op.data>70)
            		config.sr_newrule.op.data=70;
            	viewHolder.seekbr.setProgress(config.sr_newrule.op.data+10);
            	viewHolder.seektext.setText(String.format("%d℃", config.sr_newrule.op.data));
            }
			else if(config.trigdetector.get(index).modid == 3){
            	// hum is used as the progress unchanged, with no clamping here.
            	viewHolder.seekbr.setProgress(config.sr_newrule.op.hum);
            	viewHolder.seektext.setText(config.sr_newrule.op.hum+"%");
            }
			viewHolder.tempgroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					config.sr_newrule.op.condition=checkedId-R.id.lowtemp;
				}});
		}
		// The listener is reattached on each call so that its captured position is the row being
		// drawn; modid 1 rows are skipped because they have no seek bar.
		if(config.trigdetector.get(position).modid!=1){
			SetSeekBarListener(viewHolder,position);
		}
		viewHolder.sensorBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				config.sr_newrule.op.id=config.trigdetector.get(index).id;
				msgHandler.sendEmptyMessage(config.CONFIG_SENSOR_ITEM);
			}
		});
		return allview;
	}
	/**
	 * Maps progress back to a rule value: modid 2 gives op.data = progress - 10 (progress 35 is
	 * 25℃), and modid 3 gives op.hum = progress. fromUser is not checked, so setProgress calls
	 * made while the listener is attached also write into the rule, and dragging the bar of an
	 * unchecked row still changes the shared rule.
	 */
	private void SetSeekBarListener(final ViewHolder viewHolder, final int position){
		viewHolder.seekbr.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			 @Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				 if(config.trigdetector.get(position).modid == 2){
					 config.sr_newrule.op.data=progress-10;
					 viewHolder.seektext.setText(config.sr_newrule.op.data+"℃");
				 }
				 else if(config.trigdetector.get(position).modid ==3){
					 config.sr_newrule.op.hum=progress;
					 viewHolder.seektext.setText(config.sr_newrule.op.hum+"%");
				 }
			}  
			@Override  
			public void onStartTrackingTouch(SeekBar bar) {  
			}  
			@Override  
			public void onStopTrackingTouch(SeekBar bar) {  
			}

		});
	}
	/**
	 * Caches a row's child views in the view's tag so that reused rows skip findViewById; seekbr
	 * and seektext are null for modid 1 rows.
	 */
	public class ViewHolder{
		CheckBox sensorBox;
		ImageView imagepic;
		TextView sensorname;
		RadioGroup radiogroup;		
		RadioGroup tempgroup;
        SeekBar seekbr;
        TextView seektext;
	}

}
