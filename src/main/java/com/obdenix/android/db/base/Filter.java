package com.obdenix.android.db.base;

import org.json.JSONObject;

/**
 * Selects the rows of one operation from a row read earlier, e.g. "id = ?" and its id.
 */
public interface Filter {

	String getSelection();

	String[] getSelectionArgs(JSONObject jsonObject);
}
