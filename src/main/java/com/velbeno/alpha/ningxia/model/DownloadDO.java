/*
 * Groups downloaded episode rows under one parent id, name and picture. setStorage fills storage
 * with FileSizeUtils' total over every row's local directory.
 */
package com.velbeno.alpha.ningxia.model;

import com.velbeno.alpha.ningxia.utils.FileSizeUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadDO{
	public String cid = "";
	public List<DownloadingDO> list = new ArrayList<DownloadingDO>();
	public String name = "";
	public String pcid = "";
	public String pic = "";
	public String storage = "";
	
	public void setStorage(){
		List<String> mList = new ArrayList<String>();
		for (DownloadingDO downloadingDO : list) {
			mList.add(downloadingDO.getLocalUrl());
		}
		storage = FileSizeUtils.getTotalSize(mList);
	}
}
