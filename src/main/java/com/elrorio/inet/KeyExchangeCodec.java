/*
 * Turns a KeyExchangeCommand into bytes and back under message id 20: a raw seed, ten
 * length-prefixed blocks, one boolean and a 32-bit number. write and read must keep the same field
 * order, because nothing on the wire names the fields.
 */
package com.elrorio.inet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the key exchange init message ({@link KeyExchangeCommand}): the random cookie, the ten
 * algorithm name-lists, whether a guessed packet follows, and a reserved number.
 */
public final class KeyExchangeCodec implements MessageCodecSpec
{
    public int getMessageId()
    {
        return 20;
    }

    public Class[] getMessageClasses()
    {
        return new Class[]{KeyExchangeCommand.class};
    }

    public void write(CommandBase message, OutputStream out) throws IOException
    {
        KeyExchangeCommand command = (KeyExchangeCommand) message;
        // The seed goes out with no length prefix. read takes back exactly
        // KeyExchangeCommand.BLOCK_SIZE bytes, so the seed must have that length for the fields
        // after it to line up.
        out.write(command.getSeed());
        BinaryData.writeBlock(command.getPrime(), out);
        BinaryData.writeBlock(command.getGenerator(), out);
        BinaryData.writeBlock(command.getPublicKeyA(), out);
        BinaryData.writeBlock(command.getPublicKeyB(), out);
        BinaryData.writeBlock(command.getPrivateKeyA(), out);
        BinaryData.writeBlock(command.getPrivateKeyB(), out);
        BinaryData.writeBlock(command.getSharedSecretA(), out);
        BinaryData.writeBlock(command.getSharedSecretB(), out);
        BinaryData.writeBlock(command.getIv(), out);
        BinaryData.writeBlock(command.getMac(), out);
        BooleanCodec.writeBit(command.isCompressed(), out);
        UInt32.writeUInt32(command.getTimestamp(), out);
    }

    public CommandBase read(Session session, InputStream in) throws IOException
    {
        byte[] seed = new byte[KeyExchangeCommand.BLOCK_SIZE];
        // readFully waits for the whole seed or throws EOFException on a short stream.
        // DataInputStream adds no buffer, so the later reads from in start right after the seed.
        new DataInputStream(in).readFully(seed);
        return new KeyExchangeCommand(session, seed, BinaryData.readBlock(in), BinaryData.readBlock(in),
                BinaryData.readBlock(in), BinaryData.readBlock(in), BinaryData.readBlock(in),
                BinaryData.readBlock(in), BinaryData.readBlock(in), BinaryData.readBlock(in),
                BinaryData.readBlock(in), BinaryData.readBlock(in), BooleanCodec.readBit(in),
                UInt32.readUInt32(in));
    }
}
