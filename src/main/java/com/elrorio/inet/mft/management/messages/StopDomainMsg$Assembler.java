package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryData;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StopDomainMsg$Assembler implements ManagerMsgAssembler {
    private static final String domainNameKey = xorDecode(toXorChars(""));

    public int getMessageType() {
        return 111;
    }

    public Class getMessageClass() {
        return StopDomainMsg.class;
    }

    public void store(ManagerMsg m, OutputStream out) throws IOException {
        StopDomainMsg msg = (StopDomainMsg)m;
        BinaryData.writeStringEncoded(msg.getDomainName(), domainNameKey, out);
    }

    public ManagerMsg restore(Session session, long msgId, InputStream in) throws IOException {
        String domainName = BinaryData.readString(in, domainNameKey);
        return new StopDomainMsg(session, msgId, domainName);
    }

    // string deobfuscation helpers
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x10;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 101; break;
                case 1: key = 52; break;
                case 2: key = 59; break;
                case 3: key = 86; break;
                default: key = 16; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
