/*
 * Command bound to a session that carries no fields. It reports a constant name and an empty
 * parameter string, and on dispatch it hands itself to HelloMessageHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.event.EventHandler;

public final class HelloMessage extends Command
{
    /**
     * The name is built once when the class loads, using the two helpers below.
     */
    private static final String NAME = decodeString(prepareChars(""));

    public HelloMessage(Session protocolSession)
    {
        super(protocolSession);
    }

    @Override
    public String getName()
    {
        return NAME;
    }

    @Override
    public String getParametersString()
    {
        // The message has no fields, so there is nothing to render.
        return "";
    }

    @Override
    protected void accept(EventHandler eventHandler)
    {
        ((HelloMessageHandler) eventHandler).handle(this);
    }

    private static char[] prepareChars(String s)
    {
        char[] chars = s.toCharArray();

        if(chars.length == 1)
        {
            // Only a one-character input gets this extra XOR before decodeString runs.
            chars[0] ^= 0x6C;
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
                return 5;
            case 1:
                return 74;
            case 2:
                return 48;
            case 3:
                return 6;
            case 4:
                return 108;
        }
    }
}
