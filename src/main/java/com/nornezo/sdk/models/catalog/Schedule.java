/*
 * A channel's schedule, with a required code and a required schedule-items wrapper; if either is
 * missing, parsing fails.
 */
package com.nornezo.sdk.models.catalog;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="channel")
public class Schedule extends BaseBean {

	@Element(name="code",required=true)
	public String code;
	@Element(name="schedule-items")
	public ScheduleItems scheduleItems;
}
