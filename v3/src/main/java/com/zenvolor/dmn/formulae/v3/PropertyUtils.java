package com.zenvolor.dmn.formulae.v3;

import java.lang.reflect.Field;

/**
 * This class offers utility functions for reflective property access.
 */
public class PropertyUtils {

    /**
     * Get the property of the given object by its name. If object is null the returned object is null. If the
     * propertyName is null the object itself is returned. If no field with the given name can be found or the
     * field can't be accessed the result is null.
     * 
     * @param object The object to select the property from.
     * @param propertyName The name of the property that should be selected.
     * @return The object that is returned by the selection. Null if <code>object</code> is null or if no
     *         field with <code>propertyName</code> can be found or accessed; <code>object</code> itself if
     *         <code>propertyName</code> is null.
     */
    public static Object getProperty(Object object, String propertyName) {
        if (object == null) {
            return null;
        }
        if (propertyName == null) {
            return object;
        }

        // Stays null when any caught exception occurs, so a missing field and a field holding null
        // look the same.
        Object result = null;

        try {
            // getDeclaredField sees only fields declared on the runtime class itself, so a field
            // inherited from a superclass yields null.
            Field field = object.getClass().getDeclaredField(propertyName);
            field.setAccessible(true);
            result = field.get(object);
            field.setAccessible(false);
        }
        catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
        }

        return result;
    }
}
