/*
 * Wrapper for the optional single content element of a detail reply.
 */
package com.nornezo.sdk.models.catalog;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="contents")
public class ContentDetails extends BaseBean {
	@Element(name="content",required=false)
	public ContentDetail contentDetail;

}
