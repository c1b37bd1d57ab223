package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Packet in which a session's user authentication service announces itself to the user: its text
 * and the text's language.
 */
public class AnnouncementEvent extends CommandBase
{
    /**
     * Handler of {@link AnnouncementEvent} events.
     */
    public interface Handler extends EventHandler
    {
        void handle(AnnouncementEvent event);
    }

    private final String name;
    private final String message;

    /**
     * Name and message must not be null; empty strings are accepted.
     */
    public AnnouncementEvent(Session session, String name, String message)
    {
        super(session);
        Assert.notNull(name);
        Assert.notNull(message);
        this.name = name;
        this.message = message;
    }

    public String getName()
    {
        return name;
    }

    public String getMessage()
    {
        return message;
    }

    /**
     * Only the message serves as the parameters; the name is left out.
     */
    @Override
    public String getParametersString()
    {
        return message;
    }

    /**
     * Sends this announcement to the user.
     */
    public void fire()
    {
        // Announcing only sends the packet on the session.
        send();
    }

    /**
     * Dispatch expects a Handler. Any other handler type fails with ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler)
    {
        ((Handler) handler).handle(this);
    }
}
