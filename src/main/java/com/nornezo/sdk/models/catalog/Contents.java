/*
 * A page of content items: the item count, page index and page total as optional int attributes,
 * plus the content entries listed inline.
 */
package com.nornezo.sdk.models.catalog;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="contents")
public class Contents extends BaseBean {
	/**
	 * The int attributes stay 0 when missing from the XML.
	 */
	@Attribute(name="items",required=false)
	public int items;
	@Attribute(name="page-index",required=false)
	public int page_index;
	@Attribute(name="total-pages",required=false)
	public int total_page;
	
	@ElementList(inline=true,required=false)
	public ArrayList<Content> contentList = new ArrayList<Content>();

}
