/*
 * Declares, as @Column-annotated name constants, the columns of a table, plus static ALTER TABLE
 * steps numbered V4 to V7 that add columns to an existing copy of it. Each step finds the table
 * name with Table.findTableName, runs its statements in order and logs rather than rethrows any
 * exception.
 */
package com.obdenix.android.db.table;

import android.database.sqlite.SQLiteDatabase;

import com.android.buriedpoint.api.util.Logger;
import com.obdenix.android.db.annotations.Column;
import com.obdenix.android.db.base.Table;
import com.obdenix.android.db.table.base.BusinessTable;

import java.io.Serializable;

public class FolderClickTable extends BusinessTable implements Serializable {
	private static final long serialVersionUID = 8289327644128105895L;

	@Column(columnSize = 50, columnType = "VARCHAR", desc = "父级栏目代码", sortId = 1)
	public static final String parent_folder_code = "parent_folder_code";

	@Column(columnSize = 50, columnType = "VARCHAR", desc = "栏目代码", sortId = 2)
	public static final String folder_code = "folder_code";

	@Column(columnSize = 50, columnType = "VARCHAR", desc = "栏目名称", sortId = 3)
	public static final String folder_name = "folder_name";

	@Column(columnSize = 50, columnType = "VARCHAR", desc = "父内容代码", sortId = 4)
	public static final String parent_content_code = "parent_content_code";

	@Column(columnSize = 50, columnType = "VARCHAR", desc = "父内容名称", sortId = 5)
	public static final String parent_content_name = "parent_content_name";

	@Column(columnSize = 50, columnType = "VARCHAR", desc = "内容代码", sortId = 6)
	public static final String content_code = "content_code";

	@Column(columnSize = 50, columnType = "VARCHAR", desc = "内容名称", sortId = 7)
	public static final String content_name = "content_name";

	@Column(columnSize = 50, columnType = "VARCHAR", desc = "内容类型名称", sortId = 8)
	public static final String content_type_name = "content_type_name";
	

	/**
	 * sortId jumps from 8 to 10 here; no column in this class takes 9.
	 */
	@Column(columnSize = 50, columnType = "VARCHAR", desc = "自媒体人", sortId = 10)
	public static final String self_med_person = "self_med_person";
	

	/**
	 * appId, openId and ticketId have no constant in this class; the step adds them as VARCHAR(50)
	 * in that order, stopping at the first failure.
	 */
	public static void UpdateDbV4(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE " + Table.findTableName(FolderClickTable.class) + " ADD appId VARCHAR(50);");
			db.execSQL("ALTER TABLE " + Table.findTableName(FolderClickTable.class) + " ADD openId VARCHAR(50);");
			db.execSQL("ALTER TABLE " + Table.findTableName(FolderClickTable.class) + " ADD ticketId VARCHAR(50);");
			Logger.debug("DB", "UpdateDbV4升级数据库成功！");
		} catch (Exception e) {
			Logger.error("DB", "UpdateDbV4升级数据库失败！", e);
		}
	}

	public static void UpdateDbV5(SQLiteDatabase db) {
		try {
			// These three columns match the constants at sortIds 4, 5 and 8; re-running the step
			// on a table that already has them makes SQLite report a duplicate column, which is
			// logged.
			db.execSQL("ALTER TABLE " + Table.findTableName(FolderClickTable.class)
					+ " ADD parent_content_code VARCHAR(50);");
			db.execSQL("ALTER TABLE " + Table.findTableName(FolderClickTable.class)
					+ " ADD parent_content_name VARCHAR(50);");
			db.execSQL("ALTER TABLE " + Table.findTableName(FolderClickTable.class)
					+ " ADD content_type_name VARCHAR(50);");
			Logger.debug("DB", "UpdateDbV5升级数据库成功！");
		} catch (Exception e) {
			Logger.error("DB", "UpdateDbV5升级数据库失败！", e);
		}
	}

	/**
	 * 升级版本
	 * @param db
	 */
	public static void UpdateDbV6(SQLiteDatabase db) {
		try {
			// A single statement, so api_key is either added or the error is logged with nothing
			// changed.
			db.execSQL("ALTER TABLE " + Table.findTableName(FolderClickTable.class) + " ADD api_key VARCHAR(50);");
			Logger.debug("DB", "UpdateDbV6升级数据库成功！");
		} catch (Exception e) {
			Logger.error("DB", "UpdateDbV6升级数据库失败！", e);
		}
	}

	/**
	 * 升级版本7
	 * @param db
	 */
	public static void UpdateDbV7(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE " + Table.findTableName(FolderClickTable.class) + " ADD sessionId VARCHAR(50);");
			db.execSQL("ALTER TABLE " + Table.findTableName(FolderClickTable.class) + " ADD version VARCHAR(50);");
			// versionCode is the one BIGINT among the columns this step adds.
			db.execSQL("ALTER TABLE " + Table.findTableName(FolderClickTable.class) + " ADD versionCode BIGINT;");
			db.execSQL("ALTER TABLE " + Table.findTableName(FolderClickTable.class) + " ADD imsi VARCHAR(50);");
			db.execSQL("ALTER TABLE " + Table.findTableName(FolderClickTable.class) + " ADD ip VARCHAR(50);");
			db.execSQL("ALTER TABLE " + Table.findTableName(FolderClickTable.class) + " ADD net_type VARCHAR(50);");
			// Adds self_med_person, declared above at sortId 10; it is reached only if the six
			// preceding ALTERs succeed.
			db.execSQL("ALTER TABLE " + Table.findTableName(FolderClickTable.class) + " ADD self_med_person VARCHAR(50);");
			Logger.debug("DB", "UpdateDbV7升级数据库成功！");
		} catch (Exception e) {
			Logger.error("DB", "UpdateDbV7升级数据库失败！", e);
		}
	}
}
