/*
 * Predicate over reflected methods that accepts only those taking exactly one parameter; zero or
 * two parameters fail.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;

class MethodParameterCountFilter extends UnaryPredicate<Method> {

    @Override
    public boolean evaluate(Method method) {
        return method.getParameterTypes().length == 1;
    }

}
