/*
 * Keeps one SQLite database and one TableInfo per Model class in static state, and every method
 * that touches that state is synchronized. initialize closes any open database and sets the
 * context. openDatabase opens the database lazily from that context, so initialize has to run
 * first. When the database opens, it creates the tables of every class met so far. getTableInfo
 * records a class on first sight and creates its table at once if the database is already open, so
 * each table is created whichever comes first.
 */
package com.fensario.android.core.db.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fensario.android.core.db.orm.annotation.Column;
import com.fensario.android.core.db.orm.serializer.TypeSerializer;
import com.fensario.android.core.db.orm.util.Log;
import com.fensario.android.core.db.orm.util.ReflectionUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the database and the table of each Model class. A table is created the first time its
 * class is met, or when the database opens for classes met before.
 */
public final class Cache {
	private static final String DATABASE_NAME = "Application.db";

	/**
	 * Keyed by the exact Model class, so a subclass gets its own entry and its own table.
	 */
	private static final Map<Class<?>, TableInfo> sTableInfos = new HashMap<Class<?>, TableInfo>();
	private static Context sContext;
	private static SQLiteDatabase sDatabase;

	static synchronized void initialize(Context context) {
		if (sDatabase != null && sDatabase.isOpen()) {
			sDatabase.close();
		}
		// Dropping the reference after closing makes the next openDatabase reopen the database
		// with the new context.
		sDatabase = null;
		sContext = context;
	}

	public static synchronized SQLiteDatabase openDatabase() {
		if (sDatabase == null) {
			// Tables of classes met before the first open are created here, since getTableInfo
			// skipped them while no database existed.
			sDatabase = sContext.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			for (TableInfo tableInfo : sTableInfos.values()) {
				createTable(tableInfo);
			}
		}
		return sDatabase;
	}

	public static synchronized TableInfo getTableInfo(Class<? extends Model> type) {
		TableInfo tableInfo = sTableInfos.get(type);
		if (tableInfo == null) {
			tableInfo = new TableInfo(type);
			sTableInfos.put(type, tableInfo);
			// With no database open yet, creation waits for openDatabase, which walks the whole
			// map.
			if (sDatabase != null) {
				createTable(tableInfo);
			}
		}
		return tableInfo;
	}

	public static String getTableName(Class<? extends Model> type) {
		return getTableInfo(type).getTableName();
	}

	/**
	 * No serializer is declared, so every type is stored as it is.
	 */
	public static TypeSerializer getParserForType(Class<?> type) {
		return null;
	}

	/**
	 * Builds a statement such as "CREATE TABLE IF NOT EXISTS Note (_Id INTEGER PRIMARY KEY
	 * AUTOINCREMENT, Title TEXT NOT NULL)". Both callers run it only once sDatabase is set. An
	 * existing table is left as it is.
	 */
	private static void createTable(TableInfo tableInfo) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableInfo.getTableName()).append(" (");
		String separator = "";
		for (Field field : tableInfo.getFields()) {
			Column column = field.getAnnotation(Column.class);
			sql.append(separator).append(column.value()).append(' ').append(getColumnType(field.getType()));
			// Only a column named exactly "_Id" becomes the autoincrement key.
			if ("_Id".equals(column.value())) {
				sql.append(" PRIMARY KEY AUTOINCREMENT");
			}
			if (column.unique()) {
				sql.append(" UNIQUE");
			}
			if (column.notNull()) {
				sql.append(" NOT NULL");
			}
			separator = ", ";
		}
		sql.append(')');
		Log.v(sql.toString());
		sDatabase.execSQL(sql.toString());
	}

	private static String getColumnType(Class<?> type) {
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		if (type == byte[].class) {
			return "BLOB";
		}
		// && binds tighter than ||, so char is excluded only from the primitive test. Character is
		// neither a Number nor Boolean and falls to TEXT, while Long, boolean and a Model
		// reference give INTEGER.
		if (type.isPrimitive() && type != char.class || Number.class.isAssignableFrom(type)
				|| type == Boolean.class || ReflectionUtils.isModel(type)) {
			return "INTEGER";
		}
		return "TEXT";
	}
}
