/*
 * Codec for message id 52 whose only class is SimpleCommand and whose payload is empty both ways:
 * write checks the command's exact class and emits no bytes, and read builds a SimpleCommand for
 * the session without consuming the stream.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class RequestCodec2
    implements MessageCodecSpec
{

    public int getMessageId()
    {
        return 52;
    }

    public Class[] getMessageClasses()
    {
        return (new Class[] {
            SimpleCommand.class
        });
    }

    public void write(CommandBase commandbase, OutputStream outputstream)
        throws IOException
    {
        // Exact class equality, not instanceof, so a SimpleCommand subclass fails the assertion;
        // nothing is written to the stream.
        Assert.areEqual(commandbase.getClass(), SimpleCommand.class, strings);
    }

    public CommandBase read(Session session, InputStream inputstream)
        throws IOException
    {
        // No bytes are read, keeping the stream aligned with write, which emits none.
        return new SimpleCommand(session);
    }

    // Decodes an XOR-masked string constant.
    private static String charsToString(char chars[])
    {
        char buffer[] = chars;
        int i = buffer.length;
        for (int j = 0; j < i; j++)
        {
            char c = buffer[j];
            switch (j % 5)
            {
            case 0:
                c ^= 0x52;
                break;

            case 1:
                c ^= 0x40;
                break;

            case 2:
                c ^= 0x60;
                break;

            case 3:
                c ^= 0x2a;
                break;

            default:
                c ^= 0x45;
                break;
            }
            chars[j] = c;
        }

        return (new String(chars)).intern();
    }

    private static char[] stringToChars(String s)
    {
        char chars[] = s.toCharArray();
        if (chars.length == 1)
        {
            // Pre-XOR 69 (0x45) combined with 0x52 at index 0 gives a single character a net mask
            // of 0x17.
            chars[0] ^= 69;
        }
        return chars;
    }

    private static final String strings = charsToString(stringToChars(""));

}
