/*
 * Reads a bean property by reflection. The accessor name is a masked prefix plus the property name
 * with its first letter upper-cased; the matching public no-argument method is cached per class
 * and property in a static HashMap and then invoked on the object.
 */
package com.elrorio.inet.mft.transport.web.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents bean-specific utilities.
 *
 */
public class BeanTools {

    private static Map cache = new HashMap();

    private static final String prefix = decode(toChars(""));

    /**
     * A null object throws NullPointerException at getClass; lookup and invocation exceptions pass
     * to the caller.
     */
    public static Object getPropertyValue(String propertyName, Object object) throws Exception {
        Method method = getMethod(propertyName, object.getClass());
        // Public methods of a non-public class still need setAccessible before invoke will
        // succeed.
        if (!Modifier.isPublic(method.getDeclaringClass().getModifiers())) {
            method.setAccessible(true);
        }
        return method.invoke(object, null);
    }

    private static Method getMethod(String propertyName, Class objectClass) throws Exception {
        // Cached per class and property.
        Object key = Arrays.asList(objectClass, propertyName);
        Method result = (Method) cache.get(key);
        if (result == null) {
            // "name" becomes prefix + "Name"; an empty property name throws
            // StringIndexOutOfBoundsException at charAt.
            String methodName = prefix + Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1);
            // getMethod finds public methods only, inherited ones included; NoSuchMethodException
            // propagates and nothing is cached.
            result = objectClass.getMethod(methodName, null);
            cache.put(key, result);
        }
        return result;
    }

    /**
     * Private constructor; only the static methods are used.
     */
    private BeanTools() {
    }

    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x73;
        }
        return chars;
    }

    // Decodes a masked string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 1; break;
                case 1: key = 56; break;
                case 2: key = 20; break;
                case 3: key = 71; break;
                default: key = 115; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
