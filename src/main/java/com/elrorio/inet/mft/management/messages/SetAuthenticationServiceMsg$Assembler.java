package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.BinaryData;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetAuthenticationServiceMsg$Assembler implements ManagerMsgAssembler {

    private final static String tag = xorDecode(toXorChars(""));

    public int getMessageType() {
        return 131;
    }

    public Class getMessageClass() {
        return SetAuthenticationServiceMsg.class;
    }

    public void store(ManagerMsg argumentMsg, OutputStream outputStream) throws IOException {
        SetAuthenticationServiceMsg msg = (SetAuthenticationServiceMsg) argumentMsg;
        BinaryData.writeStringEncoded(msg.getDomainName(), tag, outputStream);
        XmlObjectAssembler.store(msg.getDescriptor(), outputStream);
    }

    public ManagerMsg restore(Session session, long messageId, InputStream inputStream) throws IOException {
        String domainName = BinaryData.readString(inputStream, tag);
        ServiceDescriptor descriptor = (ServiceDescriptor) XmlObjectAssembler.restore(inputStream);
        return new SetAuthenticationServiceMsg(session, messageId, domainName, descriptor);
    }

    private static char[] toXorChars(String value) {
        char[] array = value.toCharArray();
        int key = 0x2A;
        if (array.length < 2) {
            array[0] ^= key;
        }
        return array;
    }

    // Reverses the XOR masking applied to the string constant.
    private static String xorDecode(char[] array) {
        for (int i = 0, length = array.length; i < length; i++) {
            array[i] ^= (i % 5 == 0 ? 0x19 : i % 5 == 1 ? 0x45 : i % 5 == 2 ? 0x59 :
                    i % 5 == 3 ? 0x52 : 0x2A);
        }
        return new String(array).intern();
    }

}
