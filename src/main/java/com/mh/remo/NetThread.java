/*
 * Worker thread that runs HTTP GET requests queued to its own Looper and reports each result to a
 * handler supplied by the caller. The constructor sets 3000 ms timeouts on config.mHttpClient,
 * builds config.mHttpsClient on a thread-safe connection manager that registers only https on port
 * 443, and sets the cookie store attributes on both shared HTTP contexts. run prepares a Looper
 * and creates the handler, so getHandler returns null until the thread has started and reached
 * that point. Each queued message carries the command in what, the query and base url in its data
 * bundle, and the reply Handler in obj. GetHttp fetches the url, reads the JSON code and data, and
 * sends back a Message with the same what.
 */
package com.mh.remo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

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
import org.json.JSONObject;

public class NetThread extends Thread{
    /**
     * Created in run on this thread, so messages sent to it are handled here one at a time, in
     * order.
     */
    private Handler handler = null;
    /**
     * Shared by every request and overwritten by each one.
     */
    HttpResponse httpResponse = null;
    HttpEntity httpEntity = null;
    private Context context ;

    public NetThread(Context context){
        config.mHttpContext.setAttribute(ClientContext.COOKIE_STORE, config.mCookieStore);
        // Both the connect timeout and the socket read timeout are 3000 ms.
        config.mHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);
        config.mHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 3000);
        try {
            // If building the HTTPS client throws, the error is only printed and
            // config.mHttpsClient keeps whatever value it had before.
            SSLSocketFactory sf = new SSLSocketFactory((KeyStore) null);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.DEFAULT_CONTENT_CHARSET);
            HttpProtocolParams.setUseExpectContinue(params, true);
            ConnManagerParams.setTimeout(params, 3000);
            HttpConnectionParams.setConnectionTimeout(params, 3000);
            HttpConnectionParams.setSoTimeout(params, 3000);

            SchemeRegistry schReg = new SchemeRegistry();
            schReg.register(new Scheme("https", sf, 443));

            // This registry has no http scheme, so mHttpsClient can only be used for https urls.
            ClientConnectionManager conManager = new ThreadSafeClientConnManager(params,
                    schReg);
            config.mHttpsClient = new DefaultHttpClient(conManager, params);
            config.mHttpsContext.setAttribute(ClientContext.COOKIE_STORE, config.mCookieStores);
            config.mHttpsClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);
            config.mHttpsClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 3000);
        } catch (KeyManagementException e1) {
            e1.printStackTrace();
        } catch (UnrecoverableKeyException e1) {
            e1.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        this.context = context;
    }

    @Override
    public void run() {

        // prepare must come before the Handler is created, because the Handler binds to this
        // thread's Looper. loop then blocks for the rest of the thread's life.
        Looper.prepare();
        handler = new Handler() {
            public void handleMessage(Message msg) {
                // Bundle key "msg" holds the query appended to the base in "url". obj must be a
                // Handler or null.
                GetHttp(msg.what,msg.getData().getString("msg"),msg.getData().getString("url"),(Handler)msg.obj);
            }
        };
        Looper.loop();
    }

    public Handler getHandler(){
        return handler;
    }

    public void GetHttp(int cmd,String smsg,String murl,Handler uihandler){
        // the cloud server is reached over https on port 443
        if(murl.contains("www.plugcloud.example")) {
            // Index 4 of the url is 's' only for an "https" scheme, so a plain http url is
            // upgraded. A ":80" followed by "/" or the end of the url becomes ":443", e.g.
            // "host:80/api" becomes "host:443/api".
            if (!TextUtils.substring(murl, 4, 5).equals("s"))
                murl = murl.replaceFirst("http", "https");
            if(murl.contains("80"))
                murl=murl.replaceFirst(":80(?=/|$)",":443");
        }
        InputStream inputStream = null;
        String result = "";
        int iResult = 0;
        // The url is plain concatenation of the base and the query, with no encoding applied.
        String m_url = String.format("%s%s",murl,smsg);
        if (config.DEBUG)
            System.out.printf("net thread murl=[%s]\n",m_url);
        try {
            HttpGet httpGet = new HttpGet(m_url);
            // The cloud host goes through the HTTPS client and its cookie store. Every other host
            // uses mHttpClient.
            if(murl.contains("www.plugcloud.example"))
                httpResponse = config.mHttpsClient.execute(httpGet);
            else
                httpResponse = config.mHttpClient.execute(httpGet);
            inputStream = httpResponse.getEntity().getContent();
            // Only status 200 reads the body. Any other status sends the caller an empty response
            // with code 0.
            switch(httpResponse.getStatusLine().getStatusCode())
            {
                case 200:
                    BufferedReader reader=new BufferedReader(new InputStreamReader(inputStream));
                    String line="";
                    while((line= reader.readLine())!=null)
                    {
                        result +=line;
                    }
                    if (config.DEBUG)
                        System.out.println(result);

                    // these commands get the raw body instead of a JSON reply
                    if(cmd == config.GET_FACEBOOK_ID || cmd == config.GET_QQ_NAME)
                    {
                        Message msg=new Message();
                        Bundle data= new Bundle();
                        msg.what=cmd;
                        data.putString("response", result);
                        msg.setData(data);

                        if(uihandler!=null)
                        {
                            uihandler.sendMessage(msg);
                        }
                        return;
                    }

                    // The body must be JSON with an int "code". A parse failure lands in the
                    // catch, and the caller then receives "null".
                    JSONObject dataJson = new JSONObject(result);
                    iResult = dataJson.getInt("code");
                    // A session timeout is reported to config.AppHandler instead, and the caller
                    // receives nothing.
                    if(iResult == config.code.SESSION_TIMEOUT)
                    {
                        config.AppHandler.sendEmptyMessage(config.STATE_SESSION);
                        return;
                    }

                    // For the listed response values the caller gets an empty string. For any
                    // other value the "data" field is returned as a string, and a missing field
                    // throws into the catch.
                    switch(dataJson.getInt("response"))
                    {
                        case 1:
                        case 24:
                        case 25:
                        case 26:
                        case 32:
                        case 111:
                        case 112:
                        case 114:
                        case 120:
                        case 200:
                        case 201:
                        case 202:
                        case 204:
                        case 205:
                        case 206:
                        case 230:
                        case 253:
                            result = "";
                            break;
                        default:
                            result = dataJson.getString("data");
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (config.DEBUG)
                System.out.println("gethttp time out");
            // Any failure, whether a timeout or a bad body, is reported as the literal string
            // "null", together with whatever code had been read before the failure.
            result = "null";
        }
        finally
        {
            // If execute threw, inputStream is still null, and the resulting NullPointerException
            // is caught here.
            try{inputStream.close();}catch(Exception e){e.printStackTrace();}
        }
        if (config.DEBUG)
            System.out.println(result);
        // The reply carries what = cmd, the int "code" and the string "response". The raw-body
        // path returns earlier and sends no "code".
        Message msg=new Message();
        Bundle data= new Bundle();
        msg.what=cmd;
        data.putInt("code",iResult);
        data.putString("response", result);
        msg.setData(data);

        if(uihandler!=null)
            uihandler.sendMessage(msg);
    }



}
