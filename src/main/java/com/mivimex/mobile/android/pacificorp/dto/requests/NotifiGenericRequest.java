/*
 * Credentialed request holding a device token and a channel type, both as plain strings.
 */
package com.mivimex.mobile.android.pacificorp.dto.requests;

import com.mivimex.mobile.android.pacificorp.dto.NeedsCredentials;

public class NotifiGenericRequest extends NeedsCredentials {
	/**
	 * Neither field has a default, so either one stays null until it is set.
	 */
	private String deviceToken;
	private String channelType;
	public String getChannelType() {
		return channelType;
	}
	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}
	public String getDeviceToken() {
		return deviceToken;
	}
	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
	
}
