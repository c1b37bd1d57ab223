/*
 * Domain event that carries one Group and dispatches itself to a handler by calling that handler's
 * logGroupUpdated method.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class GroupUpdatedEvent extends AbstractDomainEvent {

    private final Group group;

    public GroupUpdatedEvent(EventContext context, Group group) {
        super(context);
        this.group = group;
    }

    public Group getGroup() {
        return group;
    }

    /**
     * The cast means any handler passed here must implement GroupUpdatedHandler; any other handler
     * type causes a ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((GroupUpdatedHandler) handler).logGroupUpdated(this);
    }
}
