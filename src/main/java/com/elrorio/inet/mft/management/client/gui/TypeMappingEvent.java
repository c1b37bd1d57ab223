/*
 * Event asking registered handlers for an ActionPanel that converts between a source type and a
 * target type. dispatch() offers the event to each handler, and a handler answers by calling
 * setConverter, which also marks the event handled. dispatch then calls assertHandled before
 * returning the event to the caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class TypeMappingEvent extends Event {
    private final Class sourceType;
    private final Class targetType;

    /**
     * Null until a handler calls setConverter.
     */
    private ActionPanel converter;

    public TypeMappingEvent(EventContext eventContext, Class sourceType, Class targetType) {
        super(eventContext);

        Assert.notNull(sourceType);
        this.sourceType = sourceType;
        Assert.notNull(targetType);
        this.targetType = targetType;
    }

    public Class getSourceType() {
        return sourceType;
    }

    public Class getTargetType() {
        return targetType;
    }

    public ActionPanel getConverter() {
        return converter;
    }

    /**
     * Rejects null and marks the event handled in the same step.
     */
    public void setConverter(ActionPanel converter) {
        Assert.notNull(converter);
        this.converter = converter;
        setHandled();
    }

    public TypeMappingEvent dispatch() {
        iterateHandlers();
        assertHandled();

        return this;
    }

    /**
     * Each handler is cast to TemplateListener, so a handler of any other type raises
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((TemplateListener) eventHandler).handle(this);
    }
}
