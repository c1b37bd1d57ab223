/*
 * Packet type 4 with a display flag, a UTF-8 text and a US-ASCII language tag, read and written in
 * that order. accept hands the packet to the visitor's handleDiscardedMessage and returns whatever
 * the visitor returns.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A debugging message of the peer: whether to show it, its text and the text's language. The
 * transport takes it and goes on.
 */
public class DiscardedMessage extends TypedPacket implements ByteSerializable {

    public static final int TYPE_ID = 4;

    private final boolean alwaysDisplay;
    private final String message;
    private final String languageTag;

    public static DiscardedMessage readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        boolean alwaysDisplay = BooleanCodec.readBit(in);
        // The text is decoded as UTF-8 and the tag as US-ASCII, matching writeTo. A tag character
        // outside ASCII would be written as '?' by getBytes, so only ASCII tags round-trip.
        String message = new String(BinaryData.readBlockStrict(in), StandardCharsets.UTF_8);
        return new DiscardedMessage(alwaysDisplay, message,
                new String(BinaryData.readBlockStrict(in), StandardCharsets.US_ASCII));
    }

    public DiscardedMessage(boolean alwaysDisplay, String message, String languageTag) {
        super(TYPE_ID);
        // Null text or tag is refused here, so writeTo needs no guards. The flag is a primitive
        // and needs no check.
        Assert.notNull(message);
        Assert.notNull(languageTag);
        this.alwaysDisplay = alwaysDisplay;
        this.message = message;
        this.languageTag = languageTag;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        BooleanCodec.writeBit(alwaysDisplay, out);
        BinaryData.writeBlockChecked(message.getBytes(StandardCharsets.UTF_8), out);
        BinaryData.writeBlockChecked(languageTag.getBytes(StandardCharsets.US_ASCII), out);
    }

    public boolean isAlwaysDisplay() {
        return alwaysDisplay;
    }

    public String getMessage() {
        return message;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    /**
     * The visitor's result is returned unchanged; what true or false means is decided by the
     * visitor.
     */
    public boolean accept(MessageVisitor visitor) {
        return visitor.handleDiscardedMessage(this);
    }
}
