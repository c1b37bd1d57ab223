/*
 * Hands a group to the bound handlers to be stored. A handler calls setHandled only once the
 * change is saved, and dispatch checks that mark after the handlers run.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class GroupUpdateEvent extends Event {

    /**
     * Required at construction and fixed for the event's life.
     */
    private final Group group;

    public GroupUpdateEvent(EventContext context, Group group) {

        super(context);

        Assert.notNull(group);
        this.group = group;
    }

    public Group getGroup() {

        return group;
    }

    /**
     * Public so the storing handler can signal a completed save.
     */
    @Override
    public void setHandled() {

        super.setHandled();
    }

    public GroupUpdateEvent dispatch() throws HandleException {

        iterateHandlers();
        assertHandled();

        return this;
    }

    @Override
    protected void accept(EventHandler handler) {

        ((GroupUpdateHandler) handler).updateGroup(this);
    }
}
