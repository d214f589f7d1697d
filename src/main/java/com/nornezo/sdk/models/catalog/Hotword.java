/*
 * One hot search word, read from an optional name element.
 */
package com.nornezo.sdk.models.catalog;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="hotword")
public class Hotword extends BaseBean {

	@Element(name="name",required=false)
	public String name;
}
