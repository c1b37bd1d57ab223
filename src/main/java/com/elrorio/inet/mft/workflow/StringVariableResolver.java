/*
 * Passes substituted parameter text unchanged to String or Object setters.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventContext;

/**
 * Answers the action parameters of type String.
 */
public class StringVariableResolver extends ActionParameterHandler {

    public StringVariableResolver(EventContext context) {
        super(context);
    }

    @Override
    protected boolean supportsType(Class type) {
        return type == String.class || type == Object.class;
    }

    @Override
    protected Object convert(String text) {
        // No trim, unlike the number resolvers, so surrounding spaces are kept.
        return text;
    }
}
