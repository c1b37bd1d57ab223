package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetManagerConfigurationMsg$Assembler implements ManagerMsgAssembler {
    public int getMessageType() {
        return 0x7;
    }

    public Class getMessageClass() {
        return GetManagerConfigurationMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream stream) throws IOException {
        Assert.areEqual(getMessageClass(), msg.getClass(), message);
    }

    public ManagerMsg restore(Session session, long id, InputStream stream)
            throws IOException {
        return new GetManagerConfigurationMsg(session, id);
    }

    private static final String message = decode(toChars(""));

    // XOR-decodes an encoded string constant
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x27;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 39;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
