package com.elrorio.inet.vfs;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Describes a group request.
 * Handlers allow the request by marking the event as handled; otherwise dispatching fails.
 * @see Group
 */
public class GroupRequestEvent extends Event {

    private final Group group;

    public GroupRequestEvent(EventContext ctx, Group group) {
        super(ctx);
        this.group = group;
    }

    public Group getGroup() {
        return group;
    }

    /**
     * Marks the event as handled, allowing the request to proceed
     */
    @Override
    public void setHandled() {
        super.setHandled();
    }

    /**
     * Dispatches the event
     * @return this
     * @throws HandleException if event is not handled
     */
    public GroupRequestEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        GroupRequestHandler requestHandler = ((GroupRequestHandler) handler);
        requestHandler.onGroupRequest(this);
    }

}
