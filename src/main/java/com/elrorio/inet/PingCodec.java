/*
 * Text codec for PingMessage, a command with no arguments. write checks that the command's class
 * is exactly PingMessage and then emits only the name token. read returns a new PingMessage when
 * the first token matches the name ignoring case, and null otherwise. Name, help text, separator
 * and the check message come from literals built at class load; isFeature is false.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PingCodec
        implements Codec2
{
    private static final String[] literals =
        {
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars(""))
        };

    public String getName()
    {
        return literals[3];
    }

    public Class getCommandClass()
    {
        return PingMessage.class;
    }

    public String getHelp()
    {
        return literals[0];
    }

    public boolean isFeature()
    {
        return false;
    }

    public void write(Command command,
                      OutputStream out)
            throws IOException
    {
        // The classes are compared for equality, so a subclass of PingMessage is rejected, with
        // literals[2] as the message.
        Assert.areEqual(command.getClass(), getCommandClass(), literals[2]);
        CodecIo.writeToken(getName(), literals[1], false, false, out);
    }

    public Command read(Session session,
                        InputStream in)
            throws IOException
    {
        // Nothing after the name token is read, since the command has no arguments.
        String tag = CodecIo.readToken(in, false, literals[1]);
        if(!tag.equalsIgnoreCase(getName()))
        {
            return null;
        }
        return new PingMessage(session);
    }

    /**
     * A one-character string has its char XORed with 26. Other lengths pass through.
     */
    private static char[] stringToChars(String str)
    {
        char[] chars = str.toCharArray();
        if(chars.length == 1)
        {
            chars[0] ^= 26;
        }
        return chars;
    }

    // XOR-decodes an embedded string literal
    private static String charsToString(char[] chars)
    {
        // The keys 33, 21, 71, 82 and 26 are applied by j % 5; index 4 gets 26, and index 5 starts
        // again at 33.
        for(int j = 0, len = chars.length; j < len; ++j)
        {
            char c = chars[j];
            switch(j % 5)
            {
                case 0:
                    c ^= 33;
                    break;
                case 1:
                    c ^= 21;
                    break;
                case 2:
                    c ^= 71;
                    break;
                case 3:
                    c ^= 82;
                    break;
                default:
                    c ^= 26;
                    break;
            }
            chars[j] = c;
        }
        return new String(chars).intern();
    }
}
