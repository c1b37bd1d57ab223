package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetDomainParametersMsg extends ManagerMsg {

    private final String domainName;
    private final String newDescription;

    private final static String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public static SetDomainParametersMsg createOutgoing(Session session, String domainName,
                                                       String newDescription) {
        long id = new GetIdRequest(session).fire().getId();
        return new SetDomainParametersMsg(session, id, domainName, newDescription);
    }

    public SetDomainParametersMsg(Session session, long id, String domainName,
                                  String newDescription) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(newDescription);
        this.newDescription = newDescription;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getNewDescription() {
        return newDescription;
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        return strings[0] + id;
    }

    protected void accept(EventHandler eventHandler) {
        ((SetDomainParametersMsg$Handler) eventHandler).handle(this);
    }

    private static char[] toXorChars(String value) {
        char[] array = value.toCharArray();
        int key = 0x3D;
        if (array.length < 2) {
            array[0] ^= key;
        }
        return array;
    }

    // Reverses the XOR masking applied to the string constants.
    private static String xorDecode(char[] array) {
        for (int i = 0, length = array.length; i < length; i++) {
            array[i] ^= (i % 5 == 0 ? 0x07 : i % 5 == 1 ? 0x17 : i % 5 == 2 ? 0x41 :
                    i % 5 == 3 ? 0x4C : 0x3D);
        }
        return new String(array).intern();
    }

}
