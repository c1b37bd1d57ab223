/*
 * Turns substituted parameter text into a Short for short or Short setters.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventContext;

/**
 * Answers the action parameters of type Short.
 */
public class ShortVariableResolver extends ActionParameterHandler {

    public ShortVariableResolver(EventContext context) {
        super(context);
    }

    @Override
    protected boolean supportsType(Class type) {
        return type == Short.TYPE || type == Short.class;
    }

    @Override
    protected Object convert(String text) {
        // Trims first; non-numbers or values outside -32768..32767 throw NumberFormatException.
        return Short.valueOf(text.trim());
    }
}
