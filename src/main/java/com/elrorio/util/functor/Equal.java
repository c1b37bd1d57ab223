package com.elrorio.util.functor;

/**
 * Whether two objects are equal (two nulls are).
 */
public class Equal extends BinaryPredicate<Object, Object> {

    public boolean evaluate(Object first, Object second) {
        // The first argument's equals decides, so an asymmetric equals makes the order matter.
        return first == null ? second == null : first.equals(second);
    }
}
