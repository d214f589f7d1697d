/*
 * One programme slot with all elements optional. Begin date and time, duration and descrition are
 * kept as raw strings.
 */
package com.nornezo.sdk.models.catalog;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="schedule-item")
public class ScheduleItem extends BaseBean {

	@Element(name="name",required=false)
	public String name;
	@Element(name="duration",required=false)
	public String duration;
	@Element(name="descrition",required=false)
	public String descrition; 
	@Element(name="begin-time",required=false)
	public String begin_time; 
	@Element(name="begin-date",required=false)
	public String begin_date; 
	
}
