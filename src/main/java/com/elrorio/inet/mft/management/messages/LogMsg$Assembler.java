package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryData;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LogMsg$Assembler implements ManagerMsgAssembler {
    private static final String tag = xorDecode(toCharBuffer(""));

    public int getMessageType() {
        return 71;
    }

    public Class getMessageClass() {
        return LogMsg.class;
    }

    public void store(ManagerMsg message, OutputStream output) throws IOException {
        BinaryData.writeStringEncoded(
                ((LogMsg)message).getLog(), tag, output);
    }

    public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
        String log = BinaryData.readString(input, tag);
        return new LogMsg(session, id, log);
    }

    private static char[] toCharBuffer(String arg) {
        char[] buffer = arg.toCharArray();
        if (buffer.length < 2) {
            buffer[0] ^= 42;
        }
        return buffer;
    }

    private static String xorDecode(char[] buffer) {
        for (int i = 0, buffer_length = buffer.length; i<buffer_length; i++) {
            char magicChar;
            switch (i % 5) {
            case 0 : magicChar = 90; break;
            case 1 : magicChar = 80; break;
            case 2 : magicChar = 3; break;
            case 3 : magicChar = 6; break;
            default : magicChar = 42; break;
            }
            buffer[i] ^= magicChar;
        }
        return new String(buffer).intern();
    }
}
