/*
 * Plain holder of public fields that MipcCtrl reads to build the launch URI. Its defaults supply
 * the scheme, host, method and shop values, while context, user, sn and pass must be set by the
 * caller.
 */
package com.fenletro.lib_skiptomipc;

import android.content.Context;

public class MipcCtrlCtx {
	public Context context;
	public String target="revogimaxcam";
	public String host="mipc";
	/**
	 * Always overwritten by MipcCtrl from the user prefix whenever credentials are given.
	 */
	public String method="pc";
	public String user;
	public String sn;
	public String pass;
	
	public Boolean keepLogin=false;
	public Boolean disableAll=false;

	public Boolean disableVoice=false;	
	public Boolean disableMicrophone=false;	
	public Boolean disableSnapshot=false;	
	public Boolean disableVideoRecord=false;	
	public Boolean disableOtherSetting=false;	
	public Boolean disableOtherSettingCam=false;	
	public Boolean disableVideo=false;	
	public Boolean disableHistory=false;
	public Boolean disableSettings=false;

	/**
	 * A true value means the matching settings parameter is omitted from the URI.
	 */
	public Boolean disableSettingsNick=true;
	public Boolean disableSettingsPassword=true;
	public Boolean disableSettingsNetwork=true;
	public Boolean disableSettingsUpgrade=true;
	public Boolean disableSettingsReboot=true;
	public Boolean disableSettingsReset=true;

	public Boolean disableHideDevlistContent=false;
	
	public String shopDownloadAddress="http://server.shop.example/download/app/shop.apk";
	/**
	 * Ignored at launch, because MipcCtrl replaces it with the calling context's package name.
	 */
	public String shopPackageName="com.hctforkf.kf";
	public String shopStartActivity="com.hctforkf.kf.ui.M_Activity";
	public String shopitel;
}
