package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StartDomainMsg extends ManagerMsg {

    private final String domainName;

    public static StartDomainMsg createOutgoing(Session session, String domainName) {
        return new StartDomainMsg(session, new GetIdRequest(session).fire().getId(), domainName);
    }

    public StartDomainMsg(Session session, long id, String domainName) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    @Override
    public String getName() {
        return messageText[1];
    }

    @Override
    public String getParametersString() {
        return messageText[0] + id;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((StartDomainMsg$Handler)handler).handle(this);
    }

    private static final String[] messageText = new String[]{
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };

    // string deobfuscation helpers
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x34;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 32; break;
                case 1: key = 20; break;
                case 2: key = 13; break;
                case 3: key = 123; break;
                default: key = 52; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
