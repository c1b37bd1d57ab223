/*
 * Models a channel-open refusal packet: a recipient channel number, a reason code and two text
 * fields, carried under TypedPacket with message type 0x5c. writeTo emits the TypedPacket part and
 * then the four fields in order. readFrom reads the same four fields back in that order, so the
 * stream must already sit just past whatever TypedPacket wrote. Text fields go to bytes and back
 * with the charset name held in strings[4]. Visitors reach the packet through accept.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ChannelOpenFailure extends TypedPacket implements Encodable {

    public static final int MESSAGE_TYPE = 0x5c;

    /**
     * Reason values for reasonCode; the constructor takes any long and doesn't check it against
     * these.
     */
    public static final int REASON_PROHIBITED = 0x01;
    public static final int REASON_CONNECT_FAILED = 0x02;
    public static final int REASON_UNKNOWN_TYPE = 0x03;
    public static final int REASON_SHORTAGE = 0x04;

    /**
     * Held as a long so the full unsigned 32-bit range read by UInt32 fits.
     */
    private final long recipientChannel;
    private final long reasonCode;
    private final String additionalInfo;
    private final String languageTag;

    public ChannelOpenFailure(long recipientChannel, long reasonCode, String additionalInfo, String languageTag) {
        super(MESSAGE_TYPE);
        this.recipientChannel = recipientChannel;
        this.reasonCode = reasonCode;
        this.additionalInfo = additionalInfo;
        this.languageTag = languageTag;
    }

    /**
     * Field order here must match readFrom; swapping two writes would make the reader take the
     * reason code as the channel number.
     */
    public void writeTo(OutputStream os) throws IOException {
        super.writeTo(os);
        UInt32.writeUInt32Safe(recipientChannel, os);
        UInt32.writeUInt32Safe(reasonCode, os);
        // A null additionalInfo or languageTag throws NullPointerException here, after the earlier
        // fields have already gone to the stream.
        BinaryData.writeBlockChecked(additionalInfo.getBytes(strings[4]), os);
        BinaryData.writeBlockChecked(languageTag.getBytes(strings[4]), os);
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public long getReasonCode() {
        return reasonCode;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    /**
     * Doesn't read the type; the caller must have consumed it first. Each block is decoded with
     * the same charset name that writeTo used, so a packet written and then read back yields equal
     * field values.
     */
    public static ChannelOpenFailure readFrom(InputStream is) throws IOException {
        Assert.notNull(is);
        final long recipientChannel = UInt32.readUInt32Safe(is);
        final long reasonCode = UInt32.readUInt32Safe(is);
        final String additionalInfo = new String(BinaryData.readBlockStrict(is), strings[4]);
        final String languageTag = new String(BinaryData.readBlockStrict(is), strings[4]);
        return new ChannelOpenFailure(recipientChannel, reasonCode, additionalInfo, languageTag);
    }

    public void accept(MessageVisitor3 visitor) {
        Assert.notNull(visitor);
        visitor.handleChannelOpenFailure(this);
    }

    /**
     * Returns TypedPacket's own text. Tracing.enabled is read once on entry, and only that
     * snapshot decides whether Event.counter goes up by one.
     */
    @Override
    public String toString() {
        boolean countEvents = Tracing.enabled;
        final StringBuffer sb = new StringBuffer();
        sb.append(strings[0]);
        sb.append(strings[3] + recipientChannel);
        sb.append(strings[1] + reasonCode);
        sb.append(strings[2] + additionalInfo);
        sb.append("" + languageTag + "");
        String result = super.toString();
        // bumps the shared event counter while tracing is on
        if (countEvents) {
            int counter = Event.counter;
            counter++;
            Event.counter = counter;
        }
        return result;
    }

    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    private static char[] decodeChars(String chars) {
        char[] temp = chars.toCharArray();
        if (temp.length == 1) {
            temp[0] = (char) (temp[0] ^ 'W');
        }
        return temp;
    }

    /**
     * XORs each char in place with one of five fixed chars chosen by index mod 5 and returns the
     * interned result.
     */
    private static String decodeString(char[] temp) {
        for (int i = 0, length = temp.length; i < length; i++) {
            char c = temp[i];
            switch (i % 5) {
                case 0:
                    c = (char) (c ^ '2');
                    break;
                case 1:
                    c = (char) (c ^ '&');
                    break;
                case 2:
                    c = (char) (c ^ 'H');
                    break;
                case 3:
                    c = (char) (c ^ '\u001F');
                    break;
                default:
                    c = (char) (c ^ 'W');
            }
            temp[i] = c;
        }
        return new String(temp).intern();
    }
}
