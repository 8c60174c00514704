/*
 * Base class for rows persisted through reflection: a subclass's fields, as listed by the
 * TableInfo that Cache holds for its class, are written to and read from one SQLite table keyed by
 * an _Id column. On writes, save and saveorupdate pass each field value through an optional
 * TypeSerializer and then store it via REFLECT_MAP for plain types, as the referenced row's id for
 * Model fields, or as the constant name for enums; loadFromCursor reverses the same steps. A null
 * mId makes the next save an insert that fills mId, and otherwise the row with that _Id is
 * updated. Static helpers build Select and Delete queries by _Id.
 */
package com.fensario.android.core.db.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.fensario.android.core.db.orm.annotation.Column;
import com.fensario.android.core.db.orm.query.Delete;
import com.fensario.android.core.db.orm.query.Select;
import com.fensario.android.core.db.orm.serializer.TypeSerializer;
import com.fensario.android.core.db.orm.util.Log;
import com.fensario.android.core.db.orm.util.ReflectionUtils;
import com.fensario.android.core.db.orm.util.SQLiteUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public abstract class Model implements Cloneable, Serializable {
	
	/**
	 * Maps each storable field type to its converter, with the boxed and primitive forms sharing
	 * one, so int and Integer fields are stored alike. Lookups use the exact class, so the list
	 * converter applies only to values whose class is exactly ArrayList.
	 */
	private static final HashMap<Class<?>, IReflect> REFLECT_MAP = new HashMap<Class<?>, IReflect>() {
		private static final long serialVersionUID = 1L;
	{
		put(Byte.class, new ByteReflect());
		put(byte.class, new ByteReflect());
		put(Short.class, new ShortReflect());
		put(short.class, new ShortReflect());
		put(Integer.class, new IntegerReflect());
		put(int.class, new IntegerReflect());
		put(Long.class, new LongReflect());
		put(long.class, new LongReflect());
		put(Float.class, new FloatReflect());
		put(float.class, new FloatReflect());
		put(Double.class, new DoubleReflect());
		put(double.class, new DoubleReflect());
		put(Boolean.class, new BooleanReflect());
		put(boolean.class, new BooleanReflect());
		put(Character.class, new StringReflect());
		put(char.class, new StringReflect());
		put(String.class, new StringReflect());
		put(byte[].class, new BytesReflect());
		put(ArrayList.class, new StringListReflect());
	}};
	/**
	 * Stores a list as one text column joined with "|", so ["a","b"] is written as "a|b" and read
	 * back as ["a","b"].
	 */
	private static final class StringListReflect implements IReflect{
		@Override
		public void put(ContentValues data, String name, Object value) {
			data.put(name, TextUtils.join("|",((ArrayList) value).toArray()));
		}

		@Override
		public Object get(Cursor cursor, int index) {
			String value =  cursor.getString(index);
			ArrayList<String> strings = new ArrayList<String>();
			
			StringTokenizer tokenizer = new StringTokenizer(value, "|");
			
			// Text without a "|" comes back as a one-element list, so "a" reads as ["a"].
			if(value.contains("|")){
				while (tokenizer.hasMoreTokens()) {
					strings.add(tokenizer.nextToken());
				}
				return strings;
			}else{
				strings.add(value);
				return strings;
			}
			
		}
	}
	/**
	 * Stored as the integer 1 or 0, and any nonzero value reads back as true.
	 */
	private static final class BooleanReflect implements IReflect {
		@Override
		public void put(ContentValues data, String name, Object value) {
			data.put(name, ((Boolean) value).booleanValue() ? 1 : 0);
		}

		@Override
		public Object get(Cursor cursor, int index) {
			return cursor.getInt(index) != 0;
		}
	}

	private static final class ByteReflect implements IReflect {
		@Override
		public void put(ContentValues data, String name, Object value) {
			data.put(name, (Byte) value);
		}

		@Override
		public Object get(Cursor cursor, int index) {
			// Read as an int and narrowed to a byte.
			return (byte) cursor.getInt(index);
		}
	}
	private static final class ShortReflect implements IReflect {
		@Override
		public void put(ContentValues data, String name, Object value) {
			data.put(name, (Short) value);
		}

		@Override
		public Object get(Cursor cursor, int index) {
			return cursor.getShort(index);
		}
	}
	private static final class IntegerReflect implements IReflect {
		@Override
		public void put(ContentValues data, String name, Object value) {
			data.put(name, (Integer) value);
		}

		@Override
		public Object get(Cursor cursor, int index) {
			return cursor.getInt(index);
		}
	}
	private static final class LongReflect implements IReflect {
		@Override
		public void put(ContentValues data, String name, Object value) {
			data.put(name, (Long) value);
		}

		@Override
		public Object get(Cursor cursor, int index) {
			return cursor.getLong(index);
		}
	}
	private static final class FloatReflect implements IReflect {
		@Override
		public void put(ContentValues data, String name, Object value) {
			data.put(name, (Float) value);
		}

		@Override
		public Object get(Cursor cursor, int index) {
			return cursor.getFloat(index);
		}
	}
	private static final class DoubleReflect implements IReflect {
		@Override
		public void put(ContentValues data, String name, Object value) {
			data.put(name, (Double) value);
		}

		@Override
		public Object get(Cursor cursor, int index) {
			return cursor.getDouble(index);
		}
	}
	private static final class BytesReflect implements IReflect {
		@Override
		public void put(ContentValues data, String name, Object value) {
			data.put(name, (byte[]) value);
		}

		@Override
		public Object get(Cursor cursor, int index) {
			return cursor.getBlob(index);
		}
	}
	/**
	 * Writes toString(), so a Character is stored as one-character text. Reads always return a
	 * String.
	 */
	private static final class StringReflect implements IReflect {
		@Override
		public void put(ContentValues data, String name, Object value) {
			data.put(name, value.toString());
		}

		@Override
		public Object get(Cursor cursor, int index) {
			return cursor.getString(index);
		}
	}
	
	/**
	 * Null until the row is inserted. save() and saveorupdate() use it to choose between insert
	 * and update.
	 */
	@Column("_Id")
	private Long mId=null;

	// Meta data
	private transient TableInfo mTableInfo = Cache.getTableInfo(getClass());

	/**
	 * mTableInfo is transient, so it is null after Java deserialization and is looked up again
	 * here.
	 */
	private TableInfo getTableInfo() {
		if (mTableInfo == null) {
			mTableInfo = Cache.getTableInfo(getClass());
		}

		return mTableInfo;
	}

	public final Long getId() {
		return mId;
	}

	/**
	 * A model with no id does nothing. mId is not cleared, so a later save() takes the update
	 * path.
	 */
	public final void delete() {
		if (getId() != null) {
			Cache.openDatabase().delete(getTableInfo().getTableName(), "_Id=?", new String[] { getId().toString() });
		}
	}

	// 新增数据的回调 true为新增 false为update
	public void onBeginSave(boolean isInsert) {

	}

	// 新增或更新后的回调 true为新增 false为update
	public void onAfterSave(boolean isInsert) {

	}

	protected void onCreate() {
	}

	protected void onDestory() {
	}

	/**
	 * Returning false makes a save of a new model write nothing, and onAfterSave is not called.
	 */
	public boolean needInsert() {
		return true;
	}

	public void onQueryFinish() {

	}

	public void reload() {
		// mId must be set. If no row matches, the fields keep their values. Referenced models are
		// loaded as well.
		Cursor cursor = SQLiteUtils.querySql(new Select().from(this.getClass()).where("_Id = ?").toSql(), mId.toString());
		if (cursor.moveToFirst()) {
			loadFromCursor(cursor, true);
		}
		cursor.close();
	}

	/**
	 * Collects every field into ContentValues, then inserts when mId is null and updates the _Id
	 * row otherwise.
	 */
	public final void save() {
		
		final boolean isNew= (mId == null);
		
		this.onBeginSave(isNew);

		// Read again after onBeginSave, so a hook that calls setId turns the insert into an
		// update.
		final boolean isInsert = (mId == null);
		
		final SQLiteDatabase db = Cache.openDatabase();
		final ContentValues values = new ContentValues();

		for (Field field : getTableInfo().getFields()) {
			final String fieldName = getTableInfo().getColumnName(field);
			Class<?> fieldType = field.getType();

			field.setAccessible(true);

			try {
				Object value = field.get(this);
				// A serializer turns a custom value into a storable one, and the converter is then
				// chosen by that value's runtime class. A serializer that returns a Long, for
				// example, is stored by LongReflect.
				if (value != null) {
					final TypeSerializer typeSerializer = Cache.getParserForType(fieldType);
					if (typeSerializer != null) {
						// serialize data
						value = typeSerializer.serialize(value);
						// set new object type
						if (value != null) {
							fieldType = value.getClass();
						}
					}
				}

				// A value of no known kind gets no entry, so its column takes its default on
				// insert and stays unchanged on update.
				if (value == null) {
					values.putNull(fieldName);
				} else if (REFLECT_MAP.containsKey(fieldType)) {
					REFLECT_MAP.get(fieldType).put(values, fieldName, value);
				} else if (ReflectionUtils.isModel(fieldType)) {
					values.put(fieldName, ((Model) value).getId());
				} else if (ReflectionUtils.isSubclassOf(fieldType, Enum.class)) {
					values.put(fieldName, ((Enum<?>) value).name());
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				Log.e(e.getClass().getName(), e);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				Log.e(e.getClass().getName(), e);
			}
		}

		if (isInsert) {
			if (needInsert() == false) {
				return;
			}
			// SQLiteDatabase.insert returns the new row id, or -1 on error, and that value becomes
			// mId.
			mId = db.insert(getTableInfo().getTableName(), null, values);
			Log.v("insert:" + getTableInfo().getTableName()+"\t"+values);
		} else {
			Log.v("update:" + getTableInfo().getTableName()+"\t"+values);
			db.update(getTableInfo().getTableName(), values, "_Id=" + mId, null);
		}

		this.onAfterSave(isInsert);
	}
	/**
	 * Gathers the values the same way as save(). If the insert fails, for example on a unique
	 * constraint, it updates the existing row that holds a matching unique value instead.
	 */
	public final void saveorupdate() {
		
		final boolean isNew= (mId == null);
		
		this.onBeginSave(isNew);
 
		final boolean isInsert = (mId == null);
		
		final SQLiteDatabase db = Cache.openDatabase();
		final ContentValues values = new ContentValues();

		for (Field field : getTableInfo().getFields()) {
			final String fieldName = getTableInfo().getColumnName(field);
			Class<?> fieldType = field.getType();

			field.setAccessible(true);

			try {
				Object value = field.get(this);
				if (value != null) {
					final TypeSerializer typeSerializer = Cache.getParserForType(fieldType);
					if (typeSerializer != null) {
						// serialize data
						value = typeSerializer.serialize(value);
						// set new object type
						if (value != null) {
							fieldType = value.getClass();
						}
					}
				}

				if (value == null) {
					values.putNull(fieldName);
				} else if (REFLECT_MAP.containsKey(fieldType)) {
					REFLECT_MAP.get(fieldType).put(values, fieldName, value);
				} else if (ReflectionUtils.isModel(fieldType)) {
					values.put(fieldName, ((Model) value).getId());
				} else if (ReflectionUtils.isSubclassOf(fieldType, Enum.class)) {
					values.put(fieldName, ((Enum<?>) value).name());
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				Log.e(e.getClass().getName(), e);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				Log.e(e.getClass().getName(), e);
			}
		}

		if (isInsert) {
			if (needInsert() == false) {
				return;
			}
			try {
				// insertOrThrow reports a failed insert as an SQLException instead of returning
				// -1, so the fallback below can run.
				mId = db.insertOrThrow(getTableInfo().getTableName(), null, values);
				Log.v("insert:" + getTableInfo().getTableName()+"\t"+values);
			}catch(SQLException se) {
				Log.e("insert Error");
				se.printStackTrace();
				// The row already holding one of this model's unique values is the one updated,
				// and its _Id becomes this model's id.
				mId = findUniqueRowId(values);
				values.put("_Id", mId);
				Log.v("update:" + getTableInfo().getTableName()+"\t"+values);
				db.update(getTableInfo().getTableName(), values, "_Id=" + mId, null);
			}
		} else {
			Log.v("update:" + getTableInfo().getTableName()+"\t"+values);
			db.update(getTableInfo().getTableName(), values, "_Id=" + mId, null);
		}
		// Reached with -1 when the fallback lookup found no row holding any of this model's unique
		// values.
		if(mId == -1){
			Log.v("DBBBBBBBBB","Insert Error : _mId =" + mId);
			db.update(getTableInfo().getTableName(), values, "_Id=" + mId, null);
		}

		this.onAfterSave(isInsert);
	}

	/**
	 * _Id of the row whose value in any unique column equals this model's, or -1 if there is none.
	 */
	private long findUniqueRowId(ContentValues values) {
		// Starting with "0" lets each unique column be added as " OR col=?". Columns name and code
		// give "0 OR name=? OR code=?". With no unique column the condition is just "0", which
		// matches nothing, so -1 is returned.
		StringBuilder where = new StringBuilder("0");
		ArrayList<String> args = new ArrayList<String>();
		for (Field field : getTableInfo().getFields()) {
			final String name = getTableInfo().getColumnName(field);
			// Null values are skipped, since col=? never matches NULL.
			if (field.getAnnotation(Column.class).unique() && values.get(name) != null) {
				where.append(" OR ").append(name).append("=?");
				args.add(values.getAsString(name));
			}
		}
		Cursor cursor = SQLiteUtils.querySql("SELECT _Id FROM " + getTableInfo().getTableName() + " WHERE " + where,
				args.toArray(new String[args.size()]));
		try {
			// If several rows match different unique columns, the first row the cursor returns is
			// used.
			return cursor.moveToFirst() ? cursor.getLong(0) : -1;
		} finally {
			cursor.close();
		}
	}
	
	public static void delete(Class<? extends Model> table, long id) {
		// Deletes by id without loading a model, so no instance hook runs.
		new Delete().from(table).where("_Id=?", id).execute();
	}

	public static <T extends Model> T load(Class<T> table, long id) {
		return new Select().from(table).where("_Id=?", id).executeSingle();
	}
	public static <T extends Model> T load(Class<T> table, String selection, Object... selectionArgs) {
		return new Select().from(table).where(selection, selectionArgs).executeSingle();
	}
	
	/**
	 * Calls save() on each model in iteration order. An exception from one model stops the rest.
	 */
	public static void transactionSave(Collection<? extends Model> models) {
		for(Model model : models) {
			model.save();
		}
	}
	
	public void setId(Long id) {
		this.mId = id;
	}

	@SuppressWarnings("unchecked")
	public final void loadFromCursor(Cursor cursor, boolean isLoadInnerModel) {
		// Columns are found by name, so a field whose column is not in the cursor is left
		// untouched.
		for (Field field : getTableInfo().getFields()) {
			String fieldName = getTableInfo().getColumnName(field);
			final Class<?> fieldType = field.getType();
			final int columnIndex = cursor.getColumnIndex(fieldName);

			if (columnIndex < 0) {
				continue;
			}

			field.setAccessible(true);

			try {
				boolean columnIsNull = cursor.isNull(columnIndex);
				// For a serialized field, the stored type picks the converter, and the value read
				// is then deserialized back into the field type.
				TypeSerializer typeSerializer = Cache.getParserForType(fieldType);
				Class<?> typeToCache = fieldType;

				if (typeSerializer != null) {
					typeToCache = typeSerializer.getSerializedType();
				}

				Object value = null;

				if (columnIsNull) {
					value = null;
				} else if (REFLECT_MAP.containsKey(typeToCache)) {
					value = REFLECT_MAP.get(typeToCache).get(cursor, columnIndex);
				} else if (ReflectionUtils.isModel(typeToCache)) {
					final long entityId = cursor.getLong(columnIndex);
					final Class<? extends Model> entityType = (Class<? extends Model>) typeToCache;
					
					Model entity;
					// With isLoadInnerModel the referenced row is queried. Otherwise a stub is
					// built through the public no-argument constructor and carries only its id.
					if (isLoadInnerModel) {
						entity = new Select().from(entityType).where("_Id=?", entityId).executeSingle();
					} else {
						entity = entityType.getConstructor().newInstance();
						entity.setId(entityId);
					}
					value = entity;
				} else if (ReflectionUtils.isSubclassOf(typeToCache, Enum.class)) {
					final Class<? extends Enum> enumType = (Class<? extends Enum>) typeToCache;
					// Enum.valueOf throws for a name the enum lacks. The catch below then leaves
					// the field unchanged.
					value = Enum.valueOf(enumType, cursor.getString(columnIndex));
				}

				if (typeSerializer != null && !columnIsNull) {
					value = typeSerializer.deserialize(value);
				}

				// Null is never assigned, so a NULL column leaves the field's current value in
				// place, for example the default of a primitive.
				if (value != null) {
					field.set(this, value);
				}
			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Convenience methods

	@SuppressWarnings("unchecked")
	protected final <E extends Model> List<E> getMany(Class<E> type, String foreignKey) {
		String tableName = Cache.getTableName(type);
		StringBuilder condition = new StringBuilder();
		// Qualifies the column with the table name, for example "Items.owner=?", bound to this
		// model's id.
		condition.append(tableName).append(".").append(foreignKey).append("=?");
		
		return new Select().from(type).where(condition.toString(),getId()).execute();
		
	}
	

    @Override
    public boolean equals(Object obj) {
        // Equal when the ids match, with two null ids counting as equal, and the table names
        // match. Two unsaved models of the same table are therefore equal.
        return this == obj || obj instanceof Model
                && (mId != null ? mId.equals(((Model) obj).mId) : ((Model) obj).mId == null)
                && getTableInfo().getTableName().equals(((Model) obj).getTableInfo().getTableName());
    }

    @Override
    public int hashCode() {
        // A null id contributes 0 before the TableInfo hash is mixed in.
        int hash = (mId != null ? mId.hashCode() : 0);
        hash = hash * 31 + getTableInfo().hashCode();
        return hash;
    }
	
 	public static <T extends Model> List<T> all(Class<? extends T> type) {
		return new Select().from(type).execute();
	}
	
	/**
	 * put adds a field value to ContentValues under its column name, and get reads the column at
	 * index back into a field value.
	 */
	private interface IReflect {
		void put(ContentValues data, String name, Object value);
		Object get(Cursor cursor, int index);
	}
}
