package com.nornezo.platform.file;

import java.io.File;

public class WasuFileManagerImpl {

	/** Makes the folder name under parentPath, with the parents it lacks; true when it exists then. */
	public boolean createDirectory(String name, String parentPath) {
		File dir = new File(parentPath, name);
		return dir.isDirectory() || dir.mkdirs();
	}
}
