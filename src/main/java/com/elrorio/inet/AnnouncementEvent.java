package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Tells that a session's user authentication service announced itself to the user.
 */
public class AnnouncementEvent extends InetEvent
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

    @Override
    protected void accept(EventHandler handler)
    {
        ((Handler) handler).handle(this);
    }
}
