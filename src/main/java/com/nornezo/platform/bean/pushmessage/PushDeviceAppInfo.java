/*
 * Mutable holder of the facts that a push registration carries for the device and the app. Each
 * field has a plain getter and setter with no check or default, so a field never set stays null.
 * The per-function part of the registration sits in appList rather than in single fields.
 */
package com.nornezo.platform.bean.pushmessage;

/**
 * The device and app facts of a push registration (ReqXml.regedit_push_message).
 */
public class PushDeviceAppInfo {

	private String apn;
	private String imei;
	private String mnc;
	private String appId;
	private String channel;
	private String imsi;
	private String mobile;
	private String model;
	private String osType;
	private String resolution;
	private String version;
	/**
	 * One entry per app function registered for push. Each entry carries its own device token, so
	 * tokens live here and not on the device itself.
	 */
	private PushDeviceFunction[] appList;

	public String getApn() {
		return apn;
	}

	public void setApn(String apn) {
		this.apn = apn;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getMnc() {
		return mnc;
	}

	public void setMnc(String mnc) {
		this.mnc = mnc;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getOsType() {
		return osType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public PushDeviceFunction[] getAppList() {
		return appList;
	}

	/**
	 * Keeps the caller's array itself rather than a copy, so later changes to its elements show
	 * through getAppList.
	 */
	public void setAppList(PushDeviceFunction[] appList) {
		this.appList = appList;
	}
}
