package com.nornezo.platform.bean.parse;

import java.io.Serializable;

/**
 * An entry of a column's page: the picture it shows. Serializable, as the start page keeps its
 * list in a file.
 */
public class FolderBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String folder_imgurl;

	public FolderBean(String folder_imgurl) {
		this.folder_imgurl = folder_imgurl;
	}

	public String getFolder_imgurl() {
		return folder_imgurl;
	}
}
