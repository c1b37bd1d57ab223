package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryData;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetAccessRulesMsg$Assembler implements ManagerMsgAssembler {
    public int getMessageType() {
        return 90;
    }

    public Class getMessageClass() {
        return GetAccessRulesMsg.class;
    }

    public void store(ManagerMsg response, OutputStream out) throws IOException {
        BinaryData.writeStringEncoded(((GetAccessRulesMsg) response).getDomainName(), domainNameKey, out);
    }

    public ManagerMsg restore(Session session, long rid, InputStream in) throws IOException {
        String domainName = BinaryData.readString(in, domainNameKey);
        return new GetAccessRulesMsg(session, rid, domainName);
    }

    private static final String domainNameKey = decodeString(prepareChars(""));

    // XORs the characters in place with a repeating five-value key
    private static String decodeString(char[] chars) {
        int charsLength = chars.length;
        char[] tmp = chars;
        for (int i = 0; charsLength > i; i++) {
            char tmpChar = tmp[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 44;
                    break;
            }
            tmp[i] = (char) (tmpChar ^ key);
        }
        return new String(tmp).intern();
    }

    private static char[] prepareChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 44);
        }
        return chars;
    }
}
