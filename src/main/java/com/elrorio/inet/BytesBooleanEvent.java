package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Transport message of a name-list and a flag (the methods that may go on, and whether the last one partly succeeded).
 */
public final class BytesBooleanEvent extends CommandBase
{
    /**
     * Handler of {@link BytesBooleanEvent} commands.
     */
    public interface Handler extends EventHandler
    {
        void onBytesBooleanEvent(BytesBooleanEvent command);
    }

    private final byte[] bytes;
    private final boolean flag;

    public BytesBooleanEvent(Session session, byte[] bytes, boolean flag)
    {
        super(session);
        Assert.notNull(bytes);
        // The array is stored as given, not copied; later changes to it show through.
        this.bytes = bytes;
        this.flag = flag;
    }

    public byte[] getBytes()
    {
        return bytes;
    }

    public boolean getFlag()
    {
        return flag;
    }

    @Override
    public String getName()
    {
        return getClass().getSimpleName();
    }

    @Override
    public String getParametersString()
    {
        // Prints the bytes as decimal values and then the flag, for example "[104, 105] true".
        return String.valueOf(java.util.Arrays.toString(bytes) + " " + flag);
    }

    /**
     * Handlers must implement Handler, or the cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler)
    {
        ((Handler) handler).onBytesBooleanEvent(this);
    }
}
