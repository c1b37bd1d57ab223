package com.elrorio.inet.mft.workflow;

import com.elrorio.util.functor.UnaryProcedure;

import java.lang.reflect.Method;

/**
 * Registers one property per accessor method, with a null value, in the given action context.
 */
class ActionContextPropertyInitializer extends UnaryProcedure<Method> {

    final ActionContext context;

    ActionContextPropertyInitializer(ActionContext context) {
        this.context = context;
    }

    @Override
    public void evaluate(Method method) {
        // registers the property named by the accessor after its three-letter prefix
        ActionContext.parametersMapOf(context).put(method.getName().substring(3), null);
    }

}
