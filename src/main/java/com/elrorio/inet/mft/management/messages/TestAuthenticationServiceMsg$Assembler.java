package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryData;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TestAuthenticationServiceMsg$Assembler
implements ManagerMsgAssembler {
    private static final String credentialKey;

    public int getMessageType() {
        return 120;
    }

    public Class getMessageClass() {
        return TestAuthenticationServiceMsg.class;
    }

    public void store(ManagerMsg managerMsg, OutputStream outputStream) throws IOException {
        TestAuthenticationServiceMsg testAuthenticationServiceMsg = (TestAuthenticationServiceMsg)managerMsg;
        XmlObjectAssembler.store(testAuthenticationServiceMsg.getDescriptor(), outputStream);
        BinaryData.writeStringEncoded(testAuthenticationServiceMsg.getLogin(), credentialKey, outputStream);
        BinaryData.writeStringEncoded(testAuthenticationServiceMsg.getPassword(), credentialKey, outputStream);
    }

    public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
        ServiceDescriptor serviceDescriptor = (ServiceDescriptor)XmlObjectAssembler.restore(inputStream);
        String login = BinaryData.readString(inputStream, credentialKey);
        String password = BinaryData.readString(inputStream, credentialKey);
        return new TestAuthenticationServiceMsg(session, id, serviceDescriptor, login, password);
    }

    // XORs each character with a key that repeats every five positions.
    private static String decodeString(char[] chars) {
        char ch;
        int key;
        char[] decoded = chars;
        int length = chars.length;
        for (int i = 0; length > i; ++i) {
            ch = decoded[i];
            switch (i % 5) {
                case 0: {
                    key = 33;
                    break;
                }
                case 1: {
                    key = 79;
                    break;
                }
                case 2: {
                    key = 32;
                    break;
                }
                case 3: {
                    key = 44;
                    break;
                }
                default: {
                    key = 59;
                }
            }
            decoded[i] = (char)(ch ^ key);
            length = length;
        }
        return new String(decoded).intern();
    }

    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 59);
        }
        return chars;
    }

    static {
        char[] keyChars = TestAuthenticationServiceMsg$Assembler.decodeChars("");
        credentialKey = TestAuthenticationServiceMsg$Assembler.decodeString(keyChars);
    }
}
