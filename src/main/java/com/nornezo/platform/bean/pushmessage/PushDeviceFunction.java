package com.nornezo.platform.bean.pushmessage;

/**
 * A function of the app that a device registers for push messages.
 */
public class PushDeviceFunction {

	private String deviceToken;
	private String funcId;
	private String funcName;

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public String getFuncId() {
		return funcId;
	}

	public void setFuncId(String funcId) {
		this.funcId = funcId;
	}

	public String getFuncName() {
		return funcName;
	}

	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}
}
