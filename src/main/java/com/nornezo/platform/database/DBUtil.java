/*
 * Keeps the platform's SQLite tables behind one helper. column_info holds both columns and
 * interface addresses, told apart by kind. collection and play_record hold favourites and play
 * history, and their autoincrement id gives the newest-first order. Every public method reaches
 * the database through db(), which opens it when needed, so callers construct, use and close, and
 * any call after close() reopens it. values() turns a bean into a row and read() turns a row back
 * into a bean.
 */
package com.nornezo.platform.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nornezo.platform.bean.CollectionBean;
import com.nornezo.platform.bean.Column;
import com.nornezo.platform.bean.PlayRecordBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The platform's local database: the columns and interface addresses of the last system init, the
 * favourites and the play history. It opens itself on first use; close() ends it.
 */
public class DBUtil {

	/** Kinds of column_info rows. */
	public static final int COLUMN = 0;
	/**
	 * saveColumns and queryColumn filter on this kind, so a column and an interface with the same
	 * name never clash.
	 */
	public static final int INTERFACE = 1;

	/**
	 * These shared asset columns must match the names that values() and read() use; renaming one
	 * means changing all three places.
	 */
	private static final String ASSET = "asset_id TEXT, asset_name TEXT, asset_img TEXT, asset_url TEXT,"
			+ " fenji_id TEXT, asset_type TEXT, asset_fenji TEXT, asset_video_name TEXT";

	private final SQLiteOpenHelper helper;
	private SQLiteDatabase db;

	public DBUtil(Context context) {
		// Version 1 with an empty onUpgrade, so raising the version alone leaves existing tables
		// as they are.
		helper = new SQLiteOpenHelper(context, "platform.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE column_info (kind INTEGER, name TEXT, url TEXT, icon TEXT)");
				db.execSQL("CREATE TABLE collection (id INTEGER PRIMARY KEY AUTOINCREMENT, " + ASSET + ")");
				db.execSQL("CREATE TABLE play_record (id INTEGER PRIMARY KEY AUTOINCREMENT, " + ASSET
						+ ", play_progress INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
		db = null;
	}

	/**
	 * Opens lazily, so any query after close() opens the same file again.
	 */
	private SQLiteDatabase db() {
		if (db == null) {
			open();
		}
		return db;
	}

	/** Replaces the stored rows of one kind (COLUMN or INTERFACE) with the given ones. */
	public void saveColumns(int kind, List<Column> columns) {
		SQLiteDatabase db = db();
		// If an exception comes before setTransactionSuccessful, the delete is rolled back too, so
		// the earlier rows of that kind stay. db.insert returns -1 rather than throwing, so a
		// failed insert does not roll anything back.
		db.beginTransaction();
		try {
			// Deleting first turns the save into a replacement: names missing from the new list
			// disappear, and an empty list clears that kind.
			db.delete("column_info", "kind=?", new String[] {String.valueOf(kind)});
			for (Column column : columns) {
				ContentValues values = new ContentValues();
				values.put("kind", kind);
				values.put("name", column.getColumn_name());
				values.put("url", column.getColumn_url());
				values.put("icon", column.getColumn_icon_path());
				db.insert("column_info", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public Column queryColumnByName(String name) {
		return queryColumn(COLUMN, name);
	}

	public Column queryInterfaceByName(String name) {
		return queryColumn(INTERFACE, name);
	}

	private Column queryColumn(int kind, String name) {
		Cursor cursor = db().rawQuery("SELECT name, url, icon FROM column_info WHERE kind=? AND name=?",
				new String[] {String.valueOf(kind), name});
		try {
			// Only the first row counts. Nothing stops a name from being stored twice, and then
			// the first row the query returns wins.
			return cursor.moveToFirst() ? new Column(cursor.getString(0), cursor.getString(1), cursor.getString(2)) : null;
		} finally {
			cursor.close();
		}
	}

	/** Row id of the new favourite, -1 when it failed. */
	public int insertMyCollection(CollectionBean bean) {
		// SQLite returns the new row id, or -1 on failure, and the cast keeps it as long as ids
		// fit in an int.
		return (int) db().insert("collection", null, values(bean));
	}

	/** Removes the favourite of that episode id; the number of rows removed. */
	public int delMyCollection(int fenji_id) {
		return db().delete("collection", "fenji_id=?", new String[] {String.valueOf(fenji_id)});
	}

	public boolean isFavor(String fenji_id) {
		return exists("collection", fenji_id);
	}

	/** The favourites, newest first. */
	public ArrayList<CollectionBean> queryMyCollection() {
		ArrayList<CollectionBean> list = new ArrayList<CollectionBean>();
		Cursor cursor = db().rawQuery("SELECT * FROM collection ORDER BY id DESC", null);
		try {
			while (cursor.moveToNext()) {
				list.add(read(cursor, new CollectionBean()));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public int insertPlayRecord(PlayRecordBean bean) {
		ContentValues values = values(bean);
		// Only play_record has the progress column, so it is added after the shared asset values.
		values.put("play_progress", bean.getPlay_progress());
		return (int) db().insert("play_record", null, values);
	}

	public int delPlayRecord(int fenji_id) {
		return db().delete("play_record", "fenji_id=?", new String[] {String.valueOf(fenji_id)});
	}

	public boolean isPlayRecord(String fenji_id) {
		return exists("play_record", fenji_id);
	}

	/** Sets the watched percentage of that episode's record; the number of rows changed. */
	public int updatePlayRecordById(String fenji_id, String progress) {
		ContentValues values = new ContentValues();
		values.put("play_progress", progress);
		// Bound as text, but the INTEGER column's affinity stores a numeric string such as "75" as
		// 75, which queryPlayRecord then reads with getInt.
		return db().update("play_record", values, "fenji_id=?", new String[] {fenji_id});
	}

	/** The play history, newest first. */
	public ArrayList<PlayRecordBean> queryPlayRecord() {
		ArrayList<PlayRecordBean> list = new ArrayList<PlayRecordBean>();
		Cursor cursor = db().rawQuery("SELECT * FROM play_record ORDER BY id DESC", null);
		try {
			while (cursor.moveToNext()) {
				PlayRecordBean bean = read(cursor, new PlayRecordBean());
				bean.setPlay_progress(cursor.getInt(cursor.getColumnIndex("play_progress")));
				list.add(bean);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private boolean exists(String table, String fenji_id) {
		// The table name is joined into the SQL, and in the code shown it only comes from the two
		// literals in isFavor and isPlayRecord; the id is bound.
		Cursor cursor = db().rawQuery("SELECT 1 FROM " + table + " WHERE fenji_id=?", new String[] {fenji_id});
		try {
			// True once any row matches, no matter how many do.
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	private static ContentValues values(CollectionBean bean) {
		ContentValues values = new ContentValues();
		values.put("asset_id", bean.getAsset_id());
		values.put("asset_name", bean.getAsset_name());
		values.put("asset_img", bean.getAsset_img());
		values.put("asset_url", bean.getAsset_url());
		values.put("fenji_id", bean.getFenji_id());
		values.put("asset_type", bean.getAsset_type());
		values.put("asset_fenji", bean.getAsset_fenji());
		values.put("asset_video_name", bean.getAsset_video_name());
		return values;
	}

	/**
	 * Generic so that one reader fills both bean kinds and hands back the caller's subtype. It
	 * reads by column name, so the column order of SELECT * does not matter.
	 */
	private static <T extends CollectionBean> T read(Cursor cursor, T bean) {
		bean.setAsset_id(cursor.getString(cursor.getColumnIndex("asset_id")));
		bean.setAsset_name(cursor.getString(cursor.getColumnIndex("asset_name")));
		bean.setAsset_img(cursor.getString(cursor.getColumnIndex("asset_img")));
		bean.setAsset_url(cursor.getString(cursor.getColumnIndex("asset_url")));
		bean.setFenji_id(cursor.getString(cursor.getColumnIndex("fenji_id")));
		bean.setAsset_type(cursor.getString(cursor.getColumnIndex("asset_type")));
		bean.setAsset_fenji(cursor.getString(cursor.getColumnIndex("asset_fenji")));
		bean.setAsset_video_name(cursor.getString(cursor.getColumnIndex("asset_video_name")));
		return bean;
	}
}
