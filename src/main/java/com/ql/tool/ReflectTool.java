/*
 * A single public instance whose lightCopy copies field values by reflection, walking src's class
 * chain.
 */
package com.ql.tool;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 反射工具
 */
public class ReflectTool {

	public static ReflectTool instance = new ReflectTool();

	private ReflectTool() {
	}

	/**
	 * Shallow copy: every non-static field of src's class and its superclasses is set on dest,
	 * which must be of the same class (or a subclass). Lists and other objects are shared, not
	 * cloned. A null src copies nothing.
	 */
	public void lightCopy(Object dest, Object src) {
		if (dest == null || src == null) {
			return;
		}
		Class<?> clz = src.getClass();
		// The walk stops before Object. Each subclass's fields are copied before those of its
		// superclasses.
		while (clz != null && clz != Object.class) {
			for (Field field : clz.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				try {
					// setAccessible lets private fields be read and written. An
					// IllegalAccessException on one field is printed, and copying continues with
					// the next.
					field.setAccessible(true);
					field.set(dest, field.get(src));
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
			clz = clz.getSuperclass();
		}
	}
}
