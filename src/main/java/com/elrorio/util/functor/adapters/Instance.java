package com.elrorio.util.functor.adapters;

import com.elrorio.util.functor.UnaryPredicate;

/**
 * Whether an object is an instance of a given class.
 */
public class Instance extends UnaryPredicate<Object> {
    private final Class type;

    public Instance(Class type) {
        this.type = type;
    }

    @Override
    public boolean evaluate(Object arg) {
        // Subclasses match; a null argument never does.
        return type.isInstance(arg);
    }
}
