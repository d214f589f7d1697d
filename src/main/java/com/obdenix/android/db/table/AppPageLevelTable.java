/*
 * Describes a table schema purely through annotated String constants: each constant's value is the
 * column name, and its @Column annotation gives the SQL type, the size for VARCHAR columns, a
 * description and a sortId fixing the column order from 1 to 7.
 */
package com.obdenix.android.db.table;

import com.obdenix.android.db.annotations.Column;
import com.obdenix.android.db.table.base.BusinessTable;

import java.io.Serializable;

public class AppPageLevelTable extends BusinessTable implements Serializable {

	private static final long serialVersionUID = -7129463356111055247L;

	@Column(columnSize = 50, columnType = "VARCHAR", desc = "流水号", sortId = 1)
	public static final String detail_no = "detail_no";

	@Column(columnSize = 50, columnType = "VARCHAR", desc = "页面类型", sortId = 2)
	public static final String page_name = "page_name";
	
	@Column(columnType = "INTEGER", desc = "页面标识", sortId = 3)
	public static final String page_index = "page_index";

	/**
	 * The only column here that declares a defaultValue (-1); like page_index it is INTEGER, so it
	 * carries no columnSize.
	 */
	@Column(columnType = "INTEGER", defaultValue = "-1", desc = "位数", sortId = 4)
	public static final String page_ws = "page_ws";

	@Column(columnSize = 50, columnType = "VARCHAR", desc = "内容代码", sortId = 5)
	public static final String content_code = "content_code";
	
	@Column(columnSize = 100, columnType = "VARCHAR", desc = "内容名称", sortId = 6)
	public static final String content_name = "content_name";
	
	@Column(columnSize = 100, columnType = "VARCHAR", desc = "内容url", sortId = 7)
	public static final String content_url = "content_url";
	
}
