package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * <b>DispatchEvent class.</b>
 * 
 */
public class DispatchEvent extends Event {

    private final Session source;

    /**
     * Constructs a new <code>DispatchEvent</code>.
     * @param context Event context.
     * @param source Source session for the event.
     */
    public DispatchEvent(EventContext context, Session source) {
        super(context);
        Assert.notNull(source);
        this.source = source;
    }

    /**
     * Returns the source of this event.
     * @return The source of this event.
     */
    public Session getSource() {
        return source;
    }

    /**
     * Dispatches this event.
     */
    public void dispatch() {
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((MessageHandler3) eventHandler).handle(this);
    }
}
