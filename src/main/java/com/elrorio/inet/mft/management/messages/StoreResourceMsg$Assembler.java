package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryData;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.resources.ResourceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreResourceMsg$Assembler
implements ManagerMsgAssembler {
    private static final String domainNameKey;

    public int getMessageType() {
        return 60;
    }

    public Class getMessageClass() {
        return StoreResourceMsg.class;
    }

    public void store(ManagerMsg managerMsg, OutputStream outputStream) throws IOException {
        StoreResourceMsg storeResourceMsg = (StoreResourceMsg)managerMsg;
        BinaryData.writeStringEncoded(storeResourceMsg.getDomainName(), domainNameKey, outputStream);
        XmlObjectAssembler.store(storeResourceMsg.getDescriptor(), outputStream);
    }

    public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
        String domainName = BinaryData.readString(inputStream, domainNameKey);
        ResourceDescriptor resourceDescriptor = (ResourceDescriptor)XmlObjectAssembler.restore(inputStream);
        return new StoreResourceMsg(session, id, domainName, resourceDescriptor);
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
                    key = 105;
                    break;
                }
                case 1: {
                    key = 20;
                    break;
                }
                case 2: {
                    key = 45;
                    break;
                }
                case 3: {
                    key = 2;
                    break;
                }
                default: {
                    key = 53;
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
            chars[0] = (char)(chars[0] ^ 53);
        }
        return chars;
    }

    static {
        char[] keyChars = StoreResourceMsg$Assembler.decodeChars("");
        domainNameKey = StoreResourceMsg$Assembler.decodeString(keyChars);
    }
}
