package com.nornezo.platform.sys;

import android.util.Xml;

import com.nornezo.platform.bean.pushmessage.PushDeviceAppInfo;
import com.nornezo.platform.bean.pushmessage.PushDeviceFunction;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.StringWriter;

/**
 * XML requests to the platform.
 */
public class ReqXml {

	/**
	 * The push registration of a device: a REGEDIT_PUSH_MESSAGE message whose device element holds
	 * the operation type, the system id and the device's facts (absent ones left out), with one
	 * function element for each function it registers.
	 */
	public static String regedit_push_message(String type, String systemId, PushDeviceAppInfo info) {
		try {
			XmlSerializer xml = Xml.newSerializer();
			StringWriter out = new StringWriter();
			xml.setOutput(out);
			xml.startDocument("UTF-8", null);
			xml.startTag(null, "message").attribute(null, "module", "PUSH_SERVICE").attribute(null, "version", "1.0");
			xml.startTag(null, "header").attribute(null, "action", "REQUEST")
					.attribute(null, "command", "REGEDIT_PUSH_MESSAGE").endTag(null, "header");
			xml.startTag(null, "body").startTag(null, "device");
			String[][] facts = {{"type", type}, {"system-id", systemId}, {"app-id", info.getAppId()},
					{"version", info.getVersion()}, {"channel", info.getChannel()}, {"apn", info.getApn()},
					{"imei", info.getImei()}, {"imsi", info.getImsi()}, {"mnc", info.getMnc()},
					{"mobile", info.getMobile()}, {"model", info.getModel()}, {"os-type", info.getOsType()},
					{"resolution", info.getResolution()}};
			for (String[] fact : facts) {
				if (fact[1] != null) {
					xml.attribute(null, fact[0], fact[1]);
				}
			}
			for (PushDeviceFunction function : info.getAppList()) {
				xml.startTag(null, "function").attribute(null, "func-id", function.getFuncId())
						.attribute(null, "func-name", function.getFuncName())
						.attribute(null, "device-token", function.getDeviceToken()).endTag(null, "function");
			}
			xml.endTag(null, "device").endTag(null, "body").endTag(null, "message").endDocument();
			return out.toString();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
