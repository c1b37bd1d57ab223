/*
 * Codec with id 11 for `BinaryMessage`: an unsigned 32-bit id followed by a byte block. `write`
 * uses `getId()` for the number, and `read` passes that same number to the constructor as
 * `channelId`, in the same field order.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OpendirRequestCodec
		implements MessageCodec2 {

    public int getId() {
        return 11;
    }

    public Class[] getMessageClasses() {
        return new Class[]{BinaryMessage.class};
    }

    public void write(AbstractDataCommand message, OutputStream out)
            throws IOException {
        BinaryMessage m = (BinaryMessage) message;

        // The unsigned 32-bit field comes first; `read` expects it before the block.
        UInt32.writeUInt32(m.getId(), out);
        BinaryData.writeBlock(m.getPayload(), out);
    }

    public AbstractDataCommand read(Session session, InputStream in)
            throws IOException {
        long channelId =
                UInt32.readUInt32(in);

        byte[] data =
                BinaryData.readBlock(in);

        return new BinaryMessage(session, channelId, data);
    }

}
