/*
 * isModel is true for Model itself and for any class that extends it.
 */
package com.fensario.android.core.db.orm.util;

import com.fensario.android.core.db.orm.Model;

public final class ReflectionUtils {
	public static boolean isModel(Class<?> type) {
		return isSubclassOf(type, Model.class);
	}

	public static boolean isSubclassOf(Class<?> type, Class<?> superClass) {
		// isAssignableFrom is also true when the two classes are the same, or when superClass is
		// an interface that type implements.
		return superClass.isAssignableFrom(type);
	}
}
