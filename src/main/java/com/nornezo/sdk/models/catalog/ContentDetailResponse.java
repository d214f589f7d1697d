/*
 * A detail reply holding a single content record. getContentDetail returns null whenever the reply
 * failed or carried no record.
 */
package com.nornezo.sdk.models.catalog;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="body")
public class ContentDetailResponse extends BaseResponse {
	
	/**
	 * Required: a body without a contents element fails to parse.
	 */
	@Element(name="contents")
	public ContentDetails contentDetails;
	
	public boolean isEmpty(){
		if(!isSuccess()||contentDetails==null||contentDetails.contentDetail==null){
			return true;
		}
		return false;
	}
	
	public ContentDetail getContentDetail(){
		if(isEmpty()){
			return null;
		}
		return contentDetails.contentDetail;
	}
}
