package com.nornezo.promotion.bean;

import com.nornezo.platform.bean.parse.FolderBean;

import java.io.Serializable;
import java.util.List;

/**
 * The entries of the start page column, kept in files/load.dat for the next starts.
 */
public class LoadPageBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<FolderBean> folders;

	public List<FolderBean> getFolders() {
		return folders;
	}

	public void setFolders(List<FolderBean> folders) {
		this.folders = folders;
	}
}
