package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;

/**
 * The editor handler of an action's virtual file field, one of the property editor handlers that the
 * client's start registers ({@link InitApplicationHandler}) on {@link PropertyEditEvent}, as
 * {@link DirectoryFieldEventHandler} does for a {@code DirectoryField}. No file of the tree holds a
 * virtual file field type (no action declares one), so it has no property to take: it sets no editor and
 * leaves every property to the handler of its own field type.
 */
public class VirtualFileFieldHandler extends AbstractEventHandlerBase {

    public VirtualFileFieldHandler(EventContext context) {
        super(context);
    }

    /**
     * This sets no editor and leaves the event to the handlers of the other field types.
     */
    public void handle(PropertyEditEvent event) {
    }
}
