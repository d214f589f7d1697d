/*
 * Holds what a provider's customsTable sets. BaseProvider reads the name and version once to build
 * its SQLiteOpenHelper, and it creates the tables in the order they were added.
 */
package com.obdenix.android.db.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Name, version and tables of a provider's database, filled in by BaseProvider.customsTable.
 */
public class DbConfig {

	private String name;
	private int version;
	private final List<Class<? extends Table>> tables = new ArrayList<Class<? extends Table>>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void addTable(Class<? extends Table> table) {
		tables.add(table);
	}

	public List<Class<? extends Table>> getTables() {
		return tables;
	}
}
