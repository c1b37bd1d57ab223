/*
 * Turns substituted parameter text into a Byte for byte or Byte setters.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventContext;

/**
 * Answers the action parameters of type Byte.
 */
public class ByteVariableResolver extends ActionParameterHandler {

    public ByteVariableResolver(EventContext context) {
        super(context);
    }

    @Override
    protected boolean supportsType(Class type) {
        return type == Byte.TYPE || type == Byte.class;
    }

    @Override
    protected Object convert(String text) {
        // Trims first, so " 12 " gives 12; non-numbers or values outside -128..127 throw
        // NumberFormatException.
        return Byte.valueOf(text.trim());
    }
}
