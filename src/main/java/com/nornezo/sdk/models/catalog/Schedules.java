/*
 * Wraps the single required channel schedule inside channels.
 */
package com.nornezo.sdk.models.catalog;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="channels")
public class Schedules extends BaseBean {
	
	@Element(name="channel")
	public Schedule schedule;

}
