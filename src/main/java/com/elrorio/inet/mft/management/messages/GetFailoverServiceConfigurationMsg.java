package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class GetFailoverServiceConfigurationMsg extends ManagerMsg {
    public static GetFailoverServiceConfigurationMsg createOutgoing(Session session) {
        return new GetFailoverServiceConfigurationMsg(session, new GetIdRequest(session).fire().getId());
    }

    public GetFailoverServiceConfigurationMsg(Session session, long id) {
        super(session, id);
    }

    @Override
    public String getName() {
        return strings[0x1];
    }

    @Override
    public String getParametersString() {
        return new StringBuilder().append(strings[0x0]).append(id).toString();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((GetFailoverServiceConfigurationMsg$Handler) handler).handle(this);
    }

    private static final String[] strings = {decode(toChars("")),
            decode(toChars(""))};

    // XOR-decodes an encoded string constant
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 4;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
