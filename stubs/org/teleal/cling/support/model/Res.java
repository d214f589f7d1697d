/*
 * Stand-in for Cling 1.x (org.teleal.cling.support.model.Res): a resource of a DIDL-Lite item, its
 * URL and protocol info.
 */
package org.teleal.cling.support.model;

public class Res {

	private String value;

	private ProtocolInfo protocolInfo;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public ProtocolInfo getProtocolInfo() {
		return protocolInfo;
	}

	public void setProtocolInfo(ProtocolInfo protocolInfo) {
		this.protocolInfo = protocolInfo;
	}
}
