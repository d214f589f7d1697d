/*
 * Describes a search history table with one declared column, content, plus static upgrade steps
 * for schema versions 4, 6, 7 and 11. Every step finds the table name via
 * Table.findTableName(UserSearchTable.class) and issues ALTER TABLE ... ADD statements in order.
 * It catches and logs any exception, so the caller is not interrupted. The steps are independent
 * of one another and of the order they are declared in the class.
 */
package com.obdenix.android.db.table;

import android.database.sqlite.SQLiteDatabase;

import com.android.buriedpoint.api.util.Logger;
import com.obdenix.android.db.annotations.Column;
import com.obdenix.android.db.base.Table;
import com.obdenix.android.db.table.base.BusinessTable;

import java.io.Serializable;

/**
 * 歷史搜索表
 */
public class UserSearchTable extends BusinessTable implements Serializable {

	/**
	 * Annotated as TEXT; in SQLite both this and the VARCHAR(50) used when UpdateDbV11 adds the
	 * column get text affinity.
	 */
	@Column(columnType = "TEXT", desc = "内容", sortId = 1)
	public static final String content = "content";

	private static final long serialVersionUID = 545535368234219322L;
	
	/**
	 * 数据库版本11升级：增加 content 字段
	 * 
	 * @param db
	 */
	public static void UpdateDbV11(SQLiteDatabase db) {
		// Adding a column that already exists raises an SQLite error. It is caught here and
		// logged, so running this step a second time leaves the table as it was.
		try {
			db.execSQL("ALTER TABLE " + Table.findTableName(UserSearchTable.class) + " ADD content VARCHAR(50);");
			Logger.debug("DB", "UpdateDbV11升级数据库成功！");
		} catch (Exception e) {
			Logger.error("DB", "UpdateDbV11升级数据库失败！", e);
		}
	}

	/**
	 * 数据库版本4升级：增加 appId、openId、ticketId 字段
	 * 
	 * @param db
	 */
	public static void UpdateDbV4(SQLiteDatabase db) {
		// As in UpdateDbV11, a failure stops only the remaining ALTER statements of this step.
		try {
			db.execSQL("ALTER TABLE " + Table.findTableName(UserSearchTable.class) + " ADD appId VARCHAR(50);");
			db.execSQL("ALTER TABLE " + Table.findTableName(UserSearchTable.class) + " ADD openId VARCHAR(50);");
			db.execSQL("ALTER TABLE " + Table.findTableName(UserSearchTable.class) + " ADD ticketId VARCHAR(50);");
			Logger.debug("DB", "UpdateDbV4升级数据库成功！");
		} catch (Exception e) {
			Logger.error("DB", "UpdateDbV4升级数据库失败！", e);
		}
	}

	/**
	 * 数据库版本6升级：增加 api_key 字段
	 * 
	 * @param db
	 */
	public static void UpdateDbV6(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE " + Table.findTableName(UserSearchTable.class) + " ADD api_key VARCHAR(50);");
			Logger.debug("DB", "UpdateDbV6升级数据库成功！");
		} catch (Exception e) {
			Logger.error("DB", "UpdateDbV6升级数据库失败！", e);
		}
	}

	/**
	 * 数据库版本7升级：增加 sessionId、version、versionCode、imsi、ip、net_type 字段
	 * 
	 * @param db
	 */
	public static void UpdateDbV7(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE "+Table.findTableName(UserSearchTable.class)+" ADD sessionId VARCHAR(50);");
			db.execSQL("ALTER TABLE "+Table.findTableName(UserSearchTable.class)+" ADD version VARCHAR(50);");
			db.execSQL("ALTER TABLE "+Table.findTableName(UserSearchTable.class)+" ADD versionCode BIGINT;");
			db.execSQL("ALTER TABLE "+Table.findTableName(UserSearchTable.class)+" ADD imsi VARCHAR(50);");
			db.execSQL("ALTER TABLE "+Table.findTableName(UserSearchTable.class)+" ADD ip VARCHAR(50);");
			db.execSQL("ALTER TABLE "+Table.findTableName(UserSearchTable.class)+" ADD net_type VARCHAR(50);");
			Logger.debug("DB", "UpdateDbV7升级数据库成功！");
		} catch (Exception e) {
			Logger.error("DB", "UpdateDbV7升级数据库失败！", e);
		}
	}
}
