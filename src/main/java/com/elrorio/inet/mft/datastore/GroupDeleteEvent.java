/*
 * Asks the bound handlers to delete a group by name. A handler calls setHandled once the group is
 * gone or was never there, and dispatch checks that mark after the handlers have run.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class GroupDeleteEvent extends Event {

    private final String name;

    public GroupDeleteEvent(EventContext context, String name) {

        super(context);

        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {

        return name;
    }

    /**
     * Public so the deleting handler can mark completion; nothing else is recorded.
     */
    @Override
    public void setHandled() {

        super.setHandled();
    }

    public GroupDeleteEvent dispatch() throws HandleException {

        iterateHandlers();
        assertHandled();

        return this;
    }

    @Override
    protected void accept(EventHandler handler) {

        ((GroupDeleteHandler) handler).deleteGroup(this);
    }
}
