/*
 * A LinkStatMessage that adds a FlaggedStateReader to a name. readFrom reads a 32-bit sequence, a
 * text name and the flags, then stores the sequence as the request id. writeTo writes whatever the
 * parent writes, then the flags. toString extends the parent's text with a label and the flags.
 */
package com.elrorio.inet;

import com.elrorio.inet.connection.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NamedFlagsRecord extends LinkStatMessage {

    private final FlaggedStateReader flags;

    private static final String flagsLabel = decodeString(toCharsXor(""));

    public static Message readFrom(InputStream in) throws IOException {

        // Fields are read in the order sequence, name, flags; the stream must hold them in that
        // order.
        long sequence = UInt32.readUInt32Safe(in);
        String name = BinaryData.readText(in);
        // The cast throws ClassCastException if FlaggedStateReader.read returns an object that is
        // not a FlaggedStateReader.
        FlaggedStateReader stateReader = (FlaggedStateReader)FlaggedStateReader.read(in);
        Message message = new NamedFlagsRecord(name, stateReader);
        // The request id is set after construction because the constructor takes only the name and
        // the flags.
        message.setRequestId(sequence);
        return message;
    }

    public NamedFlagsRecord(String name, FlaggedStateReader flags) {

        super(name);
        // The flags must not be null, since writeTo and toString both use them without a check.
        Assert.notNull(flags);
        this.flags = flags;
    }

    public FlaggedStateReader getFlags() {

        return flags;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {

        super.writeTo(out);
        // The flags follow the parent's output, matching the order in which readFrom takes the
        // flags last.
        flags.write(out);
    }

    @Override
    public String toString() {

        return super.toString()
            + flagsLabel
            + flags;
    }

    private static char[] toCharsXor(String string) {

        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x34;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {

        // XORs each char with a five-value cycle by index mod 5. For example, index 3 uses 24 and
        // index 9 gives 9 % 5 = 4, so 52.
        for (int i = 0, length = chars.length; length > i; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 55;
                case 1 -> 71;
                case 2 -> 99;
                case 3 -> 24;
                default -> 52;
            };
        }
        return new String(chars).intern();
    }
}
