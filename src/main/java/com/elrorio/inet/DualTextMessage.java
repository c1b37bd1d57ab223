/*
 * Command holding two non-null texts. Dispatch calls onDualTextMessage on the handler it is given,
 * and the parameters string joins both texts with one space.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Command with two text arguments.
 */
public final class DualTextMessage extends com.elrorio.inet.protocol.Command
{
    /**
     * Handler of {@link DualTextMessage} commands.
     */
    public interface Handler extends EventHandler
    {
        void onDualTextMessage(DualTextMessage command);
    }

    private final String firstText;
    private final String secondText;

    public DualTextMessage(Session session, String firstText, String secondText)
    {
        super(session);
        Assert.notNull(firstText);
        this.firstText = firstText;
        Assert.notNull(secondText);
        this.secondText = secondText;
    }

    public String getFirstText()
    {
        return firstText;
    }

    public String getSecondText()
    {
        return secondText;
    }

    @Override
    public String getName()
    {
        return getClass().getSimpleName();
    }

    @Override
    public String getParametersString()
    {
        // String.valueOf of a concatenation is that same string. With texts "a b" and "c" the
        // result is "a b c", which no longer shows where the first text ends.
        return String.valueOf(firstText + " " + secondText);
    }

    /**
     * A handler that does not implement the nested Handler makes this cast throw
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler)
    {
        ((Handler) handler).onDualTextMessage(this);
    }
}
