package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DeleteServiceMessage extends ManagerMsg {

    private String domainName;
    private ServiceDescriptor descriptor;

    public static DeleteServiceMessage createOutgoing(Session session, String domainName, ServiceDescriptor descriptor) {
        return new DeleteServiceMessage(session, new GetIdRequest(session).fire().getId(), domainName, descriptor);
    }

    public DeleteServiceMessage(Session session, long id, String domainName, ServiceDescriptor descriptor) {
        super(session, id);
        setDomainName(domainName);
        setDescriptor(descriptor);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    @Override
    public String getName() {
        return strings[3];
    }

    @Override
    public String getParametersString() {
        return strings[0] + id;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((DeleteServiceMessage$Handler) eventHandler).handle(this);
    }

    @Override
    public String toString() {
        return strings[2] + descriptor + strings[1] + super.toString();
    }

    private static final String[] strings = new String[] {
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars(""))
    };

    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 23);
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
                    key = 106;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[i] = (char) (pc ^ key);
        }
        return new String(chars).intern();
    }
}
