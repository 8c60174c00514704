package com.fensario.android.core.db.orm;

import com.fensario.android.core.db.orm.annotation.Column;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Table of a Model class: named after the class, with a column for each @Column field of the class
 * and its superclasses, Model's own "_Id" included.
 */
public final class TableInfo {
	private final String mTableName;
	private final List<Field> mFields = new ArrayList<Field>();

	/**
	 * The table name is the simple name, so same-named classes in different packages share a
	 * table. Fields are gathered subclass first, up to Object, so inherited columns such as "_Id"
	 * come last.
	 */
	public TableInfo(Class<? extends Model> type) {
		mTableName = type.getSimpleName();
		for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(Column.class)) {
					mFields.add(field);
				}
			}
		}
	}

	public String getTableName() {
		return mTableName;
	}

	public List<Field> getFields() {
		return mFields;
	}

	public String getColumnName(Field field) {
		return field.getAnnotation(Column.class).value();
	}
}
