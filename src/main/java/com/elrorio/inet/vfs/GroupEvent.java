package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Describes a group event.
 * Handlers supply the group by calling <code>setGroup</code>, which marks the event as handled.
 * @see Group
 */
public class GroupEvent extends Event {

    private Group group;

    public GroupEvent(EventContext ctx) {
        super(ctx);
    }

    public Group getGroup() {
        return group;
    }

    /**
     * Sets the group and marks this event as handled
     * @param group group
     */
    public void setGroup(Group group) {
        Assert.notNull(group);
        this.group = group;
        setHandled();
    }

    /**
     * Dispatches the event
     * @return this
     */
    public GroupEvent dispatch() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        MoveHandler moveHandler = ((MoveHandler) handler);
        moveHandler.handle(this);
    }

}
