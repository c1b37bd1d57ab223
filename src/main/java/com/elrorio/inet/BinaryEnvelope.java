/*
 * Reads and writes a record made of a length-delimited byte block followed by a DirectoryListing,
 * passing the same byte array as both leading AttributedRecord constructor arguments. read2
 * consumes the stream in the order write produces it: block first, then listing. toString joins
 * two masked label constants with the key and attributes; both are decoded once at class load by
 * stringToChars and then charsToString, in that order.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BinaryEnvelope extends AttributedRecord
{

    public static AttributedRecord read2(InputStream inputstream)
        throws IOException
    {
        Assert.notNull(inputstream);
        // The block is read before the listing because write emits them in that order; swapping
        // either side misaligns the stream.
        byte bytes[] = BinaryData.readBlock(inputstream);
        // The cast throws ClassCastException if readFrom yields a different record type.
        DirectoryListing directorylisting = (DirectoryListing)DirectoryListing.readFrom(inputstream);
        return new BinaryEnvelope(bytes, directorylisting);
    }

    public BinaryEnvelope(byte bytes[], DirectoryListing directorylisting)
    {
        // One array is passed as both arguments; no copy is made here.
        super(bytes, bytes, directorylisting);
    }

    @Override
    public void write(OutputStream outputstream)
        throws IOException
    {
        Assert.notNull(outputstream);
        BinaryData.writeBlock(key, outputstream);
        attributes.write(outputstream);
    }

    @Override
    public String toString()
    {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(strings[0]).append(key);
        stringbuffer.append(strings[1]).append(attributes);
        return stringbuffer.toString();
    }

    // Decodes an XOR-masked string constant.
    private static String charsToString(char chars[])
    {
        char buffer[] = chars;
        int i = buffer.length;
        for (int j = 0; j < i; j++)
        {
            char c = buffer[j];
            // Keys cycle every five characters by index, e.g. index 6 lands in case 1 and uses
            // 0x17.
            switch (j % 5)
            {
            case 0:
                c ^= 0xf;
                break;

            case 1:
                c ^= 0x17;
                break;

            case 2:
                c ^= 0x28;
                break;

            case 3:
                c ^= 0x6c;
                break;

            default:
                c ^= 0x47;
                break;
            }
            chars[j] = c;
        }

        // Interning makes equal decoded constants share one String instance.
        return (new String(chars)).intern();
    }

    private static char[] stringToChars(String s)
    {
        char chars[] = s.toCharArray();
        if (chars.length == 1)
        {
            // A one-character input is pre-XORed with 71 (0x47); charsToString then applies 0xf at
            // index 0, so its net mask is 0x47 ^ 0xf = 0x48.
            chars[0] ^= 71;
        }
        return chars;
    }

    private static final String strings[];

    static 
    {
        String values[] = new String[2];
        values[0] = charsToString(stringToChars(""));
        values[1] = charsToString(stringToChars(""));
        strings = values;
    }
}
