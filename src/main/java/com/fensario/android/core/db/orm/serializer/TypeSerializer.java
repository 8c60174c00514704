package com.fensario.android.core.db.orm.serializer;

/**
 * Turns a field's value into one of the stored types and back.
 */
public interface TypeSerializer {
	Object serialize(Object data);

	Object deserialize(Object data);

	/**
	 * The type that serialize returns and deserialize accepts.
	 */
	Class<?> getSerializedType();
}
