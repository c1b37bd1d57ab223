package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * <b>SessionEvent class.</b>
 * 
 */
public class SessionEvent extends InetEvent {

    /**
     * Constructs a new <code>SessionEvent</code>.
     * @param context Event context.
     */
    public SessionEvent(Session context) {
        super(context);
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((SessionEventHandler) eventHandler).onSessionEvent(this);
    }
}
