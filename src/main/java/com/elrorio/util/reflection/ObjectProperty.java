/*
 * Describes one named, typed bean property and reads or writes it on objects by reflection. The
 * static factories ask MethodFinder for public getters or setters that pass a type filter. They
 * turn each method name into a property name by dropping GET_PREFIX, IS_PREFIX or SET_PREFIX and
 * pair it with the method's return type or first parameter type. applyGet and applySet rebuild the
 * accessor name from the same prefixes plus the stored name, so that name must match the
 * accessor's suffix exactly. Any failure during invocation is rethrown as a PropertyException
 * carrying this property.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;

public class ObjectProperty {

    /**
     * The three prefixes are computed once at class load, and both directions depend on the same
     * values: the factories strip them from accessor names and applyGet and applySet prepend them.
     */
    private static final String GET_PREFIX = decodeText(decodeChars(""));
    private static final String IS_PREFIX = decodeText(decodeChars(""));
    private static final String SET_PREFIX = decodeText(decodeChars(""));

    private final String name;
    private final Class propertyType;

    /**
     * Builds one entry per public getter whose return type passes MethodReturnEquals for
     * propertyType, kept in the order MethodFinder returns the getters.
     */
    public static ObjectProperty[] getReadableProperties(Class clazz, Class propertyType) {
        Method[] getters = MethodFinder.findGetters(
                clazz,
                new IsPublicMethod().and(new MethodReturnEquals(propertyType)));
        ObjectProperty[] properties = new ObjectProperty[getters.length];

        for (int i = 0; i < properties.length; i++) {

            Method getter = getters[i];
            String getterName = getter.getName();
            // A name starting with GET_PREFIX loses that prefix; any other getter is taken to
            // carry IS_PREFIX and loses that many leading characters.
            String propertyName =
                getterName.substring(getterName.startsWith(GET_PREFIX) ? GET_PREFIX.length() : IS_PREFIX.length());
            properties[i] = new ObjectProperty(propertyName, getter.getReturnType());

            if (PropertyDescriptor.loopGuard) {
                break;
            }
        }

        return properties;
    }

    /**
     * Each property's type is read from the setter's first parameter, so every method MethodFinder
     * returns here must take at least one argument.
     */
    public static ObjectProperty[] getWritableProperties(Class clazz, Class propertyType) {
        Method[] setters = MethodFinder.findSetters(
                clazz,
                new IsPublicMethod().and(new MethodParametersEqual(propertyType)));
        ObjectProperty[] properties = new ObjectProperty[setters.length];

        for (int i = 0; i < properties.length; i++) {
            Method setter = setters[i];
            String propertyName = setter.getName().substring(SET_PREFIX.length());
            properties[i] = new ObjectProperty(propertyName, setter.getParameterTypes()[0]);

            if (PropertyDescriptor.loopGuard) {
                break;
            }
        }
        return properties;
    }

    public static ObjectProperty[] getWritableProperties(Class clazz) {
        return ObjectProperty.getWritableProperties(clazz, null);
    }

    /**
     * equals, hashCode and toString call methods on both fields or return them, so they rely on
     * these assertions keeping name and type usable.
     */
    public ObjectProperty(String name, Class propertyType) {
        Assert.isValidString(name);
        this.name = name;

        Assert.notNull(propertyType);
        this.propertyType = propertyType;
    }

    public String getName() {
        return name;
    }

    public Class getPropertyType() {
        return propertyType;
    }

    /**
     * Calls the method named SET_PREFIX plus the property name with the value as its argument; any
     * exception, whether a missing method or one thrown by the setter, is wrapped in
     * PropertyException with this property attached.
     */
    public void applySet(Object object, Object propertyValue) throws PropertyException {
        try {
            MethodInvoker.invoke(object, SET_PREFIX + name, propertyValue);
        } catch (Exception e) {
            throw new PropertyException(e, this);
        }
    }

    public Object applyGet(Object object) throws PropertyException {
        boolean guard = PropertyDescriptor.loopGuard;
        // Chained left to right as (GET_PREFIX name or IS_PREFIX name) and return type equal to
        // propertyType, so either accessor form qualifies only with the stored type.
        UnaryPredicate methodPredicate =
            new MethodNameEquals(GET_PREFIX + name).or(new MethodNameEquals(IS_PREFIX + name)).and(
                    new MethodReturnEquals(propertyType));

        Object result = null;
        try {
            result = new MethodInvoker<>(methodPredicate).evaluate(object);
        } catch (Exception e) {
            throw new PropertyException(e, this);
        }
        if (guard) {
            Event.loopGuardCount++;
        }
        return result;
    }

    /**
     * Equal only when the classes are identical and both name and type match, so an instance of a
     * subclass never equals a plain ObjectProperty.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final ObjectProperty bean = (ObjectProperty) o;
        return name.equals(bean.name) && propertyType.equals(bean.propertyType);

    }

    /**
     * Uses the same two fields as equals, combined with the multiplier 31, so equal properties
     * always hash alike.
     */
    public int hashCode() {
        int result;
        result = name.hashCode();
        result = 31 * result + propertyType.hashCode();
        return result;
    }

    public String toString() {
        return name;
    }

    // Restores an encoded string constant by XOR with a repeating five-character key.
    private static String decodeText(char[] data) {
        for (int i = 0, dataLength = data.length; i < dataLength; i++) {
            switch (i % 5) {
                case 0:
                    data[i] ^= 'a';
                    break;
                case 1:
                    data[i] ^= 'b';
                    break;
                case 2:
                    data[i] ^= '\n';
                    break;
                case 3:
                    data[i] ^= 'l';
                    break;
                default:
                    data[i] ^= '<';
                    break;
            }
        }
        return new String(data).intern();
    }

    /**
     * A single-character input is XORed here with the key character decodeText uses at position 4,
     * and decodeText then XORs it again with its position-0 key character; longer input passes
     * through unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] string = s.toCharArray();
        if (string.length == 1) {
            string[0] ^= '<';
        }
        return string;
    }

}
