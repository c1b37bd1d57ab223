package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the client's Diffie-Hellman init ({@link BigIntegerCommand}, message 30): its public value,
 * a multiple precision integer.
 */
public final class DhInitCodec implements MessageCodecSpec {

    /**
     * Message 30 is the client's init; the reply, 31, is decoded by the other codec registered in
     * DhExchangeBase.start.
     */
    public int getMessageId() {
        return 30;
    }

    public Class[] getMessageClasses() {
        return new Class[] {BigIntegerCommand.class};
    }

    public void write(CommandBase command, OutputStream out) throws IOException {
        // The value's bytes are written as one length-prefixed block.
        BinaryData.writeBlock(((BigIntegerCommand) command).getBytes(), out);
    }

    public CommandBase read(Session session, InputStream in) throws IOException {
        // The raw bytes are kept; they are not turned into a BigInteger here.
        return new BigIntegerCommand(session, BinaryData.readBlock(in));
    }
}
