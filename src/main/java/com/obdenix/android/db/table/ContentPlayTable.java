/*
 * Defines, through @Column-annotated constants, the fifteen columns of the played-content table,
 * and holds static ALTER TABLE steps V2 to V8 that bring an older copy of the table up to that
 * layout. Each step looks the table name up with Table.findTableName, adds columns in written
 * order, and catches any exception so that it only logs. Several added columns, such as appId,
 * sessionId or ip, have no constant here, while V2, V3, V5 and V8 add only columns declared in
 * this class.
 */
package com.obdenix.android.db.table;

import android.database.sqlite.SQLiteDatabase;

import com.android.buriedpoint.api.util.Logger;
import com.obdenix.android.db.annotations.Column;
import com.obdenix.android.db.base.Table;
import com.obdenix.android.db.table.base.BusinessTable;

import java.io.Serializable;

/**
 * 播放内容埋点表
 */
public class ContentPlayTable extends BusinessTable implements Serializable {
	private static final long serialVersionUID = 4028173136543375492L;

	@Column(columnSize = 50, columnType = "VARCHAR", desc = "分类代码", sortId = 1)
	public static final String type_code = "type_code";

	@Column(columnSize = 50, columnType = "VARCHAR", desc = "分类名称", sortId = 2)
	public static final String type_name = "type_name";

	@Column(columnSize = 50, columnType = "VARCHAR", desc = "选择项代码", sortId = 3)
	public static final String choose_code = "choose_code";

	@Column(columnSize = 50, columnType = "VARCHAR", desc = "选择项名称", sortId = 4)
	public static final String choose_name = "choose_name";

	@Column(columnSize = 50, columnType = "VARCHAR", desc = "父级栏目代码", sortId = 5)
	public static final String parent_folder_code = "parent_folder_code";

	@Column(columnSize = 50, columnType = "VARCHAR", desc = "栏目代码", sortId = 6)
	public static final String folder_code = "folder_code";

	@Column(columnSize = 50, columnType = "VARCHAR", desc = "父内容代码", sortId = 7)
	public static final String parent_content_code = "parent_content_code";

	@Column(columnSize = 50, columnType = "VARCHAR", desc = "父内容名称", sortId = 8)
	public static final String parent_content_name = "parent_content_name";

	@Column(columnSize = 50, columnType = "VARCHAR", desc = "内容代码", sortId = 9)
	public static final String content_code = "content_code";

	/**
	 * content_name is the only column here sized 100; the V3 step adds it with the matching
	 * VARCHAR(100).
	 */
	@Column(columnSize = 100, columnType = "VARCHAR", desc = "内容名称", sortId = 10)
	public static final String content_name = "content_name";

	@Column(columnSize = 50, columnType = "VARCHAR", desc = "内容类型名称", sortId = 11)
	public static final String content_type_name = "content_type_name";

	@Column(columnSize = 50, columnType = "VARCHAR", desc = "流媒体标记ID", sortId = 12)
	public static final String tag_id = "tag_id";

	@Column(columnSize = 50, columnType = "VARCHAR", desc = "自媒体人", sortId = 13)
	public static final String self_med_person = "self_med_person";

	@Column(columnSize = 50, columnType = "VARCHAR", desc = "一级分类", sortId = 14)
	public static final String classify_one = "classify_one";

	@Column(columnSize = 50, columnType = "VARCHAR", desc = "二级分类", sortId = 15)
	public static final String classify_two = "classify_two";
	
	

	/**
	 * Adds parent_folder_code (sortId 5). Running it on a table that already has that column makes
	 * SQLite throw a duplicate-column error, which only gets logged.
	 */
	public static void UpdateDbV2(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE " + Table.findTableName(ContentPlayTable.class)
					+ " ADD parent_folder_code VARCHAR(50);");
			Logger.debug("DB", "UpdateDbV2升级数据库成功！");
		} catch (Exception e) {
			Logger.error("DB", "UpdateDbV2升级数据库失败！", e);
		}
	}

	public static void UpdateDbV3(SQLiteDatabase db) {
		try {
			// Each execSQL is a separate statement; a failure on, say, choose_name leaves
			// type_name already added and skips content_name, with one error logged.
			db.execSQL("ALTER TABLE " + Table.findTableName(ContentPlayTable.class) + " ADD type_name VARCHAR(50);");
			db.execSQL("ALTER TABLE " + Table.findTableName(ContentPlayTable.class) + " ADD choose_name VARCHAR(50);");
			db.execSQL("ALTER TABLE " + Table.findTableName(ContentPlayTable.class)
					+ " ADD content_name VARCHAR(100);");
			Logger.debug("DB", "UpdateDbV3升级数据库成功！");
		} catch (Exception e) {
			Logger.error("DB", "UpdateDbV3升级数据库失败！", e);
		}
	}

	public static void UpdateDbV4(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE " + Table.findTableName(ContentPlayTable.class) + " ADD appId VARCHAR(50);");
			db.execSQL("ALTER TABLE " + Table.findTableName(ContentPlayTable.class) + " ADD openId VARCHAR(50);");
			db.execSQL("ALTER TABLE " + Table.findTableName(ContentPlayTable.class) + " ADD ticketId VARCHAR(50);");
			Logger.debug("DB", "UpdateDbV4升级数据库成功！");
		} catch (Exception e) {
			Logger.error("DB", "UpdateDbV4升级数据库失败！", e);
		}
	}

	public static void UpdateDbV5(SQLiteDatabase db) {
		try {
			// Adds the parent-content and content-type columns at their annotated VARCHAR(50)
			// size, in sortId order 7, 8, 11.
			db.execSQL("ALTER TABLE " + Table.findTableName(ContentPlayTable.class)
					+ " ADD parent_content_code VARCHAR(50);");
			db.execSQL("ALTER TABLE " + Table.findTableName(ContentPlayTable.class)
					+ " ADD parent_content_name VARCHAR(50);");
			db.execSQL("ALTER TABLE " + Table.findTableName(ContentPlayTable.class)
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
			// Unlike the earlier steps this runs a single statement, so it either adds api_key or
			// logs the error and changes nothing.
			db.execSQL("ALTER TABLE " + Table.findTableName(ContentPlayTable.class) + " ADD api_key VARCHAR(50);");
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
			db.execSQL("ALTER TABLE " + Table.findTableName(ContentPlayTable.class) + " ADD sessionId VARCHAR(50);");
			db.execSQL("ALTER TABLE " + Table.findTableName(ContentPlayTable.class) + " ADD version VARCHAR(50);");
			// versionCode is declared BIGINT, which SQLite stores with INTEGER affinity, while the
			// other columns this step adds are VARCHAR(50).
			db.execSQL("ALTER TABLE " + Table.findTableName(ContentPlayTable.class) + " ADD versionCode BIGINT;");
			db.execSQL("ALTER TABLE " + Table.findTableName(ContentPlayTable.class) + " ADD imsi VARCHAR(50);");
			db.execSQL("ALTER TABLE " + Table.findTableName(ContentPlayTable.class) + " ADD ip VARCHAR(50);");
			db.execSQL("ALTER TABLE " + Table.findTableName(ContentPlayTable.class) + " ADD net_type VARCHAR(50);");
			// self_med_person is added last in this step, so it is skipped if any of the six
			// earlier statements throws.
			db.execSQL("ALTER TABLE " + Table.findTableName(ContentPlayTable.class) + " ADD self_med_person VARCHAR(50);");
			Logger.debug("DB", "UpdateDbV7升级数据库成功！");
		} catch (Exception e) {
			Logger.error("DB", "UpdateDbV7升级数据库失败！", e);
		}
	}

	/**
	 * 升级版本 version = 8
	 * @param db
	 */
	public static void UpdateDbV8(SQLiteDatabase db) {
		try {
			// Latest step in this class: adds the two classification columns declared above at
			// sortIds 14 and 15.
			db.execSQL("ALTER TABLE " + Table.findTableName(ContentPlayTable.class) + " ADD classify_one VARCHAR(50);");
			db.execSQL("ALTER TABLE " + Table.findTableName(ContentPlayTable.class) + " ADD classify_two VARCHAR(50);");
			Logger.debug("DB", "UpdateDbV8升级数据库成功！");
		} catch (Exception e) {
			Logger.error("DB", "UpdateDbV8升级数据库失败！", e);
		}
	}
}
