/*
 * A schedule reply that reaches its items through channels, then channel, then schedule-items.
 */
package com.nornezo.sdk.models.catalog;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="body")
public class ScheduleResponse extends BaseResponse{
	
	
	/**
	 * Required, so a body that lacks channels fails to parse.
	 */
	@Element(name="channels")
	public Schedules schedules;
	
	public boolean isEmpty(){
		// Checks each level in order, so a failed result or any null or empty link counts as
		// empty, and getScheduleItems then returns a fresh list.
		if(!isSuccess()||schedules==null
				||schedules.schedule==null
				||schedules.schedule.scheduleItems==null
				||schedules.schedule.scheduleItems.scheduleItemList==null||schedules.schedule.scheduleItems.scheduleItemList.isEmpty()){
			return true;
		}
		return false;
	}
	
	public ArrayList<ScheduleItem> getScheduleItems() {
		if(isEmpty()){
			return new ArrayList<ScheduleItem>();
		}
		return schedules.schedule.scheduleItems.scheduleItemList;
	}
	
}
