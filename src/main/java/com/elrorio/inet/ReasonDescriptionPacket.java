package com.elrorio.inet;

import com.elrorio.inet.transport.ByteSink;
import com.elrorio.inet.transport.DataInput;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ReasonDescriptionPacket extends TypedPacket implements ByteSerializable {

    /**
     * ReasonDescription packet type id.
     */
    public static final int TYPE_ID = 1;

    private final long reasonCode;

    private final String description;

    private final String languageTag;

    /**
     * Constructs a new ReasonDescription packet from data read from Stream. The first unsigned 32-bit integer in the
     * stream must be the reason code.
     *
     * @param in input stream.
     * @return new ReasonDescription packet.
     * @throws IOException
     *                   if an I/O error occurs while reading from the stream.
     * @throws IllegalArgumentException
     *                   if <code>in</code> is <code>null</code>.
     */
    public static ReasonDescriptionPacket readFrom(InputStream in) throws IOException {

        Assert.notNull(in);

        int reasonCode = UInt32.readUInt32AsInt(in);
        String description = new String(BinaryData.readBlockStrict(in), strings[0]);
        String languageTag = new String(BinaryData.readBlockStrict(in), strings[1]);


        return new ReasonDescriptionPacket(reasonCode, description, languageTag);
    }

    /**
     * Reads ReasonDescriptionPacket from provided {@link com.elrorio.inet.transport.DataInput}.
     *
     * @param in source.
     * @return ReasonDescriptionPacket instance.
     * @throws IOException if read fails.
     */
    public static TypedPacket readFrom(DataInput in) throws IOException {

        Assert.notNull(in);

        long reasonCode = in.readUInt32();
        String description = in.readString();
        String languageTag = in.readString();

        return new ReasonDescriptionPacket(reasonCode, description, languageTag);
    }

    /**
     * Creates a new ReasonDescription packet.
     *
     * @param reasonCode    reason code
     * @param description   description of reason.
     * @param languageTag   language tag for reason description.
     * @throws IllegalArgumentException
     *             if <code>description</code> or <code>languageTag</code> is <code>null</code>.
     */
    public ReasonDescriptionPacket(long reasonCode, String description, String languageTag) {
        super(TYPE_ID);

        Assert.notNull(description);
        Assert.notNull(languageTag);

        this.reasonCode  = reasonCode;
        this.description = description;
        this.languageTag = languageTag;
    }

    public long getReasonCode() {
        return reasonCode;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Language tag of description.
     *
     * @return language tag.
     */
    public String getLanguageTag() {
        return languageTag;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        UInt32.writeUInt32Safe(reasonCode, out);
        BinaryData.writeBlockChecked(description.getBytes(strings[0]), out);
        BinaryData.writeBlockChecked(languageTag.getBytes(strings[1]), out);
    }

    /**
     * Writes ReasonDescriptionPacket to provided {@link com.elrorio.inet.transport.ByteSink}.
     *
     * @param sink target.
     * @throws IOException if write fails.
     */
    public void writeTo(ByteSink sink) throws IOException {
        super.writeTo(sink);
        sink.writeUInt32(reasonCode);
        sink.writeString(description);
        sink.writeString(languageTag);
    }

    public boolean accept(MessageVisitor visitor) {
        return visitor.handleReasonDescription(this);
    }

    /**
     * Returns a <code>String</code> representation of this packet.
     *
     * @return a string representation of this object.
     */
    public String toString() {
        StringBuffer s = new StringBuffer();
        s.append(strings[3]);
        s.append(strings[5]).append(reasonCode);
        s.append(strings[4]).append(description);
        s.append(strings[2]).append(languageTag).append("");
        return s.toString();
    }

    private static char[] decodeChars(String msg) {
        char[] data = msg.toCharArray();
        if (data.length == 1)
            data[0] ^= 22;
        return data;
    }

    private static String decodeString(char[] data) {

        for (int i = 0, length = data.length; i < length; ++i) {
            char c = data[i];
            switch (i % 5)
                {

                case 0:
                    c ^= 60;
                    break;

                case 1:
                    c ^= 95;
                    break;

                case 2:
                    c ^= 89;
                    break;

                case 3:
                    c ^= 12;
                    break;

                default:
                    c ^= 22;
                    break;
                }
            data[i] = c;
        }

        return new String(data).intern();
    }

    private static final String[] strings;

    static {
        String message = "";
        String message1 = "";
        String message2 = "";
        strings = new String[6];

        String message9 = "";
        String message10 = "";
        String message11 = "";

        strings[0] = decodeString(decodeChars(message));
        strings[1] = decodeString(decodeChars(message1));
        strings[2] = decodeString(decodeChars(message2));
        strings[3] = decodeString(decodeChars(message9));
        strings[4] = decodeString(decodeChars(message10));
        strings[5] = decodeString(decodeChars(message11));
    }
}
