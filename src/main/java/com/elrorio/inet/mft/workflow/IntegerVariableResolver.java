/*
 * Turns substituted parameter text into an Integer for int or Integer setters.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventContext;

/**
 * Answers the action parameters of type Integer.
 */
public class IntegerVariableResolver extends ActionParameterHandler {

    public IntegerVariableResolver(EventContext context) {
        super(context);
    }

    @Override
    protected boolean supportsType(Class type) {
        return type == Integer.TYPE || type == Integer.class;
    }

    @Override
    protected Object convert(String text) {
        // Trims first; non-numbers or values outside -2147483648..2147483647 throw
        // NumberFormatException.
        return Integer.valueOf(text.trim());
    }
}
