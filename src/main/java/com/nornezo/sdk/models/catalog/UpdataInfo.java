package com.nornezo.sdk.models.catalog;

/**
 * Update-check reply, read with BeanConverter.fromJson: versionCode is the newest version code as
 * text, update the notice to show, force whether the update is mandatory, url the package to fetch.
 */
public class UpdataInfo {

	private String versionCode;
	private String update;
	private boolean force;
	private String url;

	public String getVersionCode() {
		return versionCode;
	}

	public String getUpdate() {
		return update;
	}

	public boolean getForce() {
		return force;
	}

	public String getUrl() {
		return url;
	}
}
