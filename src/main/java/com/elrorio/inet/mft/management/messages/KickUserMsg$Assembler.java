package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryData;
import com.elrorio.inet.BooleanCodec;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class KickUserMsg$Assembler implements ManagerMsgAssembler {
    private static final String tag = xorDecode(toCharBuffer(""));

    public int getMessageType() {
        return 150;
    }

    public Class getMessageClass() {
        return KickUserMsg.class;
    }

    public void store(ManagerMsg message, OutputStream output) throws IOException {
        KickUserMsg kickUserMessage = (KickUserMsg)message;
        BinaryData.writeStringEncoded(kickUserMessage.getDomainName(), tag, output);
        BinaryData.writeStringEncoded(kickUserMessage.getAccountName(), tag, output);
        BooleanCodec.writeBit(kickUserMessage.getDisableAccount(), output);
    }

    public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
        String domainName = BinaryData.readString(input, tag);
        String accountName = BinaryData.readString(input, tag);
        boolean disableAccount = BooleanCodec.readBit(input);

        return new KickUserMsg(session, id, domainName, accountName, disableAccount);
    }

    private static char[] toCharBuffer(String arg) {
        char[] buffer = arg.toCharArray();
        if (buffer.length < 2) {
            buffer[0] ^= 106;
        }
        return buffer;
    }

    private static String xorDecode(char[] buffer) {
        for (int i = 0, buffer_length = buffer.length; i<buffer_length; i++) {
            char magicChar;
            switch (i % 5) {
            case 0 : magicChar = 61; break;
            case 1 : magicChar = 125; break;
            case 2 : magicChar = 95; break;
            case 3 : magicChar = 51; break;
            default : magicChar = 106; break;
            }
            buffer[i] ^= magicChar;
        }
        return new String(buffer).intern();
    }
}
