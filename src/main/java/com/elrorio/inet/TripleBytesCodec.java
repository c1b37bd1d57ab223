/*
 * Message id 31 codec for KeyDataEvent, with the fields in the order modulus, exponent, digest.
 * write emits modulus and digest with BinaryData.writeBlock and exponent with
 * LengthPrefixedIO.writeBytes. read takes modulus with BinaryData.readBlock and both exponent and
 * digest with LengthPrefixedIO.readBytes.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TripleBytesCodec implements MessageCodecSpec {

    /*
     * PUBLIC
     */

    public int getMessageId() {

        return 31;
    }

    public Class[] getMessageClasses() {

        return new Class[] {KeyDataEvent.class};
    }

    public void write(CommandBase command, OutputStream out) throws IOException {

        // Only KeyDataEvent is accepted; any other CommandBase throws ClassCastException before
        // anything is written.
        KeyDataEvent spec = (KeyDataEvent)command;
        BinaryData.writeBlock(spec.getModulusBytes(), out);
        LengthPrefixedIO.writeBytes(spec.getExponentBytes(), out);
        BinaryData.writeBlock(spec.getDigestBytes(), out);
    }

    public CommandBase read(Session session, InputStream in) throws IOException {

        byte[] modulus = BinaryData.readBlock(in);
        byte[] exponent = LengthPrefixedIO.readBytes(in);
        byte[] digest = LengthPrefixedIO.readBytes(in);
        return new KeyDataEvent(session, modulus, exponent, digest);
    }
}
