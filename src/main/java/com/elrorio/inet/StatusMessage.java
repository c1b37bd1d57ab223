package com.elrorio.inet;

import com.elrorio.inet.connection.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The status reply of the file transfer protocol as the client reads it:
 * the request id, the status code (0 for success), a message and its
 * language tag.
 */
public class StatusMessage extends Message {

    /** The packet type of the reply. */
    public static final int TYPE = 101;

    private final int code;
    private final String message;
    private final String languageTag;

    /**
     * Reads the reply after its type.
     * @param in the stream
     * @return the reply
     * @throws IOException on a read error
     */
    public static Message readFrom(InputStream in) throws IOException {
        long id = UInt32.readUInt32Safe(in);
        int code = UInt32.readUInt32AsInt(in);
        // When available() reports no bytes left, a missing message or language tag becomes an
        // empty string.
        String message = in.available() > 0 ? BinaryData.readText(in) : "";
        String languageTag = in.available() > 0 ? BinaryData.readText(in) : "";
        StatusMessage status = new StatusMessage(code, message, languageTag);
        // The request id is set after construction because the constructor takes none.
        status.setRequestId(id);
        return status;
    }

    /**
     * Creates the reply.
     * @param code the status code
     * @param message the message
     * @param languageTag the language tag of the message
     */
    public StatusMessage(int code, String message, String languageTag) {
        // message and languageTag are not checked for null, yet writeTo passes both to writeText.
        super(TYPE);
        this.code = code;
        this.message = message;
        this.languageTag = languageTag;
    }

    /**
     * Returns the status code.
     * @return 0 for success, else the error code
     */
    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // The superclass writes its fields first, and the code, the message and the language tag
        // follow in that order.
        super.writeTo(out);
        UInt32.writeUInt32(code, out);
        BinaryData.writeText(message, out);
        BinaryData.writeText(languageTag, out);
    }
}
