package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class GetSecurityServiceConfigurationMsg extends ManagerMsg {

    public static GetSecurityServiceConfigurationMsg createOutgoing(Session session) {
        long id = new GetIdRequest(session).fire().getId();
        return new GetSecurityServiceConfigurationMsg(session, id);
    }

    public GetSecurityServiceConfigurationMsg(Session session, long id) {
        super(session, id);
    }

    @Override
    public String getName() {
        return names[0];
    }

    @Override
    public String getParametersString() {
        return names[1] + id;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((GetSecurityServiceConfigurationMsg$Handler) handler).handle(this);
    }

    // Decodes the XOR-obfuscated string constants.
    @SuppressWarnings("all")
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 96;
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
            return 43;
        case 1:
            return 72;
        case 2:
            return 13;
        case 3:
            return 34;
        default:
            return 96;
        }
    }

    private static final String[] names = {
decryptString(toXorChars("")),
decryptString(toXorChars(""))
       };
}
