package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryData;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetReportsMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 100;
    }

    public Class getMessageClass() {
        return GetReportsMsg.class;
    }

    public void store(ManagerMsg messageParam, OutputStream out) throws IOException {
        GetReportsMsg message = (GetReportsMsg) messageParam;
        BinaryData.writeStringEncoded(message.getDomainName(), cipherKey, out);
    }

    public ManagerMsg restore(Session session, long messageId, InputStream in) throws IOException {
        String domainName = BinaryData.readString(in, cipherKey);
        return new GetReportsMsg(session, messageId, domainName);
    }

    // Decodes the XOR-obfuscated string constant.
    @SuppressWarnings("all")
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 53;
        }
        return chars;
    }

    private static String decryptString(char[] buffer) {
        int length;
        for (int index = 0, len = length = buffer.length; index < len; index++, length = len) {
            buffer[index] ^= getCipherKey(index % 5);
        }
        return new String(buffer).intern();
    }

    private static int getCipherKey(int index) {
        switch (index) {
        case 0:
            return 47;
        case 1:
            return 78;
        case 2:
            return 110;
        case 3:
            return 12;
        default:
            return 53;
        }
    }

    private static final String cipherKey = decryptString(toXorChars(""));
}
