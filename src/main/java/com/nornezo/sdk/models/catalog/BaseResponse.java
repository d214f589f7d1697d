/*
 * Base for catalog replies: it holds the result element and treats result code "1" as success.
 */
package com.nornezo.sdk.models.catalog;

import org.simpleframework.xml.Element;

public class BaseResponse {
	@Element(name="result")
	public ResultResponse result;
	
	public boolean isSuccess(){
		if(result!=null&&"1".equals(result.code)){
			return true;
		}
		return false;
	}
}
