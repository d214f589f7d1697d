/*
 * Describes a user registration table that declares no column constants of its own and carries
 * three static schema upgrade steps for versions 4, 6 and 7. Each step resolves the table name
 * with Table.findTableName(UserRegisteredTable.class), runs ALTER TABLE ... ADD statements in
 * order, and logs any failure instead of rethrowing it.
 */
package com.obdenix.android.db.table;

import android.database.sqlite.SQLiteDatabase;

import com.android.buriedpoint.api.util.Logger;
import com.obdenix.android.db.base.Table;
import com.obdenix.android.db.table.base.BusinessTable;

import java.io.Serializable;

/**
 * 用户注册
 */
public class UserRegisteredTable extends BusinessTable implements Serializable {

	/**
	 * Fixed serialization identifier; changing it makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 6650394536497188044L;
	
	/**
	 * 数据库版本4升级：增加 appId、openId、ticketId 字段
	 * 
	 * @param db
	 */
	public static void UpdateDbV4(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE " + Table.findTableName(UserRegisteredTable.class) + " ADD appId VARCHAR(50);");
			db.execSQL("ALTER TABLE " + Table.findTableName(UserRegisteredTable.class) + " ADD openId VARCHAR(50);");
			db.execSQL("ALTER TABLE " + Table.findTableName(UserRegisteredTable.class) + " ADD ticketId VARCHAR(50);");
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
			db.execSQL("ALTER TABLE " + Table.findTableName(UserRegisteredTable.class) + " ADD api_key VARCHAR(50);");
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
		// Six columns are added one statement at a time. A failure at the fourth (imsi) leaves
		// sessionId, version and versionCode in place, skips imsi, ip and net_type, and logs only
		// the error.
		try {
			db.execSQL("ALTER TABLE "+Table.findTableName(UserRegisteredTable.class)+" ADD sessionId VARCHAR(50);");
			db.execSQL("ALTER TABLE "+Table.findTableName(UserRegisteredTable.class)+" ADD version VARCHAR(50);");
			db.execSQL("ALTER TABLE "+Table.findTableName(UserRegisteredTable.class)+" ADD versionCode BIGINT;");
			db.execSQL("ALTER TABLE "+Table.findTableName(UserRegisteredTable.class)+" ADD imsi VARCHAR(50);");
			db.execSQL("ALTER TABLE "+Table.findTableName(UserRegisteredTable.class)+" ADD ip VARCHAR(50);");
			db.execSQL("ALTER TABLE "+Table.findTableName(UserRegisteredTable.class)+" ADD net_type VARCHAR(50);");
			Logger.debug("DB", "UpdateDbV7升级数据库成功！");
		} catch (Exception e) {
			Logger.error("DB", "UpdateDbV7升级数据库失败！", e);
		}
	}
}
