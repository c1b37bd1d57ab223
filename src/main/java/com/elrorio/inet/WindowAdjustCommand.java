package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Command that widens the flow control window of a channel by a number of bytes.
 */
public final class WindowAdjustCommand extends AbstractDataCommand
{
    /**
     * Handler of {@link WindowAdjustCommand} commands.
     */
    public interface Handler extends EventHandler
    {
        void onWindowAdjust(WindowAdjustCommand command);
    }

    /**
     * Bytes added to the window, stored as given. No range is checked here.
     */
    private final int bytes;

    public WindowAdjustCommand(Session session, long channelId, int bytes)
    {
        super(session, channelId);
        this.bytes = bytes;
    }

    @Override
    public String getName()
    {
        return getClass().getSimpleName();
    }

    @Override
    public String getParametersString()
    {
        // The inherited id, a space, then the byte count, for example "3 4096".
        return id + " " + bytes;
    }

    /**
     * Only a Handler may receive this command. Any other handler fails with ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler)
    {
        ((Handler) handler).onWindowAdjust(this);
    }
}
