package com.nornezo.platform.bean;

import com.nornezo.platform.database.DBUtil;

/**
 * The interface addresses that system init stored, looked up by name.
 */
public class InterfaceUrl {

	public static Column getInterColumn(DBUtil dbUtil, String name) {
		return dbUtil.queryInterfaceByName(name);
	}

	/** The address of the named interface, or null when system init gave none. */
	public static String getInterUrl(DBUtil dbUtil, String name) {
		Column column = getInterColumn(dbUtil, name);
		return column == null ? null : column.getColumn_url();
	}
}
