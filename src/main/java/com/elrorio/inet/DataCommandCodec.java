/*
 * Serializes UpperCaseArgCommand. write emits the codec name and then the command's value as two
 * CodecIo tokens. read takes a tag token, returns null when it does not match getName ignoring
 * case, and otherwise reads one more token into a new command. isFeature reports false.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DataCommandCodec implements Codec2
{
    /**
     * Index 0 is passed to every readToken and writeToken call, index 1 is the codec name and
     * index 2 is the help text.
     */
    private static final String[] strings = new String[]{
        decodeString(toMaskedChars("")),
        decodeString(toMaskedChars("")),
        decodeString(toMaskedChars("")),
    };

    public String getName()
    {
        return strings[1];
    }

    public Class getCommandClass()
    {
        return UpperCaseArgCommand.class;
    }

    public String getHelp()
    {
        return strings[2];
    }

    public boolean isFeature()
    {
        return false;
    }

    public void write(Command command, OutputStream out) throws IOException
    {
        // Passing any other Command type fails here with ClassCastException.
        UpperCaseArgCommand ua = (UpperCaseArgCommand) command;

        CodecIo.writeToken(getName(), strings[0], false, false, out);
        CodecIo.writeToken(ua.getValue(), strings[0], false, true, out);
    }

    public Command read(Session session, InputStream in) throws IOException
    {
        String tag = CodecIo.readToken(in, false, strings[0]);

        // The comparison ignores case, so a tag differing from getName only in case is still
        // accepted.
        if (!tag.equalsIgnoreCase(getName()))
        {
            return null;
        }

        String msg = CodecIo.readToken(in, true, strings[0]);

        return new UpperCaseArgCommand(session, msg);
    }

    /**
     * XORs a single-character input with this class's mask and leaves other lengths alone.
     */
    private static char[] toMaskedChars(String s)
    {
        char[] cc = s.toCharArray();
        if (cc.length == 1)
        {
            cc[0] ^= 0x10;
        }
        return cc;
    }

    /**
     * XORs each character in place with a key picked by index modulo 5, then interns the string.
     */
    private static String decodeString(char[] c)
    {
        {
            int i = 0;
            for (int ic = c.length; ic > i; i++)
            {
                char[] cc = c;
                cc[i] ^= i % 5 == 0 ? 0x79 : i % 5 == 1 ?
                    0x74 : i % 5 == 2 ?
                    0x06 : i % 5 == 3 ?
                    0x13 : 0x10;
            }
        }
        return new String(c).intern();
    }

}
