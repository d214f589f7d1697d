/*
 * Declares three @Column-annotated columns and the static ALTER TABLE steps V4, V6 and V7 for
 * upgrading an existing copy of the table. Each step resolves the table name through
 * Table.findTableName and logs any exception instead of passing it on.
 */
package com.obdenix.android.db.table;

import android.database.sqlite.SQLiteDatabase;

import com.android.buriedpoint.api.util.Logger;
import com.obdenix.android.db.annotations.Column;
import com.obdenix.android.db.base.Table;
import com.obdenix.android.db.table.base.BusinessTable;

import java.io.Serializable;

/**
 * 停留
 */
public class ForwardTable extends BusinessTable implements Serializable {
	private static final long serialVersionUID = 3351618689982633214L;

	/**
	 * 上级
	 */
	@Column(columnSize = 50, columnType = "VARCHAR", desc = "上级activity", sortId = 1)
	public static final String parent_activity = "parent_activity";

	/**
	 * 当前页面
	 */
	@Column(columnSize = 50, columnType = "VARCHAR", desc = "当前activity", sortId = 2)
	public static final String activity = "activity";

	/**
	 * 停留时间，毫秒
	 */
	@Column(columnType = "BIGINT", defaultValue = "-1", desc = "停留时间,毫秒", sortId = 3)
	public static final String time = "time";

	/**
	 * None of the columns this step adds (appId, openId, ticketId) is declared in this class; a
	 * throw on one skips the rest and is logged once.
	 */
	public static void UpdateDbV4(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE " + Table.findTableName(ForwardTable.class) + " ADD appId VARCHAR(50);");
			db.execSQL("ALTER TABLE " + Table.findTableName(ForwardTable.class) + " ADD openId VARCHAR(50);");
			db.execSQL("ALTER TABLE " + Table.findTableName(ForwardTable.class) + " ADD ticketId VARCHAR(50);");
			Logger.debug("DB", "UpdateDbV4升级数据库成功！");
		} catch (Exception e) {
			Logger.error("DB", "UpdateDbV4升级数据库失败！", e);
		}
	}

	/**
	 * 升级版本
	 * @param db
	 */
	public static void UpdateDbV6(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE " + Table.findTableName(ForwardTable.class) + " ADD api_key VARCHAR(50);");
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
			// Unlike the same step in ContentPlayTable and FolderClickTable, this one does not add
			// self_med_person, which this class never declares.
			db.execSQL("ALTER TABLE " + Table.findTableName(ForwardTable.class) + " ADD sessionId VARCHAR(50);");
			db.execSQL("ALTER TABLE " + Table.findTableName(ForwardTable.class) + " ADD version VARCHAR(50);");
			// versionCode is BIGINT like the time column; the other columns this step adds are
			// VARCHAR(50).
			db.execSQL("ALTER TABLE " + Table.findTableName(ForwardTable.class) + " ADD versionCode BIGINT;");
			db.execSQL("ALTER TABLE " + Table.findTableName(ForwardTable.class) + " ADD imsi VARCHAR(50);");
			db.execSQL("ALTER TABLE " + Table.findTableName(ForwardTable.class) + " ADD ip VARCHAR(50);");
			db.execSQL("ALTER TABLE " + Table.findTableName(ForwardTable.class) + " ADD net_type VARCHAR(50);");
			Logger.debug("DB", "UpdateDbV7升级数据库成功！");
		} catch (Exception e) {
			Logger.error("DB", "UpdateDbV7升级数据库失败！", e);
		}
	}
}
