package com.elrorio.inet;

import com.elrorio.inet.connection.Message;

import java.io.IOException;
import java.io.InputStream;

/**
 * The status reply of a file transfer server that speaks the third version of
 * the protocol or a later one: its code always comes with a message and the
 * message's language.
 */
public class LocalizedMessage extends StatusMessage {

    public static Message readFrom(InputStream in) throws IOException {
        // Fields are read in wire order: request id, code, message, language tag.
        long id = UInt32.readUInt32Safe(in);
        int code = UInt32.readUInt32AsInt(in);
        String message = BinaryData.readText(in);
        String languageTag = BinaryData.readText(in);
        LocalizedMessage status = new LocalizedMessage(code, message, languageTag);
        // The constructor takes no request id, so it is set afterwards.
        status.setRequestId(id);
        return status;
    }

    public LocalizedMessage(int code, String message, String languageTag) {
        super(code, message, languageTag);
    }
}
