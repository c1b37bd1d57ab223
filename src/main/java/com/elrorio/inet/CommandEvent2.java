/*
 * Command that wraps a non-null TaggedBytes value for one session and dispatches itself to
 * CommandEventHandler instances. Its name and its parameter prefix come from a two-entry label
 * table built when the class loads. The parameter string renders the wrapped value through
 * MessageCodec3.encode.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class CommandEvent2 extends Command
{
    private final TaggedBytes command;

    public CommandEvent2(Session protocolSession, TaggedBytes command)
    {
        super(protocolSession);
        Assert.notNull(command);
        this.command = command;
    }

    public TaggedBytes getCommand()
    {
        return command;
    }

    @Override
    public String getName()
    {
        return LABELS[0];
    }

    @Override
    public String getParametersString()
    {
        // The wrapped value is encoded again on every call; the result is not cached.
        return LABELS[1] + MessageCodec3.encode(command);
    }

    @Override
    protected void accept(EventHandler eventHandler)
    {
        ((CommandEventHandler) eventHandler).handle(this);
    }

    /**
     * The table is filled during class initialization, so it is ready before any instance method
     * reads it.
     */
    private static final String[] LABELS =
    {
        decodeString(prepareChars("")), decodeString(prepareChars(""))
    };

    private static char[] prepareChars(String s)
    {
        char[] chars = s.toCharArray();

        if(chars.length == 1)
        {
            // Only a one-character input gets this extra XOR before decodeString runs.
            chars[0] ^= 0x7B;
        }

        return chars;
    }

    private static String decodeString(char[] chars)
    {
        for(int i = 0, len = chars.length; i < len; i++)
        {
            // Each char is XORed with the key for its index modulo 5, so index 5 wraps back to the
            // key for case 0.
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
                return 118;
            case 1:
                return 120;
            case 2:
                return 97;
            case 3:
                return 65;
            case 4:
                return 123;
        }
    }
}
