package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for {@link HelloMessage}.
 */
public final class MessageFactory implements Codec2 {
    private static final String[] strings = {
            decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars(""))
    };

    /**
     * Returns the tag of this codec.
     * @return tag of this codec. 
     */
    public String getName()
    {
        return strings[2];
    }

    public Class getCommandClass()
    {
        return HelloMessage.class;
    }


    /**
     * Returns the description of this codec.
     * @return codec description.
     */
    public String getHelp()
    {
        return strings[1];
    }


    /**
     * Returns <code>true</code> to indicate that this codec is supported.
     * @return <code>true</code>.
     */
    public boolean isFeature()
    {
        return true;
    }


    /**
     * Writes the representation of this command on the supplied raw output.
     * @param command command
     * @param out output where the command is written to.
     * @throws java.io.IOException if writing fails
     */
    public void write(Command command, OutputStream out) throws IOException
    {
        Assert.areEqual(
            command.getClass(), 
            getCommandClass(),
            strings[3]
        );
        CodecIo.write(getName(), strings[0], false, false, out);
    }

    
    /**
     * Reads a command from the input stream.
     * @param socket socket
     * @param in input
     * @return command, or <code>null</code> if the tag read does not match.
     * @throws java.io.IOException
     */
    public Command read(Session socket, InputStream in) throws IOException
    {
        String nullText = CodecIo.read(
            in, true, strings[0]
        );
        String null_ = nullText;
        
        if (!null_.equalsIgnoreCase(getName()))
        {
            return null;
        }
        return new HelloMessage(socket);
    }

    // First step of decoding an obfuscated string constant.
    private static char[] xorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) chars[0] ^= 6;
        return chars;
    }

    // Second step of decoding an obfuscated string constant.
    private static String decryptString(char[] chars) {
        for (int i = 0, count = chars.length; i < count; i++) {
            char ch = chars[i];
            switch (i % 5) {
                case (0):
                    ch ^= 'o';
                    break;
                case (1):
                    ch ^= 13;
                    break;
                case (2):
                    ch ^= '~';
                    break;
                case (3):
                    ch ^= 'h';
                    break;
                default:
                    ch ^= 6;
            }
            chars[i] = ch;
        }
        return new String(chars).intern();
    }
}
