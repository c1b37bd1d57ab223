/*
 * A message carrying a data block, handled by HandleStatMessage, plus a FlaggedStateReader.
 * readFrom parses a request id, a strict data block and the flags, in that order. writeTo writes
 * the superclass fields first and the flags after, so readFrom and writeTo must keep the flags
 * last. toString appends a decoded label and the flags to the superclass text.
 */
package com.elrorio.inet;

import com.elrorio.inet.connection.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FlaggedMessage extends HandleStatMessage
{

    /**
     * Never null; the constructor asserts it.
     */
    private final FlaggedStateReader flags;
    private static final String label = decodeStrings(toKeyChars(""));

    public static Message readFrom(InputStream in) throws IOException
    {
        // The id comes first on the wire but is set after construction, because the constructor
        // takes no id.
        long requestId = UInt32.readUInt32Safe(in);
        byte[] bytes = BinaryData.readBlockStrict(in);
        // A ClassCastException follows if read returns some other type.
        FlaggedStateReader flags = (FlaggedStateReader)FlaggedStateReader.read(in);
        Message message = new FlaggedMessage(bytes, flags);
        message.setRequestId(requestId);
        return message;
    }

    public FlaggedMessage(byte[] data, FlaggedStateReader flags)
    {
        super(data);
        Assert.notNull(flags);
        this.flags = flags;
    }

    public FlaggedStateReader getFlags()
    {
        return flags;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException
    {
        super.writeTo(out);
        flags.write(out);
    }

    @Override
    public String toString()
    {
        return super.toString() + label + flags;
    }

    /**
     * Only a one-character string is changed, by XOR with 13; any other length comes back as its
     * plain char array before decodeStrings runs.
     */
    private static char[] toKeyChars(String val) {
        char chars[] = val.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 13);
        }
        return chars;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String decodeStrings(char val[]) {
        int key[] = {109, 103, 117, 41, 13};
        for (int i = 0, length = val.length; i < length; i++)
            val[i] = (char) (val[i] ^ key[i % key.length]);
        // Interning returns the canonical String instance for the decoded text.
        return new String(val).intern();
    }

}
