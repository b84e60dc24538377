/*
 * Carries contact, channel, application, device, OS and company strings as plain get/set pairs.
 * Unlike the other request classes shown, it does not extend NeedsCredentials, so it has no
 * credentials slot.
 */
package com.mivimex.mobile.android.pacificorp.dto.requests;

public class CheckinRequest {
	/**
	 * contact and contactId are separate fields, and neither setter touches the other, so they can
	 * be filled independently.
	 */
	private String contact;
	/**
	 * NotifiGenericRequest has a channelType field with the same name.
	 */
	private String channelType;
	private String contactId;
	/**
	 * All seven fields are Strings with no defaults or validation, so any field that is not set
	 * stays null.
	 */
	private String applicationVersion;
	private String deviceType;
	private String operatingSystem;
	private String operatingCompany;
	public String getContact() {
		return contact;
	}
	public void setContact(String contact) {
		this.contact = contact;
	}
	public String getChannelType() {
		return channelType;
	}
	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}
	public String getContactId() {
		return contactId;
	}
	public void setContactId(String contactId) {
		this.contactId = contactId;
	}
	public String getApplicationVersion() {
		return applicationVersion;
	}
	public void setApplicationVersion(String applicationVersion) {
		this.applicationVersion = applicationVersion;
	}
	public String getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	public String getOperatingSystem() {
		return operatingSystem;
	}
	public void setOperatingSystem(String operatingSystem) {
		this.operatingSystem = operatingSystem;
	}
	public String getOperatingCompany() {
		return operatingCompany;
	}
	public void setOperatingCompany(String operatingCompany) {
		this.operatingCompany = operatingCompany;
	}
}
