/*
 * Runs the login sequence against the remote server on a background thread. It uses an HTTPS
 * client that the constructor builds and stores in config. run calls LoginToServer. If no slave
 * URL is known, that method first asks the main server for this account's slave URL; otherwise it
 * sends the login request. Every request goes through GetHttp, which reads the reply body and
 * hands it by command to one of the Analy methods. Those methods may call LoginToServer or GetHttp
 * again, so lookup, login and switch registration all run in sequence on this one thread. Results
 * reach the UI only as messages to config.logHandler and config.AppHandler.
 */
package com.mh.remo;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class loginThread extends Thread {
	/**
	 * Each GetHttp call overwrites these with its own response and entity.
	 */
	HttpResponse httpResponse = null;   
	HttpEntity httpEntity = null;
	/**
	 * The switch currently being registered. AnalyLoginResult sets it just before each REG_DEV
	 * request, and AnalyRegDev reads its id and url. This works because GetHttp handles each reply
	 * before the loop moves on to the next switch.
	 */
	config.hswitch regdev = new config.hswitch();
	
	public loginThread(Context context) {
		 try 
		 {
		  KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());  
		  // Loading with a null stream gives an empty keystore of the default type, which is then
		  // handed to SSLSocketFactoryEx.
		  trustStore.load(null, null);  
		  
		  SSLSocketFactory sf = new SSLSocketFactoryEx(trustStore);  
		  sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);  
		  
		  HttpParams params = new BasicHttpParams();  
		  HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);  
		  HttpProtocolParams.setContentCharset(params, HTTP.DEFAULT_CONTENT_CHARSET);  
		  HttpProtocolParams.setUseExpectContinue(params, true);  
		  
		  // All three timeouts are 3000 ms: waiting for a pooled connection, connecting, and
		  // waiting for data. The connect and read values are set again on the client itself after
		  // it is built.
		  ConnManagerParams.setTimeout(params,3000); 
		  HttpConnectionParams.setConnectionTimeout(params,3000);
		  HttpConnectionParams.setSoTimeout(params,3000); 
		  
		  SchemeRegistry schReg = new SchemeRegistry();  
		  // Only https on port 443 is registered, which is why GetHttp rewrites URLs to https and
		  // :80 to :443.
		  schReg.register(new Scheme("https", sf, 443));  
		  
		  ClientConnectionManager conManager = new ThreadSafeClientConnManager(params, schReg);  
		    
		  // The client lives in config rather than in this thread object, so every GetHttp call,
		  // on this or any other loginThread, uses the most recently built one.
		  config.mHttpsClient = new DefaultHttpClient(conManager, params);  
		  config.mHttpsContext.setAttribute(ClientContext.COOKIE_STORE, config.mCookieStores);
		  config.mHttpsClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);
		  config.mHttpsClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 3000);
		 } catch (KeyManagementException e) {
		        e.printStackTrace();
		   } catch (UnrecoverableKeyException e) {
		        e.printStackTrace();
		   } catch (KeyStoreException e) {
		        e.printStackTrace();
		   } catch (NoSuchAlgorithmException e) {
		        e.printStackTrace();
		   } catch (CertificateException e) {
		        e.printStackTrace();
		   } catch (IOException e) {
		        e.printStackTrace();
		   }
	}
	
	@Override
	public void run() {
		LoginToServer();
	}

	public void LoginToServer(){	
		// An empty slave_url means this account's server is not known yet. getserver looks it up,
		// and AnalyServerUrl then sets slave_url and calls back into this method.
		if (config.slave_url.equals("")) {
			getserver(config.account);
		}
		else
		{
			// loginmode 0 sends nothing. Mode 1 sends username and password. Modes 2 and 4 add
			// nocheck, which is 1 when isForceLogin is set and 0 otherwise. Mode 3 does the same
			// but sends only the first 16 characters of the password. Example: account a@b,
			// password p, mode 2, force on gives {"username":"a@b","password":"p","nocheck":1}.
			if (config.loginmode != 0) {
				String str = null;
				switch (config.loginmode) {
				case 1:
					str=String.format("{\"username\":\"%s\",\"password\":\"%s\"}",config.account,config.password);
					break;
				case 2:
				case 4:
					str=String.format(Locale.US, "{\"username\":\"%s\",\"password\":\"%s\",\"nocheck\":%d}",config.account,config.password,config.isForceLogin ? 1 : 0);
					break;
				case 3:
					str=String.format(Locale.US, "{\"username\":\"%s\",\"password\":\"%s\",\"nocheck\":%d}",config.account,config.password.subSequence(0, 16),config.isForceLogin ? 1 : 0);
					break;
				}
												GetHttp(config.cmd.LOGIN_IN, str, config.slave_url);
			}			
		}
	}
	
	/**
	 * code starts at -1. A body that is not JSON, or has no "code" key, is therefore reported to
	 * logHandler as -1; this includes the "null" text GetHttp passes after a failure. Any code
	 * other than RESULT_OK is sent as the message what, and the method stops there.
	 */
	private void AnalyLoginResult(String m_Array) {
		int code = -1;
		try {
			JSONObject m_obj = new JSONObject(m_Array);
			code = m_obj.getInt("code");
			if (code != config.RESULT_OK) {
				if (config.logHandler != null) {
					config.logHandler.sendEmptyMessage(code);
				}
				return;	
			}						
		} catch (JSONException e) {
			e.printStackTrace();
			if (config.logHandler != null) {
				config.logHandler.sendEmptyMessage(code);
			}
			return;
		}
		// On success, each switch whose isregiste flag is false gets one REG_DEV request, in list
		// order, and each reply is analysed before the next request. STATE_DEVLIST is sent to
		// AppHandler after the loop, whatever the registrations returned.
		config.isServer = true;
		// register the switches that are not registered yet
		for (int i = 0; i < config.sw.size(); i++) {
			if (!config.sw.get(i).isregiste) {
				String str=String.format("{\"sn\":\"%s\",\"sak\":\"%s\"}",config.sw.get(i).m_id,config.sw.get(i).m_sak);
				regdev = config.sw.get(i);
								GetHttp(config.cmd.REG_DEV, str, config.slave_url);
			}
		}
		
		config.AppHandler.sendEmptyMessage(config.STATE_DEVLIST);	
	}

	/**
	 * Only a RESULT_OK reply sends CTRL_RESET with op 1 for the switch in regdev. Other codes and
	 * parse errors produce no message.
	 */
	private void AnalyRegDev(String m_Array) {
		JSONObject m_obj;
		int code = -1;
		try {
			m_obj = new JSONObject(m_Array);
			code = m_obj.getInt("code");
			if (code == config.RESULT_OK) {
				String str=String.format(Locale.US, "{\"sn\":\"%s\",\"op\":%d}",regdev.m_id,1);
				// the device is reached as NetThread reaches it (plain http), not over this https client
				config.SendHttp(null, config.cmd.CTRL_RESET, str, regdev.m_url, null);
			}				
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	public void getserver(String name){		
		// An empty name sends nothing, so no handler runs and the thread ends without reporting
		// anything.
		if (!name.equals("")) {				
			String str=String.format("{\"username\":\"%s\"}",name);
						GetHttp(config.cmd.GET_SLAVEURL, str,config.main_url);			
		}
					
	}
	
	/**
	 * On RESULT_OK, data.url is stored in slave_url and persisted through saveurl before the login
	 * is retried. A body that cannot be parsed is only printed, so nothing reaches logHandler.
	 */
	public void AnalyServerUrl(String m_Array) {
		int code = -1;
		try {
			JSONObject m_obj = new JSONObject(m_Array);
			code = m_obj.getInt("code");
			if (config.RESULT_OK == code) {				
				try {
					m_obj = m_obj.getJSONObject("data");
					 config.slave_url = m_obj.getString("url");
					 config.saveurl();
				} catch (JSONException e) {
					e.printStackTrace();
				}	
				LoginToServer();
			}
			else				
			{
				// code 0: fall back to the url saved for this account
				if (code == 0) {
					// Uses the URL saved under the account name in sharedPreferences, or main_url
					// when none is stored. Other codes go to logHandler.
					config.slave_url =  config.sharedPreferences.getString(config.account, config.main_url);
					LoginToServer();
				}else {
					if (config.logHandler != null) {
						config.logHandler.sendEmptyMessage(code);
					}
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}		
	
	public void GetHttp(int cmd, String smsg, String url) {
		// Index 4 is the character right after "http". When it is not "s", the first "http"
		// becomes "https". A :80 port followed by "/" or the end of the string is then changed to
		// :443; the contains check only skips the regex when "80" does not appear.
		if (!TextUtils.substring(url, 4, 5).equals("s")) {
			url = url.replaceFirst("http", "https");
		}
		if (url.contains("80")) {
			url = url.replaceFirst(":80(?=/|$)", ":443");
		}
		InputStream is = null;
		String result = "";
		String m_url = "";
		String str = String.format(Locale.US, "?cmd=%03d&json=%s",cmd,URLEncoder.encode(smsg));
		m_url = String.format("%s%s",url, str);
		if (config.DEBUG) {
			System.out.printf("net thread murl=[%s]\n",m_url);
		}
		
		try {
			HttpGet httpGet = new HttpGet(m_url);
			httpResponse = config.mHttpsClient.execute(httpGet);
			httpEntity = httpResponse.getEntity();   
			is = httpEntity.getContent();
			// Only status 200 reads the body. Any other status leaves result empty, which the
			// handlers fail to parse and treat as code -1. Lines are joined without separators.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {   
		        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		        String line = null;
		        while ((line = reader.readLine()) != null) {
		       result += line;
		        }
		        if (config.DEBUG) {
					System.out.println(result);
				}     
		    }   
		} catch (Exception e) {   
		    e.printStackTrace();   
			if (config.DEBUG) {
				System.out.println("gethttp time out");
			}
			// After any exception, timeouts included, result becomes the text "null", which
			// JSONObject cannot parse as an object.
			result = "null";
		 } 
		finally {
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Only these three commands have handlers. The call returns after the handler finishes,
		// and that handler may have issued further requests of its own.
		switch (cmd) {
		case config.cmd.GET_SLAVEURL:
			AnalyServerUrl(result);
			break;
		case config.cmd.LOGIN_IN:
			AnalyLoginResult(result);
			break;
		case config.cmd.REG_DEV:
			AnalyRegDev(result);
			break;
		}
	}

}
