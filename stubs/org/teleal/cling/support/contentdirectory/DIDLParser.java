/*
 * Stand-in for Cling 1.x (org.teleal.cling.support.contentdirectory.DIDLParser): writes DIDL-Lite
 * XML, the metadata that goes with a media URI, for the video items of a DIDLContent.
 */
package org.teleal.cling.support.contentdirectory;

import android.text.TextUtils;

import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.VideoItem;

public class DIDLParser {

	public String generate(DIDLContent content) {
		StringBuilder xml = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
				+ " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
		for (VideoItem item : content.getItems()) {
			xml.append("<item id=\"").append(text(item.getId())).append("\" parentID=\"")
					.append(text(item.getParentID())).append("\" restricted=\"1\"><dc:title>")
					.append(text(item.getTitle())).append("</dc:title><upnp:class>object.item.videoItem</upnp:class>");
			for (Res res : item.getResources()) {
				xml.append("<res protocolInfo=\"").append(text(String.valueOf(res.getProtocolInfo()))).append("\">")
						.append(text(res.getValue())).append("</res>");
			}
			xml.append("</item>");
		}
		return xml.append("</DIDL-Lite>").toString();
	}

	private static String text(String value) {
		return value == null ? "" : TextUtils.htmlEncode(value);
	}
}
