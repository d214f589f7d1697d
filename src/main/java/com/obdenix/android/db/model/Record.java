package com.obdenix.android.db.model;

/**
 * One declared column as found in a cursor: its name, index and SQL type.
 */
public class Record {

	private final String name;
	private final int index;
	private final String type;

	public Record(String name, int index, String type) {
		this.name = name;
		this.index = index;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public int getIndex() {
		return index;
	}

	public boolean isNumber() {
		return "INTEGER".equalsIgnoreCase(type) || "BIGINT".equalsIgnoreCase(type);
	}
}
