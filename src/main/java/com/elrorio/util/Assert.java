/*
 * Argument and state guards for the start of a method: each check returns quietly when its
 * condition holds and otherwise throws at once, so nothing after it runs on bad input. The checks
 * share no state. isContained and isValidArray reuse notNull, and both isValidArray overloads
 * share one range test, checkRange.
 */
package com.elrorio.util;

/**
 * Checks of arguments and state. Each check throws when its condition does
 * not hold: {@link IllegalArgumentException} for an argument,
 * {@link IllegalStateException} for a state, {@link IndexOutOfBoundsException}
 * for an array range.
 */
public final class Assert {

    private Assert() {
    }

    public static void notNull(Object value) {
        if (value == null) {
            // The message is the literal text null; notNull(Object, String) lets the caller choose
            // its own.
            throw new IllegalArgumentException("null");
        }
    }

    public static void notNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }

    /** The string must be neither null nor empty. */
    public static void isValidString(String value) {
        if (!StringTools.isValidString(value)) {
            // Tells the two failing cases apart in the message; the test itself is left to
            // StringTools.isValidString.
            throw new IllegalArgumentException(value == null ? "null" : "empty");
        }
    }

    public static void isTrue(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void isFalse(boolean condition, String message) {
        if (condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void isValidState(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    public static void areEqual(Object expected, Object actual, String message) {
        // Null-safe: two nulls count as equal, and equals is only called on a non-null expected
        // value.
        if (expected == null ? actual != null : !expected.equals(actual)) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void areEqual(long expected, long actual, String message) {
        if (expected != actual) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void greater(long value, long bound, String message) {
        if (value <= bound) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void greaterOrEqual(long value, long bound, String message) {
        if (value < bound) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void less(long value, long bound, String message) {
        if (value >= bound) {
            throw new IllegalArgumentException(message);
        }
    }

    /** min &lt;= value &lt;= max. */
    public static void inRangeInclusive(long value, long min, long max, String message) {
        // Both ends are allowed: with min 1 and max 10, the values 1 and 10 pass, and 0 and 11
        // throw.
        if (value < min || value > max) {
            throw new IllegalArgumentException(message);
        }
    }

    /** min &lt; value &lt; max. */
    public static void inRangeExclusive(long value, long min, long max, String message) {
        // Both ends are excluded: with min 1 and max 10, only 2 to 9 pass.
        if (value <= min || value >= max) {
            throw new IllegalArgumentException(message);
        }
    }

    /** The value must equal one of the given values. */
    public static void isContained(Object value, Object[] values, String message) {
        // A null array throws here, while a null value is allowed and matches a null element.
        notNull(values);
        for (int i = 0; i < values.length; i++) {
            if (value == null ? values[i] == null : value.equals(values[i])) {
                return;
            }
        }
        throw new IllegalArgumentException(message);
    }

    /** A TCP/UDP port: 0 to 65535. */
    public static void isValidPort(int port) {
        if (port < 0 || port > 65535) {
            throw new IllegalArgumentException(Integer.toString(port));
        }
    }

    /** offset and length must mark a range inside the array. */
    public static void isValidArray(byte[] array, int offset, int length) {
        notNull(array);
        checkRange(array.length, offset, length);
    }

    public static void isValidArray(char[] array, int offset, int length) {
        notNull(array);
        checkRange(array.length, offset, length);
    }

    private static void checkRange(int size, int offset, int length) {
        // Compares offset with size minus length instead of adding offset and length, so large
        // values cannot overflow into a negative sum. Length is tested first, so the subtraction
        // only runs on a non-negative length. Example: size 10, offset 8, length 5 gives 8 > 5 and
        // throws, while offset 10, length 0 passes as an empty range at the end.
        if (offset < 0 || length < 0 || offset > size - length) {
            throw new IndexOutOfBoundsException(offset + ", " + length + ", " + size);
        }
    }
}
