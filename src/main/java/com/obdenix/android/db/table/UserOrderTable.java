/*
 * Describes a subscription order table. Public string constants name its columns, and @Column
 * annotations give each column's SQL type, size, description and sortId, plus a default for
 * unsubscribetime. Four static upgrade methods add columns to an existing table for schema
 * versions 4, 6, 7 and 9. Each looks up the table name via
 * Table.findTableName(UserOrderTable.class), issues its ALTER TABLE statements in sequence, and
 * logs any exception instead of rethrowing it. The upgrade methods share no state, so a caller
 * picks which ones to run.
 */
package com.obdenix.android.db.table;

import android.database.sqlite.SQLiteDatabase;

import com.android.buriedpoint.api.util.Logger;
import com.obdenix.android.db.annotations.Column;
import com.obdenix.android.db.base.Table;
import com.obdenix.android.db.table.base.BusinessTable;

import java.io.Serializable;

/**
 * 用户订阅表
 */
public class UserOrderTable extends BusinessTable implements Serializable {

	/** 内容代码 */
	@Column(columnSize = 50, columnType = "VARCHAR", desc = "内容代码", sortId = 8)
	public static final String content_code = "content_code";

	/** 内容名称 */
	@Column(columnSize = 50, columnType = "VARCHAR", desc = "内容名称", sortId = 9)
	public static final String content_name = "content_name";

	/** 订购流水ID */
	@Column(columnSize = 50, columnType = "VARCHAR", desc = "订购流水ID", sortId = 1)
	public static final String order_id = "order_id";

	/** 订单类型 1:订购 2:退订 */
	@Column(columnType = "INTEGER", desc = "订单类型  1:订购  2:退订", sortId = 2)
	public static final String order_type = "order_type";

	/** 产品编码 */
	@Column(columnSize = 50, columnType = "VARCHAR", desc = "产品编码", sortId = 6)
	public static final String product_id = "product_id";

	/** 产品名称 */
	@Column(columnSize = 50, columnType = "VARCHAR", desc = "产品名称", sortId = 7)
	public static final String product_name = "product_name";

	private static final long serialVersionUID = 5536526515009363695L;

	/** 来源 1：app 2:网页 */
	@Column(columnType = "INTEGER", desc = "来源 1：app  2:网页", sortId = 3)
	public static final String srouce = "srouce";

	/** 订购类型ID */
	@Column(columnSize = 50, columnType = "VARCHAR", desc = "订购类型ID", sortId = 4)
	public static final String type_id = "type_id";

	/** 订购类型名称（包月 包年 、、、、、） */
	@Column(columnSize = 50, columnType = "VARCHAR", desc = "订购类型名称（包月 包年 、、、、、）", sortId = 5)
	public static final String type_name = "type_name";

	/** 退订时间 */
	@Column(columnType = "BIGINT", defaultValue = "0", desc = "退订时间", sortId = 10)
	public static final String unsubscribetime = "unsubscribetime";
	
	/**
	 * 数据库版本4升级：增加 appId、openId、ticketId 字段
	 * 
	 * @param db
	 */
	public static void UpdateDbV4(SQLiteDatabase db) {
		// If any ALTER fails, for example on a column that already exists, the catch skips the
		// remaining statements of this step. Columns added before the failure stay, and the
		// success line is not logged.
		try {
			db.execSQL("ALTER TABLE " + Table.findTableName(UserOrderTable.class) + " ADD appId VARCHAR(50);");
			db.execSQL("ALTER TABLE " + Table.findTableName(UserOrderTable.class) + " ADD openId VARCHAR(50);");
			db.execSQL("ALTER TABLE " + Table.findTableName(UserOrderTable.class) + " ADD ticketId VARCHAR(50);");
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
			// SQLite gives VARCHAR(50) text affinity and does not enforce the length of 50.
			db.execSQL("ALTER TABLE " + Table.findTableName(UserOrderTable.class) + " ADD api_key VARCHAR(50);");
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
			db.execSQL("ALTER TABLE "+Table.findTableName(UserOrderTable.class)+" ADD sessionId VARCHAR(50);");
			db.execSQL("ALTER TABLE "+Table.findTableName(UserOrderTable.class)+" ADD version VARCHAR(50);");
			// versionCode is the only numeric column in this step; it is declared BIGINT, which
			// SQLite stores with integer affinity.
			db.execSQL("ALTER TABLE "+Table.findTableName(UserOrderTable.class)+" ADD versionCode BIGINT;");
			db.execSQL("ALTER TABLE "+Table.findTableName(UserOrderTable.class)+" ADD imsi VARCHAR(50);");
			db.execSQL("ALTER TABLE "+Table.findTableName(UserOrderTable.class)+" ADD ip VARCHAR(50);");
			db.execSQL("ALTER TABLE "+Table.findTableName(UserOrderTable.class)+" ADD net_type VARCHAR(50);");
			Logger.debug("DB", "UpdateDbV7升级数据库成功！");
		} catch (Exception e) {
			Logger.error("DB", "UpdateDbV7升级数据库失败！", e);
		}
	}

	/**
	 * 数据库版本9升级：增加 内容代码 内容名称 退订时间 字段
	 * 
	 * @param db
	 */
	public static void UpdateDbV9(SQLiteDatabase db) {
		// These three columns match the content_code, content_name and unsubscribetime constants.
		// Rows already in the table get NULL in each one, since the statements give no DEFAULT,
		// while the annotation on unsubscribetime names a default of 0.
		try {
			db.execSQL("ALTER TABLE " + Table.findTableName(UserOrderTable.class) + " ADD content_code VARCHAR(50);");
			db.execSQL("ALTER TABLE " + Table.findTableName(UserOrderTable.class) + " ADD content_name VARCHAR(50);");
			db.execSQL("ALTER TABLE " + Table.findTableName(UserOrderTable.class) + " ADD unsubscribetime BIGINT;");
			Logger.debug("DB", "UpdateDbV9升级数据库成功！");
		} catch (Exception e) {
			Logger.error("DB", "UpdateDbV9升级数据库失败！", e);
		}
	}
}
