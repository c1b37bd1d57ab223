/*
 * Data command that holds a byte payload and an id, renders the payload in hex for display, and on
 * dispatch calls StartListener.onConnect with itself. The two-argument constructor takes a fresh
 * id from nextId for the session. The three-argument constructor uses the id it is given.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class HexDataEvent extends AbstractDataCommand
{
    private final byte[] data;

    public HexDataEvent(Session protocolSession, long linkedId, byte[] data)
    {
        super(protocolSession, linkedId);
        Assert.notNull(data);
        // The array is stored as passed, and getData returns that same reference.
        this.data = data;
    }

    public HexDataEvent(Session protocolSession, byte[] data)
    {
        // nextId runs before the delegated constructor, so an id is taken even if the null check
        // on data then fails.
        this(protocolSession, nextId(protocolSession), data);
    }

    public byte[] getData()
    {
        return data;
    }

    @Override
    public String getName()
    {
        return LABELS[2];
    }

    @Override
    public String getParametersString()
    {
        // A new HexFormat is created on each call and the whole payload is formatted, so the cost
        // grows with the length of the data.
        return LABELS[1] + id + LABELS[0] + new HexFormat().format(data);
    }

    @Override
    protected void accept(EventHandler eventHandler)
    {
        ((StartListener) eventHandler).onConnect(this);
    }

    private static final String[] LABELS =
    {
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))
    };

    private static char[] prepareChars(String s)
    {
        char[] chars = s.toCharArray();

        if(chars.length == 1)
        {
            // Only a one-character input gets this extra XOR before decodeString runs.
            chars[0] ^= 0x1B;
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
            default:
            case 0:
                return 117;
            case 1:
                return 60;
            case 2:
                return 17;
            case 3:
                return 29;
            case 4:
                return 27;
        }
    }
}
