/*
 * A list reply of content items. getContents returns a fresh empty list when the reply failed or
 * has no items, and otherwise the parsed list itself.
 */
package com.nornezo.sdk.models.catalog;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="body")
public class ContentResponse extends BaseResponse {
	
	@Element(name="contents")
	public Contents contents;
	
	public boolean isEmpty(){
		if(!isSuccess()||contents==null||contents.contentList==null||contents.contentList.isEmpty()){
			return true;
		}
		return false;
	}
	
	public ArrayList<Content> getContents() {
		if(isEmpty()){
			return new ArrayList<Content>();
		}
		return contents.contentList;
	}
}
