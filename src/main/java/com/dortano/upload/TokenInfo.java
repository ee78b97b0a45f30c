/*
 * Holds the token returned by authentication for one device address: access token, session key,
 * expiry and whether the device is BLE. AuthCallback fills it, BloodSugarDb.saveToken stores it,
 * and isAuthorized and getStoredCredentials find it by macAddress.
 */
package com.dortano.upload;

import com.lidroid.sn.db.a.b_2;
import com.lidroid.sn.db.a.e;
import com.lidroid.sn.db.a.h;

@h(name="BaseInfo")
public class TokenInfo {

	public String getAccessToken() {
		return accessToken;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public void setBleDevice(boolean bleDevice) {
		this.bleDevice = bleDevice;
	}

	public String getSessionKey() {
		return sessionKey;
	}
	
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getTokenExpire() {
		return tokenExpire;
	}
	
	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public void setTokenExpire(String tokenExpire) {
		this.tokenExpire = tokenExpire;
	}


	@e
	@b_2(column="macAddress")
	private String macAddress;

	@b_2(column="accessToken")
	private String accessToken;

	@b_2(column="isBleDevice")
	private boolean bleDevice;

	@b_2(column="sessionKey")
	private String sessionKey;

	/**
	 * A numeric string that isAuthorized compares against the current time in seconds.
	 */
	@b_2(column="accessTokenExpire")
	private String tokenExpire;
}
