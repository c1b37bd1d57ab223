package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class StopDomainsMsg extends ManagerMsg {

    public static StopDomainsMsg createOutgoing(Session session) {
        return new StopDomainsMsg(session, new GetIdRequest(session).fire().getId());
    }


    public StopDomainsMsg(Session session, long id) {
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
        ((StopDomainsMsg$Handler)handler).handle(this);
    }

    private static final String[] messageText = new String[]{
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    // string deobfuscation helpers
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x1d;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 83; break;
                case 1: key = 62; break;
                case 2: key = 122; break;
                case 3: key = 88; break;
                default: key = 29; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
