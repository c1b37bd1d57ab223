package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryData;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeleteServiceMessage$Assembler implements ManagerMsgAssembler {
    public int getMessageType() {
        return 202;
    }

    public Class getMessageClass() {
        return DeleteServiceMessage.class;
    }

    public void store(ManagerMsg response, OutputStream out) throws IOException {
        DeleteServiceMessage msg = (DeleteServiceMessage) response;
        BinaryData.writeStringEncoded(msg.getDomainName(), domainNameKey, out);
        XmlObjectAssembler.store(msg.getDescriptor(), out);
    }

    public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
        String name = BinaryData.readString(in, domainNameKey);
        ServiceDescriptor descriptor = (ServiceDescriptor) XmlObjectAssembler.restore(in);
        return new DeleteServiceMessage(session, id, name, descriptor);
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
                    key = 30;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 30;
                    break;
            }
            tmp[i] = (char) (tmpChar ^ key);
        }
        return new String(tmp).intern();
    }

    private static char[] prepareChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 30);
        }
        return chars;
    }
}
