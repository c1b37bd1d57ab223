package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryData;
import com.elrorio.inet.Session;
import com.elrorio.inet.UInt32;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetLogMsg$Assembler implements ManagerMsgAssembler {
    public int getMessageType() {
        return 0x46;
    }

    public Class getMessageClass() {
        return GetLogMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream stream) throws IOException {
        GetLogMsg getLogMsg = (GetLogMsg) msg;
        BinaryData.writeStringEncoded(getLogMsg.getDomainName(), message, stream);
        UInt32.writeUInt32(getLogMsg.getLines(), stream);
    }

    public ManagerMsg restore(Session session, long id, InputStream stream)
            throws IOException {
        String domainName = BinaryData.readString(stream, message);
        int lines = (int) UInt32.readUInt32(stream);
        return new GetLogMsg(session, id, domainName, lines);
    }

    private static final String message = decode(toChars(""));

    // XOR-decodes an encoded string constant
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x2c;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 44;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
