/*
 * Converts between objects and text: XML input is first cut down to its body element and then read
 * with Simple XML's Persister, while JSON goes both ways through Gson. Each method logs the target
 * class or object before converting.
 */
package com.nornezo.sdk.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simpleframework.xml.core.Persister;

import com.google.gson.Gson;

public class BeanConverter {
	public static <T> T fromXml(String xml, Class<T> cls) throws Exception {
		Logger.logInfo("XmlToBean", cls.getSimpleName());
		String temp = "";
		// The leading greedy run makes group 1 start at the last <body> that has a later </body>.
		// Without any such span, temp stays empty and Persister reads an empty string.
		String regEx = "[\\S\\s]*(<body>[\\s\\S]*</body>)[\\s\\S]*";
		Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(xml);
        if (m.matches()) {
            temp = m.group(1);
        }
		Persister persister = new Persister();
		return persister.read(cls, temp, false);
	}
	
	public static <T> T fromJson(String json, Class<T> cls) {
		Logger.logInfo("JsonToBean", cls.getSimpleName());
		return new Gson().fromJson(json, cls);
	}

	public static String toJson(Object obj) {
		Logger.logInfo("BeanToJson", obj.toString());
		return new Gson().toJson(obj);
	}
}
