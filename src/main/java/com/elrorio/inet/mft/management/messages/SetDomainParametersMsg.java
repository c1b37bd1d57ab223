/*
 * Carries a request that replaces the description of a named domain, and converts it to and from a
 * byte stream. Both fields are strings, so Assembler uses BinaryData for both, with one shared
 * tag, and reads them back in the order they were written. Outgoing messages obtain their id
 * through a GetIdRequest. Received messages are rebuilt with the id that came with them, and a
 * Handler receives the message through accept.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryData;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetDomainParametersMsg extends ManagerMsg {

    private final String domainName;
    private final String newDescription;

    private final static String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    /**
     * Fires a GetIdRequest to get the id and then delegates to the constructor, which enforces the
     * non-null rules.
     */
    public static SetDomainParametersMsg createOutgoing(Session session, String domainName,
                                                       String newDescription) {
        long id = new GetIdRequest(session).fire().getId();
        return new SetDomainParametersMsg(session, id, domainName, newDescription);
    }

    /**
     * Both strings are checked with Assert.notNull, so a restored message whose stream holds a
     * null value for either field fails here as well.
     */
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

    /**
     * Adds the id to string entry 0; for id 42 the result is entry 0 followed by "42".
     */
    public String getParametersString() {
        return strings[0] + id;
    }

    /**
     * Throws ClassCastException unless the handler implements SetDomainParametersMsg.Handler.
     */
    protected void accept(EventHandler eventHandler) {
        ((SetDomainParametersMsg.Handler) eventHandler).handle(this);
    }

    /**
     * Only a one-character input is XORed with the key; any other length is returned unchanged.
     */
    private static char[] toXorChars(String value) {
        char[] array = value.toCharArray();
        int key = 0x3D;
        if (array.length == 1) {
            array[0] ^= key;
        }
        return array;
    }

    // Reverses the XOR masking applied to the string constants.
    private static String xorDecode(char[] array) {
        // The key depends on the index modulo five; index 9 gives 9 % 5 = 4 and so 0x3D.
        for (int i = 0, length = array.length; i < length; i++) {
            array[i] ^= (i % 5 == 0 ? 0x07 : i % 5 == 1 ? 0x17 : i % 5 == 2 ? 0x41 :
                    i % 5 == 3 ? 0x4C : 0x3D);
        }
        return new String(array).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        /**
         * One tag serves both fields in both directions.
         */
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
            // The domain name goes first and the description second; restore reads them back in
            // that order, and swapping either side would exchange the two values.
            BinaryData.writeStringEncoded(msg.getDomainName(), tag, outputStream);
            BinaryData.writeStringEncoded(msg.getNewDescription(), tag, outputStream);
        }

        public ManagerMsg restore(Session session, long messageId, InputStream inputStream)
                throws IOException {
            // Must match the write order in store: the domain name first, then the description.
            String domainName = BinaryData.readString(inputStream, tag);
            String newDescription = BinaryData.readString(inputStream, tag);
            return new SetDomainParametersMsg(session, messageId, domainName, newDescription);
        }

        private static char[] toXorChars(String value) {
            char[] array = value.toCharArray();
            int key = 0x35;
            if (array.length == 1) {
                array[0] ^= key;
            }
            return array;
        }

        // Reverses the XOR masking applied to the string constant.
        private static String xorDecode(char[] array) {
            // Its own five-position key cycle; index 2 is XORed with 0x13.
            for (int i = 0, length = array.length; i < length; i++) {
                array[i] ^= (i % 5 == 0 ? 0x67 : i % 5 == 1 ? 0x56 : i % 5 == 2 ? 0x13 : i % 5 == 3 ? 0x50 : 0x35);
            }
            return new String(array).intern();
        }

    }

    public interface Handler extends EventHandler {
        void handle(SetDomainParametersMsg msg);
    }
}
