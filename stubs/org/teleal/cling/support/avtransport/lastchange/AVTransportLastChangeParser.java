/*
 * Stand-in for Cling 1.x (org.teleal.cling.support.avtransport.lastchange
 * .AVTransportLastChangeParser): reads the XML of an AVTransport LastChange event,
 * <Event><InstanceID val="0"><TransportState val="PLAYING"/>...</InstanceID></Event>, into the
 * values of each instance. Values other than TransportState and CurrentTrackURI are skipped.
 */
package org.teleal.cling.support.avtransport.lastchange;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.model.TransportState;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AVTransportLastChangeParser {

	/**
	 * The result maps each instance id to its values in document order, whereas Cling's parse
	 * returns an Event object that holds the instances.
	 */
	public Map<UnsignedIntegerFourBytes, List<AVTransportVariable<?>>> parse(String xml) throws Exception {
		NodeList instances = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getElementsByTagName("InstanceID");
		Map<UnsignedIntegerFourBytes, List<AVTransportVariable<?>>> result =
				new LinkedHashMap<UnsignedIntegerFourBytes, List<AVTransportVariable<?>>>();
		for (int i = 0; i < instances.getLength(); i++) {
			Element instance = (Element) instances.item(i);
			List<AVTransportVariable<?>> values = new ArrayList<AVTransportVariable<?>>();
			for (Node node = instance.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node instanceof Element) {
					String value = ((Element) node).getAttribute("val");
					if (node.getNodeName().equals("TransportState")) {
						values.add(new AVTransportVariable.TransportState(TransportState.valueOf(value)));
					} else if (node.getNodeName().equals("CurrentTrackURI")) {
						values.add(new AVTransportVariable.CurrentTrackURI(value));
					}
				}
			}
			result.put(new UnsignedIntegerFourBytes(Long.parseLong(instance.getAttribute("val"))), values);
		}
		return result;
	}
}
