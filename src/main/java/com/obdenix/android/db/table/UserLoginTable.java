/*
 * Describes a login/logout record table. Public constants give its column names, and each carries
 * a @Column annotation with its SQL type, description and sortId. Three static methods add columns
 * to an existing table during schema upgrades. Each method resolves the table name through
 * Table.findTableName(UserLoginTable.class) and runs its ALTER TABLE statements in order. It logs
 * any exception and does not rethrow it, so a caller's upgrade sequence keeps going when one step
 * fails.
 */
package com.obdenix.android.db.table;

import android.database.sqlite.SQLiteDatabase;

import com.android.buriedpoint.api.util.Logger;
import com.obdenix.android.db.annotations.Column;
import com.obdenix.android.db.base.Table;
import com.obdenix.android.db.table.base.BusinessTable;

import java.io.Serializable;

/**
 * 用户登录表
 */
public class UserLoginTable extends BusinessTable implements Serializable {

	private static final long serialVersionUID = -5351193162367400758L;

	@Column(columnType = "VARCHAR", desc = "用户名或昵称", sortId = 1)
	public static final String username = "username";

	/**
	 * Stored as INTEGER; its description says 1 marks a login and 2 a logout.
	 */
	@Column(columnType = "INTEGER", desc = "登录登出类型  1：登录  2：登出", sortId = 2)
	public static final String type = "type";

	/**
	 * 数据库版本4升级：增加 appId、openId、ticketId 字段
	 * 
	 * @param db
	 */
	public static void UpdateDbV4(SQLiteDatabase db) {
		// The statements run one by one inside a single try. If the second fails, for example
		// because openId already exists, the appId column stays added, ticketId is never attempted
		// and only the error line is logged.
		try {
			db.execSQL("ALTER TABLE " + Table.findTableName(UserLoginTable.class) + " ADD appId VARCHAR(50);");
			db.execSQL("ALTER TABLE " + Table.findTableName(UserLoginTable.class) + " ADD openId VARCHAR(50);");
			db.execSQL("ALTER TABLE " + Table.findTableName(UserLoginTable.class) + " ADD ticketId VARCHAR(50);");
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
			db.execSQL("ALTER TABLE " + Table.findTableName(UserLoginTable.class) + " ADD api_key VARCHAR(50);");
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
			db.execSQL("ALTER TABLE "+Table.findTableName(UserLoginTable.class)+" ADD sessionId VARCHAR(50);");
			db.execSQL("ALTER TABLE "+Table.findTableName(UserLoginTable.class)+" ADD version VARCHAR(50);");
			db.execSQL("ALTER TABLE "+Table.findTableName(UserLoginTable.class)+" ADD versionCode BIGINT;");
			db.execSQL("ALTER TABLE "+Table.findTableName(UserLoginTable.class)+" ADD imsi VARCHAR(50);");
			db.execSQL("ALTER TABLE "+Table.findTableName(UserLoginTable.class)+" ADD ip VARCHAR(50);");
			db.execSQL("ALTER TABLE "+Table.findTableName(UserLoginTable.class)+" ADD net_type VARCHAR(50);");
			Logger.debug("DB", "UpdateDbV7升级数据库成功！");
		} catch (Exception e) {
			Logger.error("DB", "UpdateDbV7升级数据库失败！", e);
		}
	}
}
