package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class GetWebConfigurationMsg extends ManagerMsg {

    public static GetWebConfigurationMsg createOutgoing(Session session) {
        long id = new GetIdRequest(session).fire().getId();
        return new GetWebConfigurationMsg(session, id);
    }

    public GetWebConfigurationMsg(Session session, long id) {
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
        ((GetWebConfigurationMsg$Handler) handler).handle(this);
    }

    // Decodes the XOR-obfuscated string constants.
    @SuppressWarnings("all")
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 46;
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
            return 32;
        case 1:
            return 19;
        case 2:
            return 52;
        case 3:
            return 7;
        default:
            return 46;
        }
    }

    private static final String[] names = {
decryptString(toXorChars("")),
decryptString(toXorChars(""))
       };
}
