/*
 * Gathers every group from the bound handlers. A handler passes an array to setGroups, which marks
 * the event handled, and dispatch checks that mark before returning the event so getGroups can be
 * read.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class GroupListEvent extends Event {

    /**
     * Null until set; setGroups rejects a null array.
     */
    private Group[] groups;

    public GroupListEvent(EventContext context) {

        super(context);
    }

    public Group[] getGroups() {

        return groups;
    }

    public void setGroups(Group[] groups) {

        Assert.notNull(groups);

        this.groups = groups;
        setHandled();
    }

    public GroupListEvent dispatch() throws HandleException {

        iterateHandlers();
        assertHandled();

        return this;
    }

    @Override
    protected void accept(EventHandler handler) {

        ((GroupListHandler) handler).listGroups(this);
    }
}
