/*
 * Stand-in for Cling 1.x (org.teleal.cling.support.model.ProtocolInfo): how a resource is served,
 * written "http-get:*:<media type>:*".
 */
package org.teleal.cling.support.model;

import org.teleal.common.util.MimeType;

public class ProtocolInfo {

	private final MimeType contentFormat;

	public ProtocolInfo(MimeType contentFormat) {
		this.contentFormat = contentFormat;
	}

	@Override
	public String toString() {
		return "http-get:*:" + contentFormat + ":*";
	}
}
