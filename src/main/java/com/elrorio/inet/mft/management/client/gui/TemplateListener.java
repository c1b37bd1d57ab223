/*
 * A handler interface with one callback, which receives a TypeMappingEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface TemplateListener
    extends EventHandler
{

    public abstract void handle(TypeMappingEvent typemappingevent);
}
