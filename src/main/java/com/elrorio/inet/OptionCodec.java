/*
 * Acts as a Codec2 for one parameterless command, SimpleCommand2. write checks that the command's
 * class is exactly SimpleCommand2 and emits only the codec name through CodecIo. read reads a
 * command name and builds a new SimpleCommand2 only if that name equals getName ignoring case;
 * otherwise it returns null. Both directions pass strings[1] to CodecIo, so the written and parsed
 * forms use the same value.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// Referenced classes of package com.elrorio.inet:
//            SimpleCommand2, CodecIo

public final class OptionCodec
    implements Codec2
{

    public OptionCodec()
    {
    }

    public String getName()
    {
        return strings[0];
    }

    public Class getCommandClass()
    {
        return SimpleCommand2.class;
    }

    public String getHelp()
    {
        return strings[2];
    }

    /**
     * Always false for this codec.
     */
    public boolean isFeature()
    {
        return false;
    }

    public void write(Command command, OutputStream outputstream)
        throws IOException
    {
        // Compares exact classes, so a subclass of SimpleCommand2 fails this check. strings[3] is
        // the failure message.
        Assert.areEqual(command.getClass(), getCommandClass(), strings[3]);
        // Only the name is written, since the command carries no parameters.
        CodecIo.writeCommand(getName(), strings[1], false, false, outputstream);
    }

    public Command read(Session session, InputStream inputstream)
        throws IOException
    {
        // A name that does not match yields null rather than an exception, and no SimpleCommand2
        // is built in that case.
        if(!CodecIo.readCommandName(inputstream, false, strings[1]).equalsIgnoreCase(getName()))
            return null;
        else
            return new SimpleCommand2(session);
    }

    /**
     * Leaves the chars of s as they are, except that a lone char is XORed with 0x24.
     */
    private static char[] encodeChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
        {
            int i = 0;
            chars[i] = (char)(chars[i] ^ 0x24);
        }
        return chars;
    }

    /**
     * In-place XOR with keys 32, 48, 120, 38 and 36 chosen by index mod 5, returned as an interned
     * String.
     */
    private static String decodeString(char chars[])
    {
        int i = chars.length;
        char result[] = chars;
        int j = 0;
        char target[];
        for(int k = i; k > j; k = i)
        {
            target = chars;
            int l = j;
            char c = chars[j];
            int key;
            switch(j % 5)
            {
            case 0: // '\0'
                key = 32;
                break;

            case 1: // '\001'
                key = 48;
                break;

            case 2: // '\002'
                key = 120;
                break;

            case 3: // '\003'
                key = 38;
                break;

            default:
                key = 36;
                break;
            }
            target[l] = (char)(c ^ key);
            j++;
        }

        return (new String(result)).intern();
    }

    /**
     * Index 0 is the name, 1 goes to CodecIo, 2 is the help text, and 3 is the class-check
     * message.
     */
    private static final String strings[] = {
        decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars(""))
    };

}
