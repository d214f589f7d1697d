/*
 * One catalog folder; every element is optional and stays at its initial value when absent.
 */
package com.nornezo.sdk.models.catalog;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="folder")
public class Folder extends BaseBean {

	@Element(name="code",required=false)
	public String code;
	@Element(name="name",required=false)
	public String name;
	@Element(name="type",required=false)
	public String type;
	@Element(name="url",required=false)
	public String url;
	@Element(name="parent-folder-code",required=false)
	public String parent_folder_code;
	@Element(name="with-content",required=false)
	public String with_content;
	@Element(name="icon-url",required=false)
	public String icon_url; 
	@Element(name="description",required=false)
	public String description; 
	/**
	 * Defaults to "1" when the element is absent, since parsing sets only the fields it finds.
	 */
	@Element(name="visible",required=false)
	public String visible = "1"; 
	/**
	 * Private with no accessor in this class; Simple XML still fills it through reflection.
	 */
	@Element(name="site-code",required=false)
	private String site_code;
	
}
