package com.obdenix.android.db.base;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.obdenix.android.db.annotations.Column;

import java.lang.reflect.Field;

/**
 * A provider over one SQLite database whose tables are the Table classes of its DbConfig. The
 * first path segment of a uri names the table: content://authority/table.
 */
public abstract class BaseProvider extends ContentProvider {

	private SQLiteOpenHelper helper;

	protected abstract String getAuthority(Context context);

	protected abstract void customsTable(DbConfig config);

	/**
	 * Runs the steps from oldVersion to newVersion. When it returns true, the tables the config
	 * then lists are created where they are missing.
	 */
	protected abstract boolean upgrade(SQLiteDatabase db, int oldVersion, int newVersion, DbConfig config);

	@Override
	public boolean onCreate() {
		final DbConfig config = new DbConfig();
		customsTable(config);
		helper = new SQLiteOpenHelper(getContext(), config.getName(), null, config.getVersion()) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				createTables(db, config);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				if (upgrade(db, oldVersion, newVersion, config)) {
					createTables(db, config);
				}
			}
		};
		return true;
	}

	private static void createTables(SQLiteDatabase db, DbConfig config) {
		for (Class<? extends Table> table : config.getTables()) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(Table.findTableName(table)).append(" (");
			String separator = "";
			for (Field field : Table.findColumns(table)) {
				Column column = field.getAnnotation(Column.class);
				sql.append(separator).append(Table.findColumnName(field)).append(' ').append(column.columnType());
				if (column.columnSize() > 0) {
					sql.append('(').append(column.columnSize()).append(')');
				}
				if (column.primaryKey()) {
					sql.append(" PRIMARY KEY AUTOINCREMENT");
				}
				if (column.defaultValue().length() > 0) {
					sql.append(" DEFAULT '").append(column.defaultValue()).append('\'');
				}
				separator = ", ";
			}
			db.execSQL(sql.append(')').toString());
		}
	}

	private static String tableOf(Uri uri) {
		return uri.getPathSegments().get(0);
	}

	/**
	 * sortOrder may end in "limit ?", bound by the last of the selection arguments.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return helper.getReadableDatabase().query(tableOf(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	/**
	 * Returns the new row's uri; its last segment is the row id, -1 when the insert failed.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(tableOf(uri), null, values);
		return ContentUris.withAppendedId(Uri.parse("content://" + getAuthority(getContext()) + "/" + tableOf(uri)), id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().delete(tableOf(uri), selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update(tableOf(uri), values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
