/*
 * Abstract command that carries a byte payload plus an id, an offset and a length, and renders
 * them into a parameter string for display. The constructor rejects a null payload, a negative
 * offset or a length below one, so every instance holds offset >= 0 and length >= 1. Display
 * labels and the charset name used to decode the payload come from a static table that is built
 * once when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public abstract class ChannelRequestPacket extends CommandBase
{
    private final byte[] data;
    private final long id;
    private final long offset;
    private final long length;

    private static final String[] LABELS =
    {
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars(""))
    };

    protected ChannelRequestPacket(Session protocolSession, byte[] data, long id, long offset, long length)
    {
        super(protocolSession);
        Assert.notNull(data);
        this.data = data;
        this.id = id;
        // Offset zero is allowed, but length must be at least one. Both checks report with the
        // same label.
        Assert.greaterOrEqual(offset, 0L, LABELS[6]);
        this.offset = offset;
        Assert.greater(length, 0L, LABELS[6]);
        this.length = length;
    }

    public byte[] getData()
    {
        return data;
    }

    public String getDataString()
    {
        // LABELS[7] is passed as the charset name used to decode the payload bytes.
        return StringTools.decode(data, LABELS[7]);
    }

    public long getId()
    {
        return id;
    }

    public long getOffset()
    {
        return offset;
    }

    public long getLength()
    {
        return length;
    }

    @Override
    public String getName()
    {
        return LABELS[0];
    }

    @Override
    public String getParametersString()
    {
        // Joins labels with the inherited sequenceNumber and this packet's fields. The payload is
        // decoded again on every call.
        return LABELS[1] + sequenceNumber + LABELS[5] + getDataString() + LABELS[2] + id + LABELS[4] + offset + LABELS[3] + length;
    }

    private static char[] prepareChars(String s)
    {
        char[] chars = s.toCharArray();

        // Only a one-character input gets this extra XOR before decodeString applies its
        // positional keys.
        if(chars.length == 1)
        {
            chars[0] ^= 0xF;
        }

        return chars;
    }

    private static String decodeString(char[] chars)
    {
        for(int i = 0, len = chars.length; i < len; i++)
        {
            // Each char is XORed with a key chosen by its index modulo 5, so index 7 uses the key
            // for case 2.
            chars[i] = (char)(chars[i] ^ escapeCode(i));
        }

        // intern returns the pooled instance, so equal labels share one String object.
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
                return 119;
            case 1:
                return 1;
            case 2:
                return 16;
            case 3:
                return 108;
            case 4:
                return 15;
        }
    }
}
