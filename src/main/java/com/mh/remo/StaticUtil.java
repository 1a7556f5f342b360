/*
 * Converts local date-time text shaped year/month/day/hour/minute/second to and from Unix seconds.
 */
package com.mh.remo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StaticUtil {

	public static String timeStamp(String time){
		SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy/MM/dd/HH/mm/ss"); 
		Date date;
		String times = null;
		try {
			date = dateFormat.parse(time);
			long timestamp = date.getTime()/1000;  
			times = String.valueOf(timestamp);
		} catch (ParseException e) {
			// Unparseable text prints the stack trace and yields null.
			e.printStackTrace();
		}  

		return times;   
	}

	public static String timesDate(int timeStamp){  
		SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy/MM/dd/HH/mm/ss"); 
		// The long literal keeps the seconds-to-milliseconds multiplication from overflowing int.
		Date date = new Date(timeStamp*1000L); 
		return dateFormat.format(date);
	}
}
