package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryData;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreReportMsg$Assembler
implements ManagerMsgAssembler {
    private static final String domainNameKey;

    public int getMessageType() {
        return 102;
    }

    public Class getMessageClass() {
        return StoreReportMsg.class;
    }

    public void store(ManagerMsg managerMsg, OutputStream outputStream) throws IOException {
        StoreReportMsg storeReportMsg = (StoreReportMsg)managerMsg;
        BinaryData.writeStringEncoded(storeReportMsg.getDomainName(), domainNameKey, outputStream);
        XmlObjectAssembler.store(storeReportMsg.getReport(), outputStream);
    }

    public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
        String domainName = BinaryData.readString(inputStream, domainNameKey);
        Report report = (Report)XmlObjectAssembler.restore(inputStream);
        return new StoreReportMsg(session, id, domainName, report);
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
                    key = 79;
                    break;
                }
                case 1: {
                    key = 44;
                    break;
                }
                case 2: {
                    key = 1;
                    break;
                }
                case 3: {
                    key = 41;
                    break;
                }
                default: {
                    key = 22;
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
            chars[0] = (char)(chars[0] ^ 22);
        }
        return chars;
    }

    static {
        char[] keyChars = StoreReportMsg$Assembler.decodeChars("");
        domainNameKey = StoreReportMsg$Assembler.decodeString(keyChars);
    }
}
