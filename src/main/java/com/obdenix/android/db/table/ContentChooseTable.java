/*
 * Declares the column layout of a table through @Column-annotated name constants, and supplies
 * static upgrade steps that add columns to an existing copy of that table with ALTER TABLE ADD
 * statements. Each UpdateDbVn step resolves the table name through Table.findTableName, runs its
 * statements in the order written, and logs success or failure instead of throwing, so a failing
 * step never aborts its caller. Nothing here records which steps have already been applied.
 */
package com.obdenix.android.db.table;

import android.database.sqlite.SQLiteDatabase;

import com.android.buriedpoint.api.util.Logger;
import com.obdenix.android.db.annotations.Column;
import com.obdenix.android.db.base.Table;
import com.obdenix.android.db.table.base.BusinessTable;

import java.io.Serializable;

public class ContentChooseTable extends BusinessTable implements Serializable {

	private static final long serialVersionUID = 7206234973512827064L;

	@Column(columnSize = 50, columnType = "VARCHAR", desc = "父级栏目代码", sortId = 1)
	public static final String parent_folder_code = "parent_folder_code";

	@Column(columnSize = 50, columnType = "VARCHAR", desc = "栏目代码", sortId = 2)
	public static final String folder_code = "folder_code";

	@Column(columnSize = 50, columnType = "VARCHAR", desc = "分类代码", sortId = 3)
	public static final String type_code = "type_code";
	
	@Column(columnSize = 50, columnType = "VARCHAR", desc = "分类名称", sortId = 4)
	public static final String type_name = "type_name";
	
	@Column(columnSize = 50, columnType = "VARCHAR", desc = "选择项代码", sortId = 5)
	public static final String choose_code = "choose_code";

	@Column(columnSize = 50, columnType = "VARCHAR", desc = "选择项名称", sortId = 6)
	public static final String choose_name = "choose_name";

	/**
	 * Adds the parent_folder_code column declared above at sortId 1. If the column already exists,
	 * SQLite rejects the ALTER with a duplicate-column error, which is caught and logged here.
	 */
	public static void UpdateDbV2(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE " + Table.findTableName(ContentChooseTable.class)
					+ " ADD parent_folder_code VARCHAR(50);");
			Logger.debug("DB",
					"UpdateDbV2升级数据库成功！");
		} catch (Exception e) {
			Logger.error("DB",
					"UpdateDbV2升级数据库失败！", e);
		}
	}
	
	public static void UpdateDbV4(SQLiteDatabase db) {
		try {
			// Three separate statements: if one throws, the ones after it are skipped while the
			// ones before it stay applied, as far as this method is concerned.
			db.execSQL("ALTER TABLE " + Table.findTableName(ContentChooseTable.class) + " ADD appId VARCHAR(50);");
			db.execSQL("ALTER TABLE " + Table.findTableName(ContentChooseTable.class) + " ADD openId VARCHAR(50);");
			db.execSQL("ALTER TABLE " + Table.findTableName(ContentChooseTable.class) + " ADD ticketId VARCHAR(50);");
			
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
			db.execSQL("ALTER TABLE " + Table.findTableName(ContentChooseTable.class) + " ADD api_key VARCHAR(50);");
			Logger.debug("DB", "UpdateDbV6升级数据库成功！");
		} catch (Exception e) {
			Logger.error("DB", "UpdateDbV6升级数据库失败！", e);
		}
	}
	
    /**
     * 升级版本7
     * @param db
     */
    public static void UpdateDbV7(SQLiteDatabase db){
        try {
            db.execSQL("ALTER TABLE " + Table.findTableName(ContentChooseTable.class)+ " ADD sessionId VARCHAR(50);");
            db.execSQL("ALTER TABLE " + Table.findTableName(ContentChooseTable.class)+ " ADD version VARCHAR(50);");
            // versionCode is BIGINT, unlike the VARCHAR(50) columns around it; SQLite stores it
            // with INTEGER affinity.
            db.execSQL("ALTER TABLE " + Table.findTableName(ContentChooseTable.class)+ " ADD versionCode BIGINT;");
            db.execSQL("ALTER TABLE " + Table.findTableName(ContentChooseTable.class)+ " ADD imsi VARCHAR(50);");
            db.execSQL("ALTER TABLE " + Table.findTableName(ContentChooseTable.class)+ " ADD ip VARCHAR(50);");
            db.execSQL("ALTER TABLE " + Table.findTableName(ContentChooseTable.class)+ " ADD net_type VARCHAR(50);");
            Logger.debug("DB","UpdateDbV7升级数据库成功！");
        } catch (Exception e) {
            Logger.error("DB","UpdateDbV7升级数据库失败！", e);
        }
    }

}
