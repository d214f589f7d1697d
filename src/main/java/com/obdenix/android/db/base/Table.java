package com.obdenix.android.db.base;

import com.obdenix.android.db.annotations.Column;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Base of the table classes. A table is named after its class, and its columns are the public
 * constants marked with @Column, inherited ones included.
 */
public class Table {

	public static String findTableName(Class<?> clazz) {
		return clazz.getSimpleName();
	}

	public static List<Field> findColumns(Class<?> clazz) {
		List<Field> columns = new ArrayList<Field>();
		for (Field field : clazz.getFields()) {
			if (field.isAnnotationPresent(Column.class)) {
				columns.add(field);
			}
		}
		Collections.sort(columns, new Comparator<Field>() {
			@Override
			public int compare(Field a, Field b) {
				return Integer.compare(a.getAnnotation(Column.class).sortId(), b.getAnnotation(Column.class).sortId());
			}
		});
		return columns;
	}

	public static String findColumnName(Field column) {
		try {
			return (String) column.get(null);
		} catch (IllegalAccessException e) {
			return column.getName();
		}
	}
}
