/*
 * Holds a session, a header, a body and a sequence number, and turns them into a HexDataMessage
 * packet whose data is the header block followed by the body block. The header can be given as
 * bytes or as text. Text is encoded by StringTools.encode with strings[0] as the second argument,
 * and getHeaderText passes the same argument to StringTools.decode.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;

import java.io.ByteArrayOutputStream;

public final class MessageEnvelope {

    private final Session session;

    /**
     * Not set by either constructor, so it stays 0 until setSequence is called; toPacket copies it
     * into the packet.
     */
    private long sequence;

    private final byte[] header;

    private final byte[] body;

    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    /**
     * The arrays are stored by reference, so later changes by the caller show through getHeader,
     * getBody and toPacket.
     */
    public MessageEnvelope(final Session session, final byte[] header, final byte[] body) {
        Assert.notNull(session);
        this.session = session;

        Assert.notNull(header);
        this.header = header;

        Assert.notNull(body);
        this.body = body;
    }

    public MessageEnvelope(final Session session, final String header, final byte[] body) {
        this(session, StringTools.encode(header, strings[0]), body);
    }

    public Session getSession() {
        return session;
    }

    public long getSequence() {
        return sequence;
    }

    public void setSequence(final long sequence) {
        this.sequence = sequence;
    }

    public byte[] getHeader() {
        return header;
    }

    public String getHeaderText() {
        return StringTools.decode(header, strings[0]);
    }

    public byte[] getBody() {
        return body;
    }

    public HexDataMessage toPacket() {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        // Any exception from writing the blocks or building the packet is rethrown unchecked, so
        // callers need not handle IOException.
        try {
            BinaryData.writeBlock(header, out);
            BinaryData.writeBlock(body, out);

            final HexDataMessage packet = new HexDataMessage(session, out.toByteArray());
            packet.setSequenceNumber(sequence);
            return packet;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        // Parts appear as strings[1], sequence, strings[3], header text, strings[2] and the
        // hex-formatted body; the labels are taken in that index order, not 1, 2, 3.
        return
            strings[1] + sequence +
                strings[3] + getHeaderText() +
                strings[2] + HexFormat.formatData(body);
    }

    private static char [] toXorChars(final String s) {
        final char[] chars = s.toCharArray();
        try {
            chars[1] = chars[1];
        } catch (ArrayIndexOutOfBoundsException e) {
            if (chars.length == 1) chars[0] = (char) (chars[0] ^ 0x5D);
        }
        return chars;
    }

    private static String xorDecode(final char [] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x3E;
                    break;
                case 1:
                    key = 0x1A;
                    break;
                case 2:
                    key = 0x4E;
                    break;
                case 3:
                    key = 0x0B;
                    break;
                default:
                    key = 0x5D;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
