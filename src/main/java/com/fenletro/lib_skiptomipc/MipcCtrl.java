/*
 * Builds a deep-link URI from a MipcCtrlCtx and opens it in the camera app package, doing all the
 * work inside the constructor. If user or pass is empty, it only launches that app's default
 * activity. Otherwise it picks the login method from the user prefix, appends option flags to
 * urlString, replaces ctx.pass with its MD5 digest, assembles the URI and hands it to startToPlay.
 * Because ctx is changed in place (method, pass, shopPackageName), a second MipcCtrl built from
 * the same ctx hashes the already-hashed value.
 */
package com.fenletro.lib_skiptomipc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;

public class MipcCtrl {
	MipcCtrlCtx ctx;
	public MipcCtrl(MipcCtrlCtx ctx) {
		this.ctx = ctx;
		
		// A null context stops everything here. Past this check, user and pass must be non-null,
		// because equals is called on them.
		if (this.ctx.context == null) {
			Log.e("error", "the Context is null");
			return;
		}
		
		// Without credentials just launch the camera app
		if (this.ctx.user.equals("") || this.ctx.pass.equals("")) {
			Intent intent;
			// getLaunchIntentForPackage returns null when the package is not installed; the catch
			// below keeps that case from escaping the constructor.
			intent = this.ctx.context.getPackageManager().getLaunchIntentForPackage("com.revogi.maxcama");
			
			if(intent==null){
				System.out.println("APP not found!");}
			
			try {
				this.ctx.context.startActivity(intent);
			} catch (Exception e) {
				System.out.println("APP not found!");
			}
			return;
		}
		
		// Users with this prefix log in with the "pv" method
		if (this.ctx.user.startsWith("1jfieg") ||
			this.ctx.user.startsWith("1JFIEG"))
			this.ctx.method = "pv";
		else
			this.ctx.method = "pc";

		// urlString is a field initialised before the constructor body runs. Each flag adds
		// "&key=1", and all of them end up after the pass parameter.
		if (this.ctx.keepLogin) urlString.append("&save=1");
		
		if (this.ctx.disableAll) 					urlString.append("&settings.disableAll=1");
		// These six flags are inverted: a parameter is added only when its flag is false. With the
		// defaults of true, none is added.
		if (!this.ctx.disableSettingsNick) 			urlString.append("&settings.nick=1");
		if (!this.ctx.disableSettingsPassword) 		urlString.append("&settings.pwd=1");
		if (!this.ctx.disableSettingsNetwork) 		urlString.append("&settings.network=1");
		if (!this.ctx.disableSettingsUpgrade) 		urlString.append("&settings.update=1");
		if (!this.ctx.disableSettingsReboot) 		urlString.append("&settings.reboot=1");
		if (!this.ctx.disableSettingsReset) 		urlString.append("&settings.reset=1");
		if (this.ctx.disableVoice) 		urlString.append("&settings.disableVoice=1");
		if (this.ctx.disableMicrophone) 		urlString.append("&settings.disableMicrophone=1");
		if (this.ctx.disableSnapshot) 		urlString.append("&settings.disableSnapshot=1");
		if (this.ctx.disableVideoRecord) 		urlString.append("&settings.disableVideoRecord=1");
		if (this.ctx.disableOtherSetting) 		urlString.append("&settings.disableOtherSetting=1");
		if (this.ctx.disableOtherSettingCam) 		urlString.append("&settings.disableOtherSettingCam=1");
		if (this.ctx.disableVideo) 		urlString.append("&settings.disableVideo=1");
		if (this.ctx.disableHistory) 		urlString.append("&settings.disableHistory=1");
		if (this.ctx.disableSettings) 		urlString.append("&settings.disableSettings=1");
		if (this.ctx.disableHideDevlistContent) 		urlString.append("&settings.disableHideDevlistContent=1");
		// The caller's own package name replaces any preset value. The shop values are appended
		// without encoding, so a null shopitel becomes the text "null".
		ctx.shopPackageName = ctx.context.getPackageName();
		urlString.append("&settings.shopDownloadAddress="+ctx.shopDownloadAddress);
		urlString.append("&settings.shopPackageName="+ctx.shopPackageName);
		urlString.append("&settings.shopStartActivity="+ctx.shopStartActivity);
		urlString.append("&settings.shopitel="+ctx.shopitel);
		
		this.ctx.pass = passMD5(this.ctx.pass);
		
		// Only target, user, sn and pass are URL-encoded. For example, user "a b" becomes "u=a+b",
		// while host is inserted as is.
		String URL = URLEncoder.encode(this.ctx.target) + "://"
				+ this.ctx.host + "?m=" + this.ctx.method +
				"&u=" + URLEncoder.encode(this.ctx.user) +
				"&sn=" + URLEncoder.encode(this.ctx.sn) +
				"&pass=" + URLEncoder.encode(this.ctx.pass) + urlString.toString();
		startToPlay(ctx.context, URL);
	}
	
	/**
	 * Sends an explicit VIEW intent to the camera package, so no chooser appears. A missing app or
	 * a bad URI is logged instead of thrown.
	 */
	private void startToPlay(Context context, String URL) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setData(Uri.parse(URL));
		intent.setPackage("com.revogi.maxcama");
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Log.e("error", "the application is uninstalled or the url is error");
		}
	}

    /**
     * A single-byte charset, so each digest byte maps to exactly one character and back.
     */
    private final String ENCODING = "ISO-8859-1";
    
	/**
	 * Returns the 16-byte MD5 digest of pass as a 16-character string, or null if any step throws.
	 */
	private String passMD5(String pass){
		String s = null;
		try {
			byte[] btInput = pass.getBytes(ENCODING);
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			mdInst.update(btInput);
			byte[] md = mdInst.digest();
			s = ByteToString(md);
		} catch (Exception e) {
		}
		return s;
	}
	
    private String ByteToString(byte[] passMd5Byte){
    	String mPass = null;
		try {
			mPass = new String(passMd5Byte, ENCODING);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return mPass;
	}
    
    /**
     * Collects the optional query parameters for one constructor run.
     */
    private StringBuffer urlString = new StringBuffer();
}
