/*
 * Finds the device's location from the last known GPS or network fix, resolves it once to a place
 * name, then fetches the current weather. Results go into static fields of config, and
 * config.AppHandler is notified. run repeats every 10 seconds until config.temp_min is no longer
 * "-". saveLocation calls reverse geocoding while config.sublocation is empty and a weather
 * request otherwise. Both go through GetHttp, which hands a 200 response body to AnalyAddress or
 * AnalyWeather by its cmd. AnalyAddress also calls getWeather, so a first fix yields a GET_WEATHER
 * message and a GET_GPS message.
 */
package com.mh.remo;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class weathThread extends Thread {
	private Context cont;
	private LocationManager locationManager;
	private Handler handler = null;
	HttpResponse httpResponse = null;
	HttpEntity httpEntity = null;
	/**
	 * Shared by every GetHttp call on this thread.
	 */
	DefaultHttpClient mHttpClient = new DefaultHttpClient();// 客户端
	BasicHttpContext mHttpContext = new BasicHttpContext();// http上下文环境
	CookieStore mCookieStore = new BasicCookieStore();// CookieStore用于存放cookie

	private Location   locGps ;
	private Location   locNet ;
	
	public weathThread(Context con)
	{
		cont=con;
		mHttpContext.setAttribute(ClientContext.COOKIE_STORE, mCookieStore);
		// 3000 ms to connect and 3000 ms waiting for data, so a stalled request fails quickly and
		// run tries again on its next pass.
		mHttpClient.getParams().setParameter(
				HttpConnectionParams.CONNECTION_TIMEOUT, 3000);
		mHttpClient.getParams().setParameter(
				HttpConnectionParams.SO_TIMEOUT, 3000);
		locGps = null;
        locNet =null;
	}
	
	public void saveLocation(Location loc)
	{
		config.latitude  = loc.getLatitude();
        config.longitude = loc.getLongitude();
        System.out.printf("xxxxxxxxxxxxxxxxxxxx   lat=%f,long=%f\n",config.latitude,config.longitude);
        // Once a sublocality is known, later fixes skip geocoding and go straight to the weather
        // request.
        if(config.sublocation.equals(""))
        	getAddress(config.longitude,config.latitude);
        else
        	getWeather();

	}
	public void getAddress(Double Longitude,Double Latitude)
	{
		    // Latitude comes first; lat 31.2 and lon 121.5 give "latlng=31.2,121.5".
		    String path=String.format("maps/api/geocode/json?latlng="+Latitude+","+Longitude+"&language=en&sensor=false");
			GetHttp(config.GET_GPS,path,"http://maps.google.com/");
	}
	private void AnalyAddress(String m_Array)
	{
	     try {
			JSONObject AnaJson = new JSONObject(m_Array);
			// Only the first result is used; an empty results array throws JSONException, which is
			// ignored, so nothing is stored and no message is sent.
			String test = AnaJson.getString("results");
			JSONArray postArr1 = new JSONArray(test); 
			Object item = postArr1.get(0);
			org.json.JSONObject taskItem = new org.json.JSONObject(item.toString());
			
			String results = taskItem.getString("address_components");
			JSONArray postArr2 = new JSONArray(results);
			String loc=null;
	        String sloc=null;
			for(int i=0;i<postArr2.length();i++)
			{
				JSONObject names = postArr2.getJSONObject(i);
				JSONArray name = names.getJSONArray("types");
				// Only the first entry of each component's types is compared, and a later match
				// overwrites an earlier one.
				if(name.getString(0).equalsIgnoreCase("locality"))
				{
		            loc = names.getString("long_name");
		            config.location=loc;
				}
				else if(name.getString(0).equalsIgnoreCase("sublocality"))
				{
					sloc = names.getString("long_name");
					config.sublocation=sloc;
				}
			}
			
			System.out.printf("loc=%s   subloc=%s\n",config.location,config.sublocation);
			
			getWeather();
			config.AppHandler.sendEmptyMessage(config.GET_GPS);
		      
		} catch (JSONException e) {
		}
		
	}
	private void getWeather()
	{
		// Locale.US keeps a dot as the decimal separator whatever the device locale, and %f gives
		// six decimals, e.g. 31.200000.
		String path=String.format(Locale.US,"data/2.5/weather?lat=%f&lon=%f&APPID=YOUR_OPENWEATHERMAP_APPID",config.latitude,config.longitude);
		GetHttp(config.GET_WEATHER,path,"http://api.openweathermap.org/");
	}
	private void AnalyWeather(String m_Array)
	{
		 // A body of the literal text null is ignored, so temp_min stays unset and run asks again.
		 if(!m_Array.equalsIgnoreCase("null"))
		 {
			 try {
				JSONObject AnaJson = new JSONObject(m_Array);
				JSONObject main=AnaJson.getJSONObject("main");
				// The API temperatures are in kelvin, and subtracting 273 gives Celsius; 300.0
				// becomes "27.0℃".
				config.temp = String.format("%.1f℃",Float.parseFloat(main.getString("temp"))-273);
				config.temp_max = String.format("%.1f℃",Float.parseFloat(main.getString("temp_max"))-273);
				config.temp_min = String.format("%.1f℃",Float.parseFloat(main.getString("temp_min"))-273);
				
				JSONArray weatherObjArr = AnaJson.getJSONArray("weather");
	            JSONObject weatherobj = weatherObjArr.getJSONObject(0);
	            config.weatherid=weatherobj.getInt("id");
	            // An icon such as "01d" is stored as "w01d".
	            config.weathericon="w"+weatherobj.getString("icon");
	            
	            // Reached only after temp_min is written, which is what lets run's loop finish.
	            config.AppHandler.sendEmptyMessage(config.GET_WEATHER);
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
			
	        
		 }
	}
	
	@Override
	public void run()
	{
		// Exits once AnalyWeather has replaced the "-" placeholder.
		while(config.temp_min.equals("-"))
		{
		    locationManager = (LocationManager)cont.getSystemService(cont.LOCATION_SERVICE); 
		    
        	locGps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        	locNet = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            // A GPS fix is preferred; with neither fix available this pass does nothing.
            if(locGps != null)
            {
            	saveLocation(locGps);
            }
            else if(locNet != null)
            {
            	saveLocation(locNet);
            }
	        
		
	        try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
		}
	}
	/***
	 * 获取http数据
	 *
	 */
    
	public void GetHttp(int cmd,String path,String url)
	{ 
		
		InputStream inputStream = null;
		String result = "";
		// url must end with "/" because path is appended with no separator.
		String murl=String.format("%s%s",url,path);
		if(config.DEBUG)
			System.out.printf("net thread murl=[%s]\n",murl);
		try {
			// 创建http请求(get方式)
			HttpGet httpRequest = new HttpGet(murl);
			// 执行请求，拿到服务器返回的应答
			httpResponse = mHttpClient.execute(httpRequest);
			// 仅做了请求成功的处理，有需要可以加上错误处理
			// 获取返回的数据
			httpEntity = httpResponse.getEntity();
			inputStream = httpEntity.getContent();
			
			// On any other status the body is not read and nothing is dispatched.
			if (httpResponse.getStatusLine().getStatusCode() == 200) 
			{
				BufferedReader bufReader =new BufferedReader(new InputStreamReader(inputStream));
				String line = "";
				// Lines are joined without newlines, which JSON parsing does not need.
				while ((line = bufReader.readLine()) != null)
					result += line;
				
				if(config.DEBUG)
					System.out.println(result);
				switch(cmd) {
				case config.GET_WEATHER:
					AnalyWeather(result);
					break;
				case config.GET_GPS:
					AnalyAddress(result);
					break;
				}
			}
			
			 
		} catch (Exception e) {
			e.printStackTrace();
			if(config.DEBUG)
				System.out.println("gethttp time out");
		} finally {
			try {
				// 关闭返回数据的输入流
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			 
			 
		}
	}
}
