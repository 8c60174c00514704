package com.fensario.android.core.db.orm.util;

import android.database.Cursor;

import com.fensario.android.core.db.orm.Cache;

public final class SQLiteUtils {
	/**
	 * Runs a query on the ORM's database, with each "?" bound to the matching argument.
	 */
	public static Cursor querySql(String sql, String... selectionArgs) {
		// Opens the database if needed, which also creates the known tables. The caller must close
		// the returned cursor.
		return Cache.openDatabase().rawQuery(sql, selectionArgs);
	}
}
