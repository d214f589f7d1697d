/*
 * Wrapper for image entries, with an items count attribute that defaults to "0". It has no Root
 * annotation, so its element name comes from the field that holds it.
 */
package com.nornezo.sdk.models.catalog;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class ImageFiles extends BaseBean {

	@Attribute(name="items",required=false)
	public String items = "0"; 
	
	@ElementList(inline=true,required=false)
	public ArrayList<ImageFile> imageFileList = new ArrayList<ImageFile>();

}
