package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryData;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SyncServerStateMsg$Assembler
implements ManagerMsgAssembler {
    private static final String substitutionKey;

    public int getMessageType() {
        return 29;
    }

    public Class getMessageClass() {
        return SyncServerStateMsg.class;
    }

    public void store(ManagerMsg managerMsg, OutputStream outputStream) throws IOException {
        SyncServerStateMsg syncServerStateMsg = (SyncServerStateMsg)managerMsg;
        XmlObjectAssembler.store(syncServerStateMsg.getManagerConfiguration(), outputStream);
        BinaryData.writeStringEncoded(syncServerStateMsg.getSubstitution(), substitutionKey, outputStream);
    }

    public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
        ManagerConfiguration managerConfiguration = (ManagerConfiguration)XmlObjectAssembler.restore(inputStream);
        String substitution = BinaryData.readString(inputStream, substitutionKey);
        return new SyncServerStateMsg(session, id, managerConfiguration, substitution);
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
                    key = 116;
                    break;
                }
                case 1: {
                    key = 119;
                    break;
                }
                case 2: {
                    key = 14;
                    break;
                }
                case 3: {
                    key = 9;
                    break;
                }
                default: {
                    key = 62;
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
            chars[0] = (char)(chars[0] ^ 62);
        }
        return chars;
    }

    static {
        char[] keyChars = SyncServerStateMsg$Assembler.decodeChars("");
        substitutionKey = SyncServerStateMsg$Assembler.decodeString(keyChars);
    }
}
