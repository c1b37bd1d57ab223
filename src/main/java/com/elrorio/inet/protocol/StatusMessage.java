/*
 * A reply travels as a Command, so it can be sent like one; CodecRegistry.sendMessage writes it
 * directly rather than through a codec.
 */
package com.elrorio.inet.protocol;

import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Reply of a line protocol: a reply code and its text.
 */
public class StatusMessage extends Command
{
    /**
     * Handler of {@link StatusMessage} replies.
     */
    public interface Handler extends EventHandler
    {
        void onStatus(StatusMessage message);
    }

    private final int code;
    private final String message;

    public StatusMessage(Session session, int code, String message)
    {
        super(session);
        // The text must not be null, because formatReply splits it: code 250 with "a\nb" goes out
        // as "250-a" then "250 b".
        Assert.notNull(message);
        this.code = code;
        this.message = message;
    }

    public int getCode()
    {
        return code;
    }

    public String getMessage()
    {
        return message;
    }

    @Override
    public String getName()
    {
        // The code doubles as the name, so code 250 gives "250".
        return Integer.toString(code);
    }

    @Override
    public String getParametersString()
    {
        return message;
    }

    @Override
    protected void accept(EventHandler handler)
    {
        ((Handler) handler).onStatus(this);
    }
}
