/*
 * Text codec for a command with one argument, whose name, help text and separator come from
 * literals built at class load. write emits the name token followed by the request's argument
 * token. read accepts input only when the first token equals the name ignoring case, returning
 * null otherwise. A missing argument is read as an empty string. isFeature reports true.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NameCodec
        implements Codec2
{
    private static final String[] literals =
        {
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars(""))
        };

    public String getName()
    {
        return literals[2];
    }

    public Class getCommandClass()
    {
        return CommandRequest2.class;
    }

    public String getHelp()
    {
        return literals[0];
    }

    public boolean isFeature()
    {
        return true;
    }

    public void write(Command command,
                      OutputStream out)
            throws IOException
    {
        CommandRequest2 request = (CommandRequest2)command;
        // The two writeToken calls differ only in their last boolean, which is false for the name
        // and true for the argument.
        CodecIo.writeToken(getName(), literals[1], false, false, out);
        CodecIo.writeToken(request.getArgument(), literals[1], false, true, out);
    }

    public Command read(Session session,
                        InputStream in)
            throws IOException
    {
        // Matching ignores case, so a name sent in any mix of upper and lower case is accepted.
        String tag = CodecIo.readToken(in, false, literals[1]);
        if(!tag.equalsIgnoreCase(getName()))
        {
            return null;
        }

        String argument = CodecIo.readToken(in, true, literals[1]);
        // A null argument is replaced by an empty string, so CommandRequest2 is always built with
        // a non-null argument from here.
        if(null == argument)
        {
            argument = "";
        }

        return new CommandRequest2(session, argument);
    }

    /**
     * A one-character string has its char XORed with 120. Other lengths are returned as given.
     */
    private static char[] stringToChars(String str)
    {
        char[] chars = str.toCharArray();
        if(chars.length == 1)
        {
            chars[0] ^= 120;
        }
        return chars;
    }

    // XOR-decodes an embedded string literal
    private static String charsToString(char[] chars)
    {
        // Positions take the keys 28, 127, 22, 54 and 120 by j % 5; index 8 gives 8 % 5 = 3, so
        // 54.
        for(int j = 0, len = chars.length; j < len; ++j)
        {
            char c = chars[j];
            switch(j % 5)
            {
                case 0:
                    c ^= 28;
                    break;
                case 1:
                    c ^= 127;
                    break;
                case 2:
                    c ^= 22;
                    break;
                case 3:
                    c ^= 54;
                    break;
                default:
                    c ^= 120;
                    break;
            }
            chars[j] = c;
        }
        return new String(chars).intern();
    }
}
