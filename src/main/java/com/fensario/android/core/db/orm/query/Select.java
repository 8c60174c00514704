/*
 * Builds a select from from, an optional where and an optional orderBy. execute runs it through
 * SQLiteUtils and turns each row into a new instance of the Model class.
 */
package com.fensario.android.core.db.orm.query;

import android.database.Cursor;

import com.fensario.android.core.db.orm.Cache;
import com.fensario.android.core.db.orm.Model;
import com.fensario.android.core.db.orm.util.Log;
import com.fensario.android.core.db.orm.util.SQLiteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * "SELECT * FROM table [WHERE ...] [ORDER BY ...]", with the where arguments bound to its "?".
 */
public final class Select {
	private Class<? extends Model> mType;
	private String mWhere;
	/**
	 * An empty array lets execute run when where was never called.
	 */
	private Object[] mArgs = new Object[0];
	private String mOrderBy;

	public Select from(Class<? extends Model> type) {
		mType = type;
		return this;
	}

	public Select where(String where, Object... args) {
		mWhere = where;
		mArgs = args;
		return this;
	}

	public Select orderBy(String orderBy) {
		mOrderBy = orderBy;
		return this;
	}

	/**
	 * The clause and order are inserted as given, and only the arguments are bound. For example,
	 * from(Note).where("Title = ?", "a").orderBy("_Id DESC") gives "SELECT * FROM Note WHERE Title
	 * = ? ORDER BY _Id DESC".
	 */
	public String toSql() {
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(Cache.getTableName(mType));
		if (mWhere != null) {
			sql.append(" WHERE ").append(mWhere);
		}
		if (mOrderBy != null) {
			sql.append(" ORDER BY ").append(mOrderBy);
		}
		return sql.toString();
	}

	@SuppressWarnings("unchecked")
	public <T extends Model> List<T> execute() {
		return execute(true);
	}

	/**
	 * An ArrayList of the matching rows; isLoadInnerModel is passed to Model.loadFromCursor.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List execute(boolean isLoadInnerModel) {
		ArrayList<Model> list = new ArrayList<Model>();
		String[] args = new String[mArgs.length];
		for (int i = 0; i < args.length; i++) {
			// Every argument is bound as text, so 5 is sent as "5".
			args[i] = String.valueOf(mArgs[i]);
		}
		Cursor cursor = SQLiteUtils.querySql(toSql(), args);
		try {
			while (cursor.moveToNext()) {
				// Needs a public no-argument constructor. Without one, getConstructor throws, and
				// the catch below ends the loop.
				Model model = mType.getConstructor().newInstance();
				model.loadFromCursor(cursor, isLoadInnerModel);
				model.onQueryFinish();
				list.add(model);
			}
		} catch (Exception e) {
			// Any exception stops reading: the rows built so far are returned, and the error is
			// logged only while logging is enabled.
			Log.e(e.getClass().getName(), e);
		} finally {
			// The cursor is closed on success and on failure alike.
			cursor.close();
		}
		return list;
	}

	public <T extends Model> T executeSingle() {
		List<T> list = execute();
		// Loads every matching row, inner models included, then keeps only the first, or returns
		// null when none match.
		return list.isEmpty() ? null : list.get(0);
	}
}
