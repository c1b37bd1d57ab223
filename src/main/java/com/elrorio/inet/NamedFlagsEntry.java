/*
 * Message pairing a text value, handed to PathMessage2, with a FlaggedStateReader. readFrom
 * decodes an unsigned 32-bit request id, then the text, then the flags, and sets the id on the
 * built message after construction. writeTo lets the superclass write first and appends the flags.
 * toString appends one masked constant and the flags to the superclass text.
 */
package com.elrorio.inet;

import com.elrorio.inet.connection.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NamedFlagsEntry extends PathMessage2
{

    private final FlaggedStateReader flags;

    public static Message readFrom(InputStream inputstream)
        throws IOException
    {
        // The id is read first but can only be set after construction; a long holds every unsigned
        // 32-bit value.
        long l = UInt32.readUInt32Safe(inputstream);
        Message message = new NamedFlagsEntry(BinaryData.readText(inputstream), (FlaggedStateReader)FlaggedStateReader.read(inputstream));
        message.setRequestId(l);
        return message;
    }

    public NamedFlagsEntry(String s, FlaggedStateReader flaggedstate)
    {
        super(s);
        // Null flags are rejected here, so writeTo and toString use them without checks.
        Assert.notNull(flaggedstate);
        flags = flaggedstate;
    }

    public FlaggedStateReader getFlags()
    {
        return flags;
    }

    @Override
    public void writeTo(OutputStream outputstream)
        throws IOException
    {
        // Flags go after the superclass output, matching readFrom, which reads them last.
        super.writeTo(outputstream);
        flags.write(outputstream);
    }

    @Override
    public String toString()
    {
        return super.toString() + strings + flags;
    }

    // Decodes an XOR-masked string constant.
    private static String charsToString(char chars[])
    {
        char buffer[] = chars;
        int i = buffer.length;
        // Chars are masked in place by index, e.g. index 7 lands in case 2 and uses 0xf.
        for (int j = 0; j < i; j++)
        {
            char c = buffer[j];
            switch (j % 5)
            {
            case 0:
                c ^= 6;
                break;

            case 1:
                c ^= 0x57;
                break;

            case 2:
                c ^= 0xf;
                break;

            case 3:
                c ^= 0x13;
                break;

            default:
                c ^= 0x77;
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
            // Pre-XOR with 119 (0x77); with 6 applied at index 0, a one-character constant's net
            // mask is 0x77 ^ 0x06 = 0x71.
            chars[0] ^= 119;
        }
        return chars;
    }

    private static final String strings = charsToString(stringToChars(""));


}
