package com.zenvolor.dmn.formulae.v2;

import java.lang.reflect.Field;

public class PropertyUtils {

	/**
	 * Reads the value of a field declared by the object's class via reflection.
	 * 
	 * @param object the object to read from
	 * @param propertyName the field name; if null, the object itself is returned
	 * @return the field value, or null if the object is null or the field can't be read
	 */
	public static Object getProperty(final Object object, final String propertyName) {

		if (object == null) {
			return null;
		}

		if (propertyName == null) {
			return object;
		}

		// A field holding null cannot be told apart from a failed read.
		Object result = null;
		try {
			// Only fields declared by the exact runtime class are found; inherited fields read as
			// null, just like missing ones.
			final Field field = object.getClass().getDeclaredField(propertyName);
			field.setAccessible(true);
			result = field.get(object);
			field.setAccessible(false);
		} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
			/* Ignore this exception. */
		}

		return result;
	}
}
