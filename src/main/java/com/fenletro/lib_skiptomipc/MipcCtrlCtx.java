package com.fenletro.lib_skiptomipc;

import android.content.Context;

public class MipcCtrlCtx {
	public Context context;
	public String target="revogimaxcam";
	public String host="mipc";
	public String method="pc";
	public String user;
	public String sn;
	public String pass;
	
	public Boolean keepLogin=false;
	public Boolean disableAll=true;

	public Boolean disableVoice=true;	
	public Boolean disableMicrophone=true;	
	public Boolean disableSnapshot=true;	
	public Boolean disableVideoRecord=true;	
	public Boolean disableOtherSetting=true;	
	public Boolean disableOtherSettingCam=true;	
	public Boolean disableVideo=true;	
	public Boolean disableHistory=true;
	public Boolean disableSettings=true;

	public Boolean disableSettingsNick=true;
	public Boolean disableSettingsPassword=true;
	public Boolean disableSettingsNetwork=true;
	public Boolean disableSettingsUpgrate=true;
	public Boolean disableSettingsReboot=true;
	public Boolean disableSettingsReset=true;

	public Boolean disableHideDevlistContent=true;
	
	public String shopDownloadAddress="http://server.shop.example/download/app/shop.apk";
	public String shopPackageName="com.hctforkf.kf";
	public String shopStartActivity="com.hctforkf.kf.ui.M_Activity";
	public String shopitel;
}
