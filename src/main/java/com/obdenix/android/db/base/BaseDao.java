/*
 * Wraps the ContentResolver calls that subclasses make on the provider at AuthorityHelper's
 * authority. Reading a table takes two steps: getColumns matches the declared columns of a Table
 * class to cursor indexes once, then readRow turns each cursor row into a JSONObject with that
 * list. Writes are either single inserts or batches built with newOperation and sent in one
 * applyBatch call. closeCursor and handleException serve the subclasses' finally and catch paths.
 */
package com.obdenix.android.db.base;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.android.buriedpoint.api.util.Logger;
import com.obdenix.android.db.annotations.Column;
import com.obdenix.android.db.model.Record;
import com.obdenix.android.db.util.AuthorityHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes the tables of the statistics provider through the ContentResolver. A row is
 * read as a JSONObject of its non-null declared columns.
 */
public class BaseDao {

	protected Context context;

	public BaseDao(Context context) {
		this.context = context;
	}

	protected Uri getUri(String tableName) {
		return Uri.parse("content://" + AuthorityHelper.getAuthority(context) + "/" + tableName);
	}

	protected ContentProviderOperation.Builder newOperation(Uri uri, Operation operation) {
		return operation.newBuilder(uri);
	}

	/**
	 * Every operation in the list goes to the one authority, so the whole batch reaches the same
	 * provider in a single call.
	 */
	protected ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws RemoteException, OperationApplicationException {
		return context.getContentResolver().applyBatch(AuthorityHelper.getAuthority(context), operations);
	}

	protected Uri insertRow(Uri uri, ContentValues values) {
		return context.getContentResolver().insert(uri, values);
	}

	protected Cursor queryCursor(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
	}

	/**
	 * Columns come in sortId order. A declared column that the cursor lacks, for example one left
	 * out of the projection, gets index -1 and is skipped, so the list holds only columns that
	 * readRow can read.
	 */
	protected List<Record> getColumns(Class<? extends Table> clazz, Cursor cursor) {
		List<Record> records = new ArrayList<Record>();
		for (Field field : Table.findColumns(clazz)) {
			String name = Table.findColumnName(field);
			int index = cursor.getColumnIndex(name);
			if (index >= 0) {
				records.add(new Record(name, index, field.getAnnotation(Column.class).columnType()));
			}
		}
		return records;
	}

	/**
	 * records must come from getColumns on this same cursor, because the stored indexes are
	 * positions in its columns. An empty list gives an empty object.
	 */
	protected JSONObject readRow(List<Record> records, Cursor cursor) throws JSONException {
		JSONObject row = new JSONObject();
		for (Record record : records) {
			if (cursor.isNull(record.getIndex())) {
				continue;
			}
			if (record.isNumber()) {
				row.put(record.getName(), cursor.getLong(record.getIndex()));
			} else {
				row.put(record.getName(), cursor.getString(record.getIndex()));
			}
		}
		return row;
	}

	/**
	 * Accepts the null that a failed query may return, so a finally block can call it without a
	 * check.
	 */
	protected void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	protected void handleException(Exception e) {
		Logger.error("DB", String.valueOf(e), e);
	}
}
