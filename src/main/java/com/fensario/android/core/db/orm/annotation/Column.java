package com.fensario.android.core.db.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a Model as a column of its table; unique and notNull become constraints of
 * that column.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
	/**
	 * The column name; "_Id" makes it the table's autoincrement primary key.
	 */
	String value();

	boolean unique() default false;

	boolean notNull() default false;
}
