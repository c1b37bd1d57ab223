/*
 * Carries a request that assigns a service descriptor to a named domain as its datastore service,
 * and converts that request to and from a byte stream. createOutgoing gets an id from a
 * GetIdRequest on the session. The Assembler writes the domain name as an encoded string and then
 * the descriptor as an XML object, and restore reads them back in the same order before calling
 * the public constructor with the received id. The field layout matches
 * SetAuthenticationServiceMsg, and only the type code and string constants differ.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryData;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetDatastoreServiceMsg extends ManagerMsg {

    private final String domainName;
    private final ServiceDescriptor descriptor;

    /**
     * Built when the class loads; getName returns entry 1, and getParametersString adds the id to
     * entry 0.
     */
    private final static String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    /**
     * The id comes from the session through GetIdRequest; the constructor below is also used by
     * restore with an id already known.
     */
    public static SetDatastoreServiceMsg createOutgoing(Session session, String domainName, ServiceDescriptor descriptor) {
        long id = new GetIdRequest(session).fire().getId();
        return new SetDatastoreServiceMsg(session, id, domainName, descriptor);
    }

    /**
     * Requires a non-null domainName and a non-null descriptor, each checked with Assert.notNull
     * before it is assigned.
     */
    public SetDatastoreServiceMsg(Session session, long id, String domainName, ServiceDescriptor descriptor) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String getDomainName() {
        return domainName;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        return strings[0] + id;
    }

    /**
     * Dispatch depends on the handler's type: any EventHandler that does not implement this
     * Handler causes a ClassCastException here.
     */
    protected void accept(EventHandler eventHandler) {
        ((SetDatastoreServiceMsg.Handler) eventHandler).handle(this);
    }

    /**
     * Only a one-character input gets the key; all other inputs come back unchanged as a char
     * array.
     */
    private static char[] toXorChars(String value) {
        char[] array = value.toCharArray();
        int key = 0x6E;
        if (array.length == 1) {
            array[0] ^= key;
        }
        return array;
    }

    // Reverses the XOR masking applied to the string constants.
    private static String xorDecode(char[] array) {
        // Each index picks its key from a five-step cycle; index 3 gives 3 % 5 = 3 and so 0x51.
        for (int i = 0, length = array.length; i < length; i++) {
            array[i] ^= (i % 5 == 0 ? 0x53 : i % 5 == 1 ? 0x26 : i % 5 == 2 ? 0x5F :
                    i % 5 == 3 ? 0x51 : 0x6E);
        }
        return new String(array).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        /**
         * Shared by writeStringEncoded in store and readString in restore, so any change to it
         * affects both directions together.
         */
        private final static String tag = xorDecode(toXorChars(""));

        public int getMessageType() {
            // Type code paired with this class in getMessageClass; the authentication-service
            // message, with the same layout, uses 131.
            return 132;
        }

        public Class getMessageClass() {
            return SetDatastoreServiceMsg.class;
        }

        /**
         * The domain name is written before the descriptor; restore depends on this order.
         */
        public void store(ManagerMsg argumentMsg, OutputStream outputStream) throws IOException {
            SetDatastoreServiceMsg msg = (SetDatastoreServiceMsg) argumentMsg;
            BinaryData.writeStringEncoded(msg.getDomainName(), tag, outputStream);
            XmlObjectAssembler.store(msg.getDescriptor(), outputStream);
        }

        public ManagerMsg restore(Session session, long messageId, InputStream inputStream) throws IOException {
            String domainName = BinaryData.readString(inputStream, tag);
            // Throws ClassCastException if the next object in the stream is not a
            // ServiceDescriptor.
            ServiceDescriptor descriptor = (ServiceDescriptor) XmlObjectAssembler.restore(inputStream);
            return new SetDatastoreServiceMsg(session, messageId, domainName, descriptor);
        }

        private static char[] toXorChars(String value) {
            char[] array = value.toCharArray();
            int key = 0x5C;
            if (array.length == 1) {
                array[0] ^= key;
            }
            return array;
        }

        // Reverses the XOR masking applied to the string constant.
        private static String xorDecode(char[] array) {
            // Same five-position cycle as the outer class but with its own keys, so for example
            // index 1 is XORed with 0x5B.
            for (int i = 0, length = array.length; i < length; i++) {
                array[i] ^= (i % 5 == 0 ? 0x3D : i % 5 == 1 ? 0x5B : i % 5 == 2 ? 0x51 :
                        i % 5 == 3 ? 0x06 : 0x5C);
            }
            return new String(array).intern();
        }

    }

    public interface Handler extends EventHandler {
        void handle(SetDatastoreServiceMsg msg);
    }
}
