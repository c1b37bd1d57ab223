/*
 * Asks the bound handlers to resolve a group by its name. `dispatch` runs `iterateHandlers`, and
 * each handler receives the event through `onGroupLookup`. A handler that finds the group calls
 * `setGroup`, which stores it and marks the event handled. `getGroup` stays null when no handler
 * supplies a group.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class GroupLookupEvent extends Event {

    private final String name;
    private Group group;


    public GroupLookupEvent(EventContext source, String name) {
        super(source);
        this.name = name;
    }

    
    public String getName() {
        return name;
    }


    public Group getGroup() {
        return group;
    }


    /**
     * Null is rejected, so a handler can mark the event handled only by supplying an actual group.
     */
    public void setGroup(Group group) {
        Assert.notNull(group);
        this.group = group;
        setHandled();
    }
    
    
    /**
     * Returns the event itself, so the caller can chain `getGroup()` right after dispatching.
     */
    public GroupLookupEvent dispatch() {
        iterateHandlers();
        return this;
    }


    @Override
    protected void accept(EventHandler handler) {
        ((GroupLookupHandler)handler).onGroupLookup(this);
    }

}
