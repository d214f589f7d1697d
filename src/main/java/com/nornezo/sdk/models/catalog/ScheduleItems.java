/*
 * Schedule entries listed inline inside schedule-items, with an items attribute that is kept as a
 * string and defaults to "0".
 */
package com.nornezo.sdk.models.catalog;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="schedule-items")
public class ScheduleItems extends BaseBean {
	
	@Attribute(name="items",required=false)
	public String items = "0";

	@ElementList(inline=true,required=false)
	public ArrayList<ScheduleItem> scheduleItemList = new ArrayList<ScheduleItem>();

}
