/*
 * Drives sign-in and sign-out through shared state in config, handing server work to
 * config.AppHandler and config.netThread by message. Login handlers fill config.account, password,
 * showname and loginmode and save them before posting a login message, and replies come back to
 * mHandler, which config.logHandler points to while the screen is open. config.isServer decides in
 * onResume whether the input fields or the signed-in name and logout button are shown. The
 * Facebook path runs from a session state change through a profile lookup to AnalyFb, gated by
 * fbstate, and the Facebook SDK's UiLifecycleHelper is forwarded the activity lifecycle calls.
 */
package com.mh.remo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen for account/password, QQ, Facebook and Weibo. The layout and view references are
 * rebuilt on every onResume, which is also used to refresh the screen after login or logout.
 */
public class loginActivity extends Activity {

	private TextView m_signup,m_forgot,textaccount;
	private EditText m_user,m_password;
	private CheckBox savebox;
	private Dialog showdialog;
	private Button  btnok;
	private RelativeLayout layouttype,layoutname;
	private LinearLayout layoutsign,layoutlogin;
	private ImageView imagetype;

	
    /**
     * Created in onCreate with callback, then fed onResume, onPause, onSaveInstanceState and
     * onActivityResult, so every one of those calls relies on onCreate having built it first.
     */
    private UiLifecycleHelper uiHelper;
    /**
     * Looked up again in every onResume because the layout is re-inflated; OnFbLogin clicks it to
     * log in, and OnLoginOK clicks it when signing out of Facebook mode.
     */
    private LoginButton loginButton;
    /**
     * fbstate 0 = normal activity
     * fbstate 1 = logining
     */
    public int fbstate=0;
    public int FB_NONE = 0,FB_LOGINING=1;
    
    /**
     * SessionStatusCallback ignores every call, so state changes reported to this callback from
     * OnLoginFaceBook never reach onSessionStateChange.
     */
    private Session.StatusCallback statusCallback = new SessionStatusCallback();
	private Session session = null;
	/**
	 * Handed to uiHelper in onCreate; it is the only path into onSessionStateChange.
	 */
	private Session.StatusCallback callback = 
			new Session.StatusCallback() {
	        @Override
	        public void call(Session session, 
	                SessionState state, Exception exception) {
	            onSessionStateChange(session, state, exception);
	        }
	    };	
	/**
	 * Only logs the outcome of a Facebook dialog; onActivityResult passes it to uiHelper.
	 */
	private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
        @Override
        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
            Log.d("HelloFacebook", String.format("Error: %s", error.toString()));
        }
        @Override
        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
            Log.d("HelloFacebook", "Success!");
        }
    };
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
    }

    @Override
    protected void onPause() {
        super.onPause();
        uiHelper.onPause();
    }    

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the reference so config no longer points at this activity's mHandler.
        config.logHandler = null;
    }
	@Override
	protected void onResume() {
		super.onResume();
		
		// config.lang is the row chosen in configActivity's list, for example 2 selects German; 0,
		// the automatic entry, falls to default and leaves the locale as it is. The switch runs
		// before setContentView so the re-inflated layout uses strings in the chosen locale.
		switch (config.lang) {
		case 1:
			switchLanguage(Locale.ENGLISH);
			break;

		case 2:
			switchLanguage(Locale.GERMAN);
			break;
		case 3:
			switchLanguage(Locale.FRENCH);
			break;
		case 4:
			switchLanguage(Locale.ITALIAN);
			break;

		default:
			break;
		}
		
		
		
		setContentView(R.layout.logindlg);
		m_user = (EditText) findViewById(R.id.usertext);
		m_password = (EditText) findViewById(R.id.passtext);
		m_signup = (TextView) findViewById(R.id.signup);
		m_forgot = (TextView) findViewById(R.id.forgot);
		savebox = (CheckBox) findViewById(R.id.savebox);
		btnok = (Button) findViewById(R.id.btnok);
		layoutsign = (LinearLayout) findViewById(R.id.layoutsign);
		layoutlogin = (LinearLayout) findViewById(R.id.layoutlogin);
		layouttype = (RelativeLayout) findViewById(R.id.layouttype);
		layoutname = (RelativeLayout) findViewById(R.id.layoutname);
		textaccount = (TextView) findViewById(R.id.textaccount);
		imagetype = (ImageView) findViewById(R.id.imagetype);
		loginButton = (LoginButton) findViewById(R.id.login_button); 
		
		// A new progress dialog is built on each rebuild; the login paths show it and mHandler
		// dismisses it.
		showdialog = new Dialog(this, R.style.NoBorderDialog);
		showdialog.setContentView(R.layout.dialog_progress);
		
		// Publishes mHandler so login results can be posted here. It is cleared again in OnBack,
		// in the handler's default case and in onDestroy.
		config.logHandler = mHandler;
		
		// Only isSave value 1 ticks the box, and OnLoginOK forces it to 1 on each password login.
		savebox.setChecked(config.isSave==1);
        
        //下划线
		m_signup.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		m_signup.getPaint().setAntiAlias(true);
		m_forgot.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		m_forgot.getPaint().setAntiAlias(true);
		
		// Facebook and Weibo store an access token in config.password, so only mode 1, account and
		// password, refills the input fields.
		if(config.loginmode==1){
			m_user.setText(config.account);
	        m_password.setText(config.password);
		}
		
		
        // Forwarded here, so it also runs each time OnLoginOK or mHandler calls onResume directly.
        uiHelper.onResume();
		
		
		//already login
		if(config.isServer ){
			m_user.setVisibility(View.GONE);
	        m_password.setVisibility(View.GONE);
	        layouttype.setVisibility(View.VISIBLE);
	        layoutname.setVisibility(View.VISIBLE);
	        
	        switch (config.loginmode) {
			case 1:
				imagetype.setImageResource(R.drawable.ic_launcher);
				textaccount.setText(config.account);
				break;
			case 2:
				imagetype.setImageResource(R.drawable.qqicon);
				textaccount.setText(config.showname);
				break;
			case 3:
				imagetype.setImageResource(R.drawable.facebookicon);
				textaccount.setText(config.showname);
				break;
			case 4:
				imagetype.setImageResource(R.drawable.sinaicon1);
				textaccount.setText(config.showname);
				break;

			default:
				break;
			}
	        
	        
	        layoutsign.setVisibility(View.GONE);
	        btnok.setTextColor(Color.RED);
	        btnok.setText(getString(R.string.logout));
	        
		}else{
			// Signed out: the reverse, with a blue login button; OnLoginOK checks isServer the
			// same way to choose between logout and login.
			m_user.setVisibility(View.VISIBLE);
	        m_password.setVisibility(View.VISIBLE);
	        layouttype.setVisibility(View.GONE);
	        layoutname.setVisibility(View.GONE);
	        
	        layoutsign.setVisibility(View.VISIBLE);
	        btnok.setTextColor(Color.BLUE);
	        btnok.setText(getString(R.string.login));
		}
	}
	/**
	 * Changes the shared Resources configuration in place, so later getString calls and inflated
	 * layouts use this locale until it is changed again.
	 */
	public void switchLanguage(Locale locale) {  
		 
        Resources resources = getResources();//资源  
        Configuration cfg = resources.getConfiguration();//配置文件  
        DisplayMetrics dm = resources.getDisplayMetrics();//显示信息  
        cfg.locale = locale;  
        resources.updateConfiguration(cfg, dm);  
    }  
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here, before any onResume, because onResume calls uiHelper.onResume; the layout
        // itself is set in onResume, not here.
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);
    }
	
	public void OnLoginOK(View view){
		// isServer true means the button currently reads logout; it is cleared first so the
		// onResume below rebuilds the signed-out view.
		if(config.isServer == true){
			config.isServer = false;
			
			//loginmode 2=QQ 3=Facebook 4=Sina.weibo
			if(config.loginmode == 2){
				// QQ logout is handed to config.AppHandler, while Facebook mode signs out by
				// clicking the LoginButton again.
				config.AppHandler.sendEmptyMessage(config.LOGOUT_QQSERVER);
			}else if(config.loginmode == 3){
				//logout facebook
				loginButton.performClick();
			}else if(config.loginmode == 4){
				
			}
			
			//remove all parameter
	        onResume();
	        
	        // These run after the rebuild, so onResume above still saw the old loginmode; with
	        // mode 1 it refilled the fields from config.account and config.password.
	        config.quitlogin();
	        config.loginmode = 0;
	        config.savelogmsg();
		}else{
			// Credentials are stored and saved, with isSave forced to 1, before the request is
			// sent. mHandler case LOGIN_SERVER dismisses the dialog.
			if(checkInput()){
	        		showdialog.show();
	            	config.account = m_user.getText().toString();
	                config.password = m_password.getText().toString();
	                config.isSave = 1;
	                config.loginmode = 1;
	                config.savelogmsg();
	            	
	            	config.AppHandler.sendEmptyMessage(config.LOGIN_SERVER);
	        }
		}
	}
	/**
	 * Returns true only when both fields are non-empty; the user field is checked first, so at
	 * most one toast shows, and a whitespace-only entry counts as filled.
	 */
	private boolean checkInput(){
        boolean ret = false;

        if(m_user.getText().toString().equals("")){
            
        	Toast toast = Toast.makeText(this, getResources().getString(R.string.accountisempty), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            
        }else if(m_password.getText().toString().equals("")){

        	Toast toast = Toast.makeText(this, getResources().getString(R.string.passwordisempty), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            
        }else{
            ret = true;
        }
        return ret;
    }
	
	/**
	 * Only prints the current session's token and open state, then opens an active session with
	 * the login UI allowed and statusCallback, whose empty body stores no login data.
	 */
	public void OnLoginFaceBook(View view){
		session = Session.getActiveSession();
		
        System.out.println("onClickLogin----->session.getAccessToken() set="+(session.getAccessToken() != null));
        System.out.println("onClickLogin--->session.isOpened()="+session.isOpened());
        
        Session.openActiveSession(this, true, statusCallback);
	}
	
	/**
	 * The QQ work is left to config.AppHandler; the progress dialog stays up until mHandler
	 * receives a reply.
	 */
	public void OnQQLogin(View view){
		showdialog.show();
    	config.AppHandler.sendEmptyMessage(config.LOGIN_QQSERVER);
	}
	public void OnFbLogin(View view){
		// Set before the click so that the OPENED state in onSessionStateChange treats it as a
		// requested login and fetches the profile.
		fbstate = FB_LOGINING;
		loginButton.performClick();
	}
	public void OnSinaLogin(View view){
		showdialog.show();
		// A new API instance is registered with config.sinaid and REDIRECT_URL on each tap. On
		// success, uid 123 becomes account SINA_123, the access token is stored as password and
		// mode 4 is saved before LOGIN_SINASERVER goes to AppHandler.
		IWBAPI weibo = WBAPIFactory.createWBAPI(this);
		weibo.registerApp(this, new AuthInfo(this, config.sinaid, config.REDIRECT_URL, ""));
		weibo.authorize(this, new WbAuthListener() {
			@Override
			public void onComplete(Oauth2AccessToken token) {
				config.account = "SINA_" + token.getUid();
				config.password = token.getAccessToken();
				config.showname = token.getScreenName();
				config.loginmode = 4;
				config.savelogmsg();
				config.AppHandler.sendEmptyMessage(config.LOGIN_SINASERVER);
			}
			@Override
			public void onError(UiError error) {
				// Errors take the cancel route: message 402 dismisses the progress dialog and
				// shows the failure toast.
				onCancel();
			}
			@Override
			public void onCancel() {
				mHandler.sendEmptyMessage(402);
			}
		});
	}
	public void OnSignup(View view){
		Intent intent = new Intent(this,registe.class);
		startActivity(intent);
	}
	public void OnForgot(View view){
		Intent intent = new Intent();
		intent.setClass(this, forgotActivity.class);
		startActivity(intent);
	}
	public void OnBack(View view){
		// Cleared before finish, as onDestroy also does, so config stops pointing at this handler
		// as soon as the user leaves.
		config.logHandler = null;
		finish();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
    		
			// Codes 0 and 410 show the activation notice and 402 the failure notice; all three
			// keep the screen open.
			switch (msg.what) {
			case 0:
			case 410:
				showdialog.dismiss();
				
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.accountactivate), Toast.LENGTH_LONG);
    			toast.setGravity(Gravity.CENTER, 0, 0);
    	         toast.show();
    	         break;
			case 402:
				showdialog.dismiss();
				
				Toast toast1 = Toast.makeText(getApplicationContext(), getString(R.string.accountfailed), Toast.LENGTH_LONG);
				toast1.setGravity(Gravity.CENTER, 0, 0);
				toast1.show();
				break;
			// Password and Facebook login replies rebuild the screen, which shows the signed-in
			// view only if isServer has been set.
			case config.LOGIN_SERVER:
			case config.LOGIN_FBSERVER:
				showdialog.dismiss();
    			onResume();
    			break;
			// Last step of the Facebook chain: the profile reply requested by GetFaceBookId.
			case config.GET_FACEBOOK_ID:
				AnalyFb(msg.getData().getString("response"));
				break;
			// Any other what value clears logHandler and closes the screen after printing the code
			// in hex, so what 31 prints rec msg=1f.
			default:
				System.out.printf("rec msg=%x\n", msg.what);
				showdialog.dismiss();
				config.logHandler = null;
				finish();
    			break;
			}
			
    		
		}
	};
	/**
	 * Only OPENED does anything, and only while fbstate is FB_LOGINING; every other state is just
	 * printed.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if (state == SessionState.CLOSED) {
			System.out.println("55555555555 CLOSED");
	        
	    } else if (state == SessionState.CLOSED_LOGIN_FAILED) {
	    	System.out.println("55555555555 CLOSED_LOGIN_FAILED");
	    	
	    } else if (state == SessionState.CREATED) {
	        System.out.println("55555555555 CREATED");
	        
	    } else if (state == SessionState.CREATED_TOKEN_LOADED) {
	        System.out.println("55555555555 CREATED_TOKEN_LOADED");
	        
	    } else if (state == SessionState.OPENED) {
	    	System.out.println("55555555555 OPENED");
	    	
	    	if(fbstate == FB_LOGINING){
	    		// The token must be stored before GetFaceBookId, which builds its query from
	    		// config.password.
	    		config.password = session.getAccessToken();
	    		GetFaceBookId();
	    		showdialog.show();
	    	}
	    } else if (state == SessionState.OPENED_TOKEN_UPDATED) {
	    	System.out.println("55555555555 OPENED_TOKEN_UPDATED");
	    	
	    } else if (state == SessionState.OPENING) {
	    	System.out.println("55555555555 OPENING");
	    	
	    }
	}
	
	private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
        }
    }
	/**
	 * Posts a request to netThread. msg.obj carries mHandler as the reply target, and a reply with
	 * what GET_FACEBOOK_ID reaches AnalyFb.
	 */
	private void GetFaceBookId(){
		Message msg = new Message();
		Bundle bundle = new Bundle();
		msg.obj = mHandler;
		msg.what = config.GET_FACEBOOK_ID;
		
		// For a token abc the query is ?access_token=abc, sent with the URL in the bundle under
		// the keys msg and url.
		String query = String.format("?access_token=%s", config.password);
		bundle.putString("msg", query);
		bundle.putString("url","https://graph.facebook.com/me/");
		msg.setData(bundle);
		config.netThread.getHandler().sendMessage(msg);
	}
	/**
	 * fbstate is reset and the dialog dismissed even if parsing fails. On a JSONException nothing
	 * is saved and LOGIN_FBSERVER is not sent.
	 */
	private void AnalyFb(String m_Array){
		showdialog.dismiss();
		fbstate = FB_NONE;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(m_Array);
			// The account is FB_ plus the profile id, so id 42 gives FB_42; a missing id or name
			// throws JSONException before anything is saved.
			config.account = "FB_"+jsonObject.getString("id");
			config.showname = jsonObject.getString("name");
			config.loginmode = 3;
			config.savelogmsg();
			config.AppHandler.sendEmptyMessage(config.LOGIN_FBSERVER);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
