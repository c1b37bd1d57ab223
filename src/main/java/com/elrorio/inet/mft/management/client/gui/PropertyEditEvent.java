package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.reflection.PropertyDescriptor;

/**
 * Asks for the editor of a property: the handler that knows the property's field type sets it.
 */
public class PropertyEditEvent extends Event {

    private final PropertyDescriptor property;

    private AbstractPropertyPanel editor;

    public PropertyEditEvent(EventContext context, PropertyDescriptor property) {
        super(context);
        Assert.notNull(property);
        this.property = property;
    }

    public PropertyDescriptor getProperty() {
        return property;
    }

    public AbstractPropertyPanel getEditor() {
        return editor;
    }

    /**
     * Marks the event handled even when the editor is null, so only a handler that knows the type
     * calls this.
     */
    public void setEditor(AbstractPropertyPanel editor) {
        this.editor = editor;
        setHandled();
    }

    /** Finds the editor; throws a HandleException if no handler knows the field type. */
    public PropertyEditEvent dispatch() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((PropertyEditHandler) handler).handle(this);
    }
}
