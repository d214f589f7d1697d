/*
 * Serializable holder of an update package's version and download address, with nothing derived or
 * checked.
 */
package com.nornezo.platform.bean;

import java.io.Serializable;

/**
 * An update package: its version and download address.
 */
public class UpdateFile implements Serializable {

	/**
	 * A fixed serial version keeps streams written earlier readable after compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	private String softwareurl;
	private String version;

	public String getSoftwareurl() {
		return softwareurl;
	}

	public void setSoftwareurl(String softwareurl) {
		this.softwareurl = softwareurl;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
