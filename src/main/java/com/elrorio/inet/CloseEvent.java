package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * The disconnect message that the peer sent: the session's handler ends the session.
 */
public class CloseEvent extends NoticeSender
{
    /**
     * The reason code, description and language tag are the ones the peer sent.
     */
    public CloseEvent(Session session, int reasonCode, String description, String languageTag)
    {
        super(session, reasonCode, description, languageTag);
    }

    /**
     * The cast requires that the event is dispatched only to CloseEventHandlers.
     */
    @Override
    protected void accept(EventHandler handler)
    {
        ((CloseEventHandler) handler).onEvent(this);
    }
}
