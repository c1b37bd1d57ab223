/*
 * Command that carries a list of strings as one encoded byte array together with an enabled flag,
 * and dispatches itself to StringArrayEventHandler. The String[] constructor encodes with
 * AlgorithmSelector.toBytes and getStrings decodes with toStrings, so the stored bytes are the
 * only copy kept. Each decode builds a new array.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringArrayEvent extends CommandBase
{
    private final byte[] data;
    private final boolean enabled;

    public StringArrayEvent(Session protocolSession, byte[] data, boolean enabled)
    {
        super(protocolSession);
        Assert.notNull(data);
        this.data = data;
        this.enabled = enabled;
    }

    public StringArrayEvent(Session protocolSession, String[] data, boolean enabled)
    {
        // The strings are encoded first and then passed on, so only their byte form is stored.
        this(protocolSession, AlgorithmSelector.toBytes(data), enabled);
    }

    public byte[] getData()
    {
        return data;
    }

    public String[] getStrings()
    {
        // The bytes are decoded on each call; the result is not cached.
        return AlgorithmSelector.toStrings(data);
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    @Override
    public String getName()
    {
        return LABELS[3];
    }

    @Override
    public String getParametersString()
    {
        // The text is built from the inherited sequenceNumber, a display rendering of the bytes,
        // and the flag, in that order.
        return LABELS[0] + sequenceNumber + LABELS[1] + AlgorithmSelector.toDisplayString(data) + LABELS[2] + enabled;
    }

    @Override
    protected void accept(EventHandler eventHandler)
    {
        ((StringArrayEventHandler) eventHandler).handle(this);
    }

    /**
     * The table is filled during class initialization, so it is ready before getName or
     * getParametersString run.
     */
    private static final String[] LABELS =
    {
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars(""))
    };

    private static char[] prepareChars(String s)
    {
        char[] chars = s.toCharArray();

        if(chars.length == 1)
        {
            // Only a one-character input gets this extra XOR before decodeString runs.
            chars[0] ^= 0x12;
        }

        return chars;
    }

    private static String decodeString(char[] chars)
    {
        for(int i = 0, len = chars.length; i < len; i++)
        {
            // Each char is XORed with the key for its index modulo 5.
            chars[i] = (char)(chars[i] ^ escapeCode(i));
        }

        return new String(chars).intern();
    }

    private static int escapeCode(int index)
    {
        switch(index % 5)
        {
            // The default branch cannot be reached for non-negative indexes; it shares the key of
            // case 0.
            default:
            case 0:
                return 83;
            case 1:
                return 84;
            case 2:
                return 47;
            case 3:
                return 35;
            case 4:
                return 18;
        }
    }
}
