/*
 * Reads and writes object fields by name through reflection rather than calling getters or
 * setters. Both accessors search the runtime class first and then each superclass in turn, so
 * private fields of base classes are reachable, and they make the found field accessible before
 * using it.
 */
package com.fensario.net.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ReflectionUtil {
	


	/**
	 * 获取对象所有非 final、非 static 字段的名字
	 */
	public static List<String> getAllPropertyNames(Object item) {
		List<String> itemPropertyList = new ArrayList<String>();
		// Only the runtime class's own declared fields are scanned, so inherited fields are
		// absent; a null item throws NullPointerException.
		Field[] declaredFields = item.getClass().getDeclaredFields();
		for (Field field : declaredFields) {
			if (Modifier.isFinal(field.getModifiers())
					|| Modifier.isStatic(field.getModifiers())) {
				continue; // Don't consider any fields having 'final' or
							// 'static' modifiers
			}
			itemPropertyList.add(field.getName());
		}
		return itemPropertyList;
	}

	/**
	 * 根据字段名字获取 Field 的值
	 */
	public static Object invokeGetterMethod(Object item, String propertyName) {
		// Every call is logged under tag chart while debugging is on.
		Logger.d("chart", "invokeGetterMethod item " + item + " propertyName " + propertyName);
		try {

			/*
			 * 从最底层的子类向上遍历父类来查找 field, 以便访问基类中 private 类型的 field
			 */

			Class<?> clazz = item.getClass();
			Field field = null;
			boolean isOriginalClassChecked = false;
			while (field == null && clazz != null) {
				try {
					/*
					 * The first checking is always for the class spcecfied by
					 * the caller
					 */
					if (isOriginalClassChecked) {
						clazz = clazz.getSuperclass();
					} else {
						isOriginalClassChecked = true;
					}
					// Once the walk passes Object, clazz is null, this call throws
					// NullPointerException, which is caught, and the loop then exits on clazz ==
					// null.
					field = clazz.getDeclaredField(propertyName);
				} catch (NoSuchFieldException e) {

				} catch (NullPointerException e) {

				}
			}
			if (field != null) {
				field.setAccessible(true);
				return field.get(item);
			}
		} catch (IllegalArgumentException e) {

		} catch (IllegalAccessException e) {

		} catch (Exception e) {

		}

		// Null means no such field, a failure during lookup, or a field whose value is null;
		// callers cannot tell these apart.
		return null;
	}

	/**
	 * 根据字段名字设置对象属性
	 */
	public static void invokeSetterMethod(Object item, String propertyName,
			Object newPropertyValue) {
		// Unlike the getter, only IllegalArgumentException (such as a value of the wrong type) and
		// IllegalAccessException are caught, so a null item throws out of here, while a missing
		// field is ignored silently.
		try {
			/*
			 * 从最底层的子类向上遍历父类来查找 field, 以便访问基类中 private 类型的 field
			 */
			Class<?> clazz = item.getClass();
			Field field = null;
			boolean isOriginalClassChecked = false;
			while (field == null && clazz != null) {
				try {
					if (isOriginalClassChecked) {
						clazz = clazz.getSuperclass();
					} else {
						isOriginalClassChecked = true;
					}
					field = clazz.getDeclaredField(propertyName);
				} catch (NoSuchFieldException e) {

				} catch (NullPointerException e) {

				}
			}
			if (field != null) {
				field.setAccessible(true);
				field.set(item, newPropertyValue);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

}
