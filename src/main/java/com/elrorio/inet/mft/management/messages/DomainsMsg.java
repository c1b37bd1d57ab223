package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DomainsMsg extends ManagerMsg {

    private final DomainDescriptor[] descriptors;

    public DomainsMsg(Session session, long id, DomainDescriptor[] descriptors) {
        super(session, id);
        Assert.notNull(descriptors);
        this.descriptors = descriptors;
    }

    public DomainDescriptor[] getDescriptors() {
        return descriptors;
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        return strings[0] + id;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((DomainsMsg$Handler) eventHandler).handle(this);
    }

    private static final String[] strings = new String[] {
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
    };

    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 27);
        }
        return chars;
    }

    // XORs the characters in place with a repeating five-value key
    private static String decodeString(char[] chars) {
        int i = 0;
        for (int charsLength = chars.length; charsLength > i; i++) {
            char pc = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[i] = (char) (pc ^ key);
        }
        return new String(chars).intern();
    }

}
