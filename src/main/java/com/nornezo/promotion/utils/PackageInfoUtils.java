package com.nornezo.promotion.utils;

import com.nornezo.platform.bean.SysInfo;

/**
 * Facts of this client's package.
 */
public class PackageInfoUtils {

	/** The client's version name, as system init (WasuColumn.Init) read it. */
	public static String getmCodeName() {
		return SysInfo.sw_rel_ver;
	}
}
