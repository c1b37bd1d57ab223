/*
 * Codec with message id 4 for `ExchangeEvent`: a flag bit followed by two byte blocks. `write` and
 * `read` handle the fields in the same order, so any change to one must be made in the other.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FlagBytesCodec
		implements MessageCodecSpec {
    // operations ----------------------------------------------------
    public int getMessageId() {
        return 4;
    }

    public Class[] getMessageClasses() {
        return new Class[]{ExchangeEvent.class};
    }

    public void write(CommandBase message, OutputStream out)
            throws IOException {
        // The cast throws `ClassCastException` if the message is any other type.
        ExchangeEvent m = (ExchangeEvent) message;

        BooleanCodec.writeBit(m.isFlag(), out);
        BinaryData.writeBlock(m.getFirstData(), out);
        BinaryData.writeBlock(m.getSecondData(), out);
    }

    public CommandBase read(Session session, InputStream in)
            throws IOException {
        // Reads the fields in the order `write` emits them: the flag, then the first block, then
        // the second.
        boolean isFlag =
                BooleanCodec.readBit(in);

        byte[] data1 =
                BinaryData.readBlock(in);

        byte[] data2 =
                BinaryData.readBlock(in);

        return
                new ExchangeEvent(session, isFlag, data1, data2);
    }

}
