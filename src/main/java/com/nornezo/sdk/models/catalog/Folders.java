/*
 * Folder list whose folder entries appear directly inside the folders element.
 */
package com.nornezo.sdk.models.catalog;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="folders")
public class Folders extends BaseBean {

	@ElementList(inline=true,required=false)
	public ArrayList<Folder> folderList = new ArrayList<Folder>();

}
