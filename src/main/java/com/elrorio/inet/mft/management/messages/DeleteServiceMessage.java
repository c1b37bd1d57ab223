/*
 * Carries a request to delete one service, named by a domain name and a ServiceDescriptor, as a
 * manager message with a numeric id. createOutgoing draws a new id from GetIdRequest and builds
 * the message. The nested Assembler writes the domain name and then the descriptor under message
 * type 202, and reads them back in the same order to rebuild the message with an id supplied by
 * its caller. accept hands the message to a DeleteServiceMessage.Handler. getName,
 * getParametersString and toString take their text from a static table built once when the class
 * is initialized.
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

public class DeleteServiceMessage extends ManagerMsg {

    /**
     * Not final, so setDomainName may replace it after construction; it passes through the
     * setter's Assert.notNull each time.
     */
    private String domainName;
    private ServiceDescriptor descriptor;

    /**
     * The id comes from firing a GetIdRequest on the same session before the message is built, so
     * each outgoing message costs one id request. Incoming messages use the constructor directly,
     * with the id taken from the stream.
     */
    public static DeleteServiceMessage createOutgoing(Session session, String domainName, ServiceDescriptor descriptor) {
        return new DeleteServiceMessage(session, new GetIdRequest(session).fire().getId(), domainName, descriptor);
    }

    /**
     * Both values go through the setters, so the same null checks apply at construction and on
     * later changes.
     */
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

    /**
     * Double dispatch: the handler must implement DeleteServiceMessage.Handler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((DeleteServiceMessage.Handler) eventHandler).handle(this);
    }

    @Override
    public String toString() {
        // Joins two table entries around the descriptor's own toString and appends the ManagerMsg
        // text.
        return strings[2] + descriptor + strings[1] + super.toString();
    }

    /**
     * Filled once at class initialization. Index 0 is read by getParametersString, 1 and 2 by
     * toString, and 3 by getName.
     */
    private static final String[] strings = new String[] {
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars(""))
    };

    /**
     * toCharArray returns a fresh array, so the in-place XOR in decodeString leaves the literal
     * untouched. A one-character input is XORed with 23 here and then with 40 at index 0, a net
     * XOR of 63. Longer inputs pass through unchanged.
     */
    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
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
            // The key depends only on the position i % 5. For example, index 7 gives 7 % 5 = 2 and
            // key 66. XOR is its own inverse, so applying the same key again restores the
            // character.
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
        // Interning returns the pooled canonical instance of the result.
        return new String(chars).intern();
    }

    /**
     * Serializer for message type 202. store and restore must handle the fields in the same order.
     * Neither one writes the message id, which restore receives from its caller.
     */
    public static class Assembler implements ManagerMsgAssembler {
        public int getMessageType() {
            return 202;
        }

        public Class getMessageClass() {
            return DeleteServiceMessage.class;
        }

        public void store(ManagerMsg response, OutputStream out) throws IOException {
            DeleteServiceMessage msg = (DeleteServiceMessage) response;
            // The domain name goes first, encoded with domainNameKey, and restore reads it first
            // with the same key.
            BinaryData.writeStringEncoded(msg.getDomainName(), domainNameKey, out);
            XmlObjectAssembler.store(msg.getDescriptor(), out);
        }

        public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
            String name = BinaryData.readString(in, domainNameKey);
            // The cast throws ClassCastException if the stream holds some other object at this
            // position.
            ServiceDescriptor descriptor = (ServiceDescriptor) XmlObjectAssembler.restore(in);
            return new DeleteServiceMessage(session, id, name, descriptor);
        }

        /**
         * The unqualified calls resolve to the Assembler's own decodeString and prepareChars, not
         * the outer class's, so this key uses the 30, 72, 101, 52, 30 table.
         */
        private static final String domainNameKey = decodeString(prepareChars(""));

        // XORs the characters in place with a repeating five-value key
        private static String decodeString(char[] chars) {
            int charsLength = chars.length;
            char[] tmp = chars;
            for (int i = 0; charsLength > i; i++) {
                char tmpChar = tmp[i];
                int key;
                switch (i % 5) {
                    case 0:
                        key = 30;
                        break;
                    case 1:
                        key = 72;
                        break;
                    case 2:
                        key = 101;
                        break;
                    case 3:
                        key = 52;
                        break;
                    default:
                        key = 30;
                        break;
                }
                tmp[i] = (char) (tmpChar ^ key);
            }
            return new String(tmp).intern();
        }

        /**
         * For a one-character input, the XOR with 30 here cancels the index-0 key of 30 in
         * decodeString, so the character comes back unchanged.
         */
        private static char[] prepareChars(String value) {
            char[] chars = value.toCharArray();
            if (chars.length == 1) {
                chars[0] = (char) (chars[0] ^ 30);
            }
            return chars;
        }
    }

    /**
     * Implemented by receivers that accept passes DeleteServiceMessage instances to.
     */
    public interface Handler extends EventHandler {
        public void handle(DeleteServiceMessage message);
    }
}
