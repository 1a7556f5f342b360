// Stand-in for the QQ SDK's QQToken (sign-in service): not the SDK. The signed-in person's openid.
package com.tencent.connect.auth;

public class QQToken {

	private String openId;

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}
}
