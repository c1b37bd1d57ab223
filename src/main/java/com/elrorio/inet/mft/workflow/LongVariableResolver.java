/*
 * Turns substituted parameter text into a Long for long or Long setters.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventContext;

/**
 * Answers the action parameters of type Long.
 */
public class LongVariableResolver extends ActionParameterHandler {

    public LongVariableResolver(EventContext context) {
        super(context);
    }

    @Override
    protected boolean supportsType(Class type) {
        return type == Long.TYPE || type == Long.class;
    }

    @Override
    protected Object convert(String text) {
        // Trims first, so " 7 " gives 7; non-numeric text throws NumberFormatException.
        return Long.valueOf(text.trim());
    }
}
