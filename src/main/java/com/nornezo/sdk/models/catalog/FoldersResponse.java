/*
 * A folder list reply. getContents returns the parsed folders, or a fresh empty list when the
 * reply failed or holds none.
 */
package com.nornezo.sdk.models.catalog;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="body")
public class FoldersResponse extends BaseResponse {
	
	@Element(name="folders")
	public Folders folders;
	
	public boolean isEmpty(){
		if(!isSuccess()||folders==null||folders.folderList==null||folders.folderList.isEmpty()){
			return true;
		}
		return false;
	}
	
	public ArrayList<Folder> getContents() {
		if(isEmpty()){
			return new ArrayList<Folder>();
		}
		return folders.folderList;
	}
}
