/*
 * Reply body whose hotword entries sit directly inside it; success is still judged by isSuccess.
 */
package com.nornezo.sdk.models.catalog;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="body")
public class HotwordResponse extends BaseResponse{
	
	@ElementList(inline=true,required=false)
	public ArrayList<Hotword> hotwordList = new ArrayList<Hotword>();

}
