package com.obdenix.android.db.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a column name constant of a table class. BaseProvider creates the table from these, in
 * sortId order.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

	String columnType();

	int columnSize() default 0;

	String defaultValue() default "";

	boolean primaryKey() default false;

	String desc() default "";

	int sortId();
}
