/*
 * One channel entry parsed from XML. Every element is optional, so absent ones stay null.
 */
package com.nornezo.sdk.models.catalog;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="channel")
public class Channel extends BaseBean {

	/**
	 * Field names differ from element names; for example, the channelId element fills channel_id.
	 */
	@Element(name="channelId",required=false)
	public String channel_id;
	@Element(name="name",required=false)
	public String name;
	@Element(name="folderCode",required=false)
	public String folder_code;
	@Element(name="folderName",required=false)
	public String folder_name;
	@Element(name="thumbnail",required=false)
	public String thumbnail; 
	@Element(name="playUrl",required=false)
	public String play_url; 
	
}
