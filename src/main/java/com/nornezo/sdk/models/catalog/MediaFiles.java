/*
 * Wrapper for media_file entries listed inline, with an items attribute that is kept as a string
 * and defaults to "0".
 */
package com.nornezo.sdk.models.catalog;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="media_files")
public class MediaFiles extends BaseBean {

	@Attribute(name="items",required=false)
	public String items = "0"; 
	
	@ElementList(inline=true,required=false)
	public ArrayList<MediaFile> mediaFileList = new ArrayList<MediaFile>();

}
