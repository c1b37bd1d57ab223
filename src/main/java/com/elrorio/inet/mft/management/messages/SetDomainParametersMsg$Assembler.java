package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.BinaryData;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetDomainParametersMsg$Assembler implements ManagerMsgAssembler {

    private static final String tag = xorDecode(toXorChars(""));

    public int getMessageType() {
        return 34;
    }

    public Class getMessageClass() {
        return SetDomainParametersMsg.class;
    }

    public void store(ManagerMsg argumentMsg, OutputStream outputStream)
            throws IOException {
        SetDomainParametersMsg msg = (SetDomainParametersMsg) argumentMsg;
        BinaryData.writeStringEncoded(msg.getDomainName(), tag, outputStream);
        BinaryData.writeStringEncoded(msg.getNewDescription(), tag, outputStream);
    }

    public ManagerMsg restore(Session session, long messageId, InputStream inputStream)
            throws IOException {
        String domainName = BinaryData.readString(inputStream, tag);
        String newDescription = BinaryData.readString(inputStream, tag);
        return new SetDomainParametersMsg(session, messageId, domainName, newDescription);
    }

    private static char[] toXorChars(String value) {
        char[] array = value.toCharArray();
        int key = 0x35;
        if (array.length < 2) {
            array[0] ^= key;
        }
        return array;
    }

    // Reverses the XOR masking applied to the string constant.
    private static String xorDecode(char[] array) {
        for (int i = 0, length = array.length; i < length; i++) {
            array[i] ^= (i % 5 == 0 ? 0x67 : i % 5 == 1 ? 0x56 : i % 5 == 2 ? 0x13 : i % 5 == 3 ? 0x50 : 0x35);
        }
        return new String(array).intern();
    }

}
