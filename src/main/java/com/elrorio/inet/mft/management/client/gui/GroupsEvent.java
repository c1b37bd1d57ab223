/*
 * A named request for an array of groups, sent to ClientEventHandler instances. A caller builds
 * the event with a non-null name and calls dispatch, which walks the registered handlers. A
 * handler answers by calling setGroups, which stores the array and marks the event handled. The
 * caller then checks isHandled before reading getGroups.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class GroupsEvent extends Event
{

    //region Members

    private final String name;
    /**
     * Stays null until a handler calls setGroups, so getGroups returns null on an unanswered
     * event.
     */
    private Group[] groups;

    //endregion

    //region Constructor

    public GroupsEvent(EventContext context, String name)
    {
        super(context);

        Assert.notNull(name);
        this.name = name;
    }

    //endregion

    //region GroupsEvent Implementation

    public String getName()
    {
        return name;
    }

    public Group[] getGroups()
    {
        return groups;
    }

    public void setGroups(Group[] groups)
    {
        Assert.notNull(groups);
        this.groups = groups;
        // Supplying groups is what marks the event handled, so isHandled tells whether any handler
        // answered.
        setHandled();
    }

    public boolean isHandled()
    {
        return super.isHandled();
    }

    /**
     * Returns this so the request can be written as one chain, as in new GroupsEvent(ctx,
     * name).dispatch().getGroups().
     */
    public GroupsEvent dispatch()
    {
        iterateHandlers();
        return this;
    }

    //endregion

    //region Event Implementation

    protected void accept(EventHandler handler)
    {
        ((ClientEventHandler)handler).onEvent(this);
    }

    //endregion

}
