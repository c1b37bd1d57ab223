/*
 * Codec with id 1 for IntValueCommand. It writes the command's value as an unsigned 32-bit number
 * through UInt32 and reads it back into a new command tied to the given session.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LongValueSerializer implements MessageCodec2 {

    public int getId() {
        return 1;
    }

    public Class[] getMessageClasses() {
        return new Class[]{
            IntValueCommand.class
        };
    }

    public void write(AbstractDataCommand command, OutputStream outputStream) throws IOException {
        IntValueCommand msg = (IntValueCommand) command;
        UInt32.writeUInt32(msg.getValue(), outputStream);
    }

    public AbstractDataCommand read(Session session, InputStream inputStream) throws IOException {
        // The int cast keeps only the low 32 bits of the value read.
        int value = (int) UInt32.readUInt32(inputStream);

        return new IntValueCommand(session, value);
    }

}
