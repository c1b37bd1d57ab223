/*
 * Turns substituted parameter text into a Boolean for boolean or Boolean setters.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventContext;

/**
 * Answers the action parameters of type Boolean.
 */
public class BooleanVariableResolver extends ActionParameterHandler {

    public BooleanVariableResolver(EventContext context) {
        super(context);
    }

    @Override
    protected boolean supportsType(Class type) {
        return type == Boolean.TYPE || type == Boolean.class;
    }

    @Override
    protected Object convert(String text) {
        // Text is trimmed; anything but true, in any letter case, gives false.
        return Boolean.valueOf(text.trim());
    }
}
