/*
 * Carries a domain name and a ResourceDescriptor to a session peer as a manager message, and moves
 * it to and from a byte stream. createOutgoing gets an id through the session before building the
 * message. Assembler.restore rebuilds an equal message from the stream with the id it is given.
 * accept dispatches the message to a StoreResourceMsg.Handler. Static initializers build the two
 * display strings and the assembler's string key once, and later code only reads them.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.inet.BinaryData;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreResourceMsg
extends ManagerMsg {
    /**
     * Set only in the constructor after a null check, so it is never null.
     */
    private final String domainName;
    private final ResourceDescriptor descriptor;
    /**
     * Two interned strings made once at class load; index 0 serves getName and index 1 serves
     * getParametersString.
     */
    private static final String[] strings;

    /**
     * One GetIdRequest is fired on the session to get the id, so building an outgoing message
     * always costs a request.
     */
    public static StoreResourceMsg createOutgoing(Session session, String domainName, ResourceDescriptor resourceDescriptor) {
        long id = new GetIdRequest(session).fire().getId();
        return new StoreResourceMsg(session, id, domainName, resourceDescriptor);
    }

    /**
     * Also reached from Assembler.restore with an id read elsewhere; Assert.notNull checks the
     * name and descriptor before they are stored.
     */
    public StoreResourceMsg(Session session, long id, String domainName, ResourceDescriptor resourceDescriptor) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(resourceDescriptor);
        this.descriptor = resourceDescriptor;
    }

    public String getDomainName() {
        return this.domainName;
    }

    public ResourceDescriptor getDescriptor() {
        return this.descriptor;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // Joins the second string with the numeric id; for an id of 7 the result ends in "7".
        return strings[1] + this.id;
    }

    /**
     * Casting to StoreResourceMsg.Handler means only handlers of that type can be passed; any
     * other handler throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((StoreResourceMsg.Handler)eventHandler).handle(this);
    }

    // XORs each character with a key that repeats every five positions.
    private static String decodeString(char[] chars) {
        char ch;
        int key;
        // Aliases the argument, so the char array from decodeChars is rewritten in place rather
        // than copied.
        char[] decoded = chars;
        int length = chars.length;
        for (int i = 0; length > i; ++i) {
            ch = decoded[i];
            // For example, index 9 gives 9 % 5 = 4, which falls to the default branch and key 68.
            switch (i % 5) {
                case 0: {
                    key = 2;
                    break;
                }
                case 1: {
                    key = 4;
                    break;
                }
                case 2: {
                    key = 36;
                    break;
                }
                case 3: {
                    key = 44;
                    break;
                }
                default: {
                    key = 68;
                }
            }
            decoded[i] = (char)(ch ^ key);
            length = length;
        }
        return new String(decoded).intern();
    }

    /**
     * Leaves longer input as is. A one-character input is XORed with 0x44 (68, the position-4 key)
     * before decodeString also XORs position 0 with 2.
     */
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x44);
        }
        return chars;
    }

    static {
        // Index order matters: the first result becomes strings[0], which getName returns.
        char[] firstChars = StoreResourceMsg.decodeChars("");
        char[] secondChars = StoreResourceMsg.decodeChars("");
        strings = new String[]{StoreResourceMsg.decodeString(firstChars), StoreResourceMsg.decodeString(secondChars)};
    }

    public static class Assembler
    implements ManagerMsgAssembler {
        private static final String domainNameKey;

        public int getMessageType() {
            return 60;
        }

        public Class getMessageClass() {
            return StoreResourceMsg.class;
        }

        /**
         * Writes the domain name, then the descriptor as an XML object; restore must read in that
         * same order or each read would consume the other field's bytes.
         */
        public void store(ManagerMsg managerMsg, OutputStream outputStream) throws IOException {
            StoreResourceMsg storeResourceMsg = (StoreResourceMsg)managerMsg;
            // The same domainNameKey is given to readString in restore, so both directions agree
            // on it.
            BinaryData.writeStringEncoded(storeResourceMsg.getDomainName(), domainNameKey, outputStream);
            XmlObjectAssembler.store(storeResourceMsg.getDescriptor(), outputStream);
        }

        public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
            String domainName = BinaryData.readString(inputStream, domainNameKey);
            // Fails with ClassCastException if the XML object read is not a ResourceDescriptor;
            // the constructor then checks it for null again.
            ResourceDescriptor resourceDescriptor = (ResourceDescriptor)XmlObjectAssembler.restore(inputStream);
            return new StoreResourceMsg(session, id, domainName, resourceDescriptor);
        }

        // XORs each character with a key that repeats every five positions.
        private static String decodeString(char[] chars) {
            char ch;
            int key;
            char[] decoded = chars;
            int length = chars.length;
            for (int i = 0; length > i; ++i) {
                ch = decoded[i];
                // Uses a key sequence separate from the outer class; for example, index 5 gives 5
                // % 5 = 0 and key 105.
                switch (i % 5) {
                    case 0: {
                        key = 105;
                        break;
                    }
                    case 1: {
                        key = 20;
                        break;
                    }
                    case 2: {
                        key = 45;
                        break;
                    }
                    case 3: {
                        key = 2;
                        break;
                    }
                    default: {
                        key = 53;
                    }
                }
                decoded[i] = (char)(ch ^ key);
                length = length;
            }
            return new String(decoded).intern();
        }

        /**
         * A single character is XORed with 53, the Assembler's position-4 key; longer strings pass
         * through untouched.
         */
        private static char[] decodeChars(String string) {
            char[] chars = string.toCharArray();
            if (chars.length == 1) {
                chars[0] = (char)(chars[0] ^ 53);
            }
            return chars;
        }

        static {
            // Runs once when Assembler is initialized, so domainNameKey is set before store or
            // restore can use it.
            char[] keyChars = StoreResourceMsg.Assembler.decodeChars("");
            domainNameKey = StoreResourceMsg.Assembler.decodeString(keyChars);
        }
    }

    /**
     * Target of accept; implementors receive the message object itself in handle.
     */
    public interface Handler extends EventHandler {
        void handle(StoreResourceMsg msg);
    }
}
