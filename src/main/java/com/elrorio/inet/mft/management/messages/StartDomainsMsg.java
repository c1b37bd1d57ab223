package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class StartDomainsMsg extends ManagerMsg {


    public static StartDomainsMsg createOutgoing(Session session) {
        return new StartDomainsMsg(session, new GetIdRequest(session).fire().getId());
    }

    public StartDomainsMsg(Session session, long id) {
        super(session, id);
    }

    @Override
    public String getName() {
        return messageText[0];
    }

    @Override
    public String getParametersString() {
        return messageText[1] + id;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((StartDomainsMsg$Handler)handler).handle(this);
    }


    private static final String[] messageText = new String[]{
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    // string deobfuscation helpers
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x3a;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 91; break;
                case 1: key = 99; break;
                case 2: key = 96; break;
                case 3: key = 58; break;
                default: key = 58; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
