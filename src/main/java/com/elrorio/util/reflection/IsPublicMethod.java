/*
 * Predicate that is true for a Method whose own modifiers include public, whether or not its
 * declaring class is public.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Whether a method is public.
 */
public class IsPublicMethod extends UnaryPredicate<Method> {

    public boolean evaluate(Method method) {
        return Modifier.isPublic(method.getModifiers());
    }
}
