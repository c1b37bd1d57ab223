package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class GetReportsMsg extends ManagerMsg {

    private final String domainName;

    public static GetReportsMsg createOutgoing(Session session, String domainName) {
        long id = new GetIdRequest(session).fire().getId();
        return new GetReportsMsg(session, id, domainName);
    }

    public GetReportsMsg(Session session, long id, String domainName) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    @Override
    public String getName() {
        return names[1];
    }

    @Override
    public String getParametersString() {
        return names[0] + id;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((GetReportsMsg$Handler) handler).handle(this);
    }

    // Decodes the XOR-obfuscated string constants.
    @SuppressWarnings("all")
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 40;
        }
        return chars;
    }

    private static String decryptString(char[] buffer) {
        int length;
        for (int index = 0, len = length = buffer.length; index < len; index++, length = len) {
            buffer[index] ^= getCipherKey(index % 5);
        }
        return new String(buffer).intern();
    }

    private static int getCipherKey(int index) {
        switch (index) {
        case 0:
            return 25;
        case 1:
            return 30;
        case 2:
            return 50;
        case 3:
            return 28;
        default:
            return 40;
        }
    }

    private static final String[] names = {
decryptString(toXorChars("")),
decryptString(toXorChars(""))
       };
}
