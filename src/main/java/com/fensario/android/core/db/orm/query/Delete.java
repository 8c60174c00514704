/*
 * Builds and runs a delete. from names the Model class, where stores the clause with each argument
 * turned into text, and execute deletes the matching rows on Cache's database. If where is never
 * called, the clause is null and SQLiteDatabase.delete removes every row.
 */
package com.fensario.android.core.db.orm.query;

import com.fensario.android.core.db.orm.Cache;
import com.fensario.android.core.db.orm.Model;

/**
 * "DELETE FROM table WHERE ...", with the where arguments bound to its "?".
 */
public final class Delete {
	private Class<? extends Model> mType;
	private String mWhere;
	private String[] mArgs;

	public Delete from(Class<? extends Model> type) {
		mType = type;
		return this;
	}

	public Delete where(String where, Object... args) {
		mWhere = where;
		mArgs = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			// String.valueOf turns a null argument into the text "null".
			mArgs[i] = String.valueOf(args[i]);
		}
		return this;
	}

	public void execute() {
		Cache.openDatabase().delete(Cache.getTableName(mType), mWhere, mArgs);
	}
}
