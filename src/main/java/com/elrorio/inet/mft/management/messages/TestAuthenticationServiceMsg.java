/*
 * Carries a ServiceDescriptor plus a login and a password to a session peer as a manager message,
 * and serializes it to and from a stream. createOutgoing fetches a new id through the session and
 * then builds the message. Assembler.restore reads the same three values back in the order store
 * wrote them. accept hands the message to a TestAuthenticationServiceMsg.Handler. Static
 * initializers build the display strings and the single key used for both credential strings.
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

public class TestAuthenticationServiceMsg
extends ManagerMsg {
    /**
     * Checked for null and set once in the constructor; all three fields are final.
     */
    private final ServiceDescriptor descriptor;
    private final String login;
    /**
     * Kept as a plain String for the message's lifetime and returned as held by getPassword.
     */
    private final String password;
    /**
     * Two interned strings made once; index 0 feeds getName and index 1 feeds getParametersString,
     * so the id string never includes login or password.
     */
    private static final String[] strings;

    /**
     * One GetIdRequest is fired on the session for the id before the message is constructed.
     */
    public static TestAuthenticationServiceMsg createOutgoing(Session session, ServiceDescriptor serviceDescriptor, String login, String password) {
        long id = new GetIdRequest(session).fire().getId();
        return new TestAuthenticationServiceMsg(session, id, serviceDescriptor, login, password);
    }

    /**
     * Also used by Assembler.restore; descriptor, login and password each pass Assert.notNull
     * before they are stored.
     */
    public TestAuthenticationServiceMsg(Session session, long id, ServiceDescriptor serviceDescriptor, String login, String password) {
        super(session, id);
        Assert.notNull(serviceDescriptor);
        this.descriptor = serviceDescriptor;
        Assert.notNull(login);
        this.login = login;
        Assert.notNull(password);
        this.password = password;
    }

    public ServiceDescriptor getDescriptor() {
        return this.descriptor;
    }

    public String getLogin() {
        return this.login;
    }

    public String getPassword() {
        return this.password;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // Built from the second string and the id only; an id of 3 appends "3".
        return strings[1] + this.id;
    }

    /**
     * Passing any handler that is not a TestAuthenticationServiceMsg.Handler makes this cast throw
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((TestAuthenticationServiceMsg.Handler)eventHandler).handle(this);
    }

    // XORs each character with a key that repeats every five positions.
    private static String decodeString(char[] chars) {
        char ch;
        int key;
        // Aliases the argument, so the array is modified in place.
        char[] decoded = chars;
        int length = chars.length;
        for (int i = 0; length > i; ++i) {
            ch = decoded[i];
            // For example, index 11 gives 11 % 5 = 1 and key 83.
            switch (i % 5) {
                case 0: {
                    key = 110;
                    break;
                }
                case 1: {
                    key = 83;
                    break;
                }
                case 2: {
                    key = 16;
                    break;
                }
                case 3: {
                    key = 10;
                    break;
                }
                default: {
                    key = 102;
                }
            }
            decoded[i] = (char)(ch ^ key);
            length = length;
        }
        return new String(decoded).intern();
    }

    /**
     * A single character is XORed with 0x66 (102, the position-4 key) and then with 110 by
     * decodeString; longer input passes through unchanged.
     */
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x66);
        }
        return chars;
    }

    static {
        // Runs once at class load, before any instance can call getName or getParametersString.
        char[] firstChars = TestAuthenticationServiceMsg.decodeChars("");
        char[] secondChars = TestAuthenticationServiceMsg.decodeChars("");
        strings = new String[]{TestAuthenticationServiceMsg.decodeString(firstChars), TestAuthenticationServiceMsg.decodeString(secondChars)};
    }

    public static class Assembler
    implements ManagerMsgAssembler {
        /**
         * Passed to both credential writes and both credential reads, so login and password use
         * the same value in both directions.
         */
        private static final String credentialKey;

        public int getMessageType() {
            return 120;
        }

        public Class getMessageClass() {
            return TestAuthenticationServiceMsg.class;
        }

        /**
         * Order is descriptor, login, password. Login and password are written the same way, so
         * reading them in swapped order would not fail; it would silently exchange the two values.
         */
        public void store(ManagerMsg managerMsg, OutputStream outputStream) throws IOException {
            TestAuthenticationServiceMsg testAuthenticationServiceMsg = (TestAuthenticationServiceMsg)managerMsg;
            XmlObjectAssembler.store(testAuthenticationServiceMsg.getDescriptor(), outputStream);
            BinaryData.writeStringEncoded(testAuthenticationServiceMsg.getLogin(), credentialKey, outputStream);
            BinaryData.writeStringEncoded(testAuthenticationServiceMsg.getPassword(), credentialKey, outputStream);
        }

        public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
            // Fails with ClassCastException if the first XML object is not a ServiceDescriptor;
            // the two string reads then follow in write order.
            ServiceDescriptor serviceDescriptor = (ServiceDescriptor)XmlObjectAssembler.restore(inputStream);
            String login = BinaryData.readString(inputStream, credentialKey);
            String password = BinaryData.readString(inputStream, credentialKey);
            return new TestAuthenticationServiceMsg(session, id, serviceDescriptor, login, password);
        }

        // XORs each character with a key that repeats every five positions.
        private static String decodeString(char[] chars) {
            char ch;
            int key;
            char[] decoded = chars;
            int length = chars.length;
            for (int i = 0; length > i; ++i) {
                ch = decoded[i];
                // Separate from the outer class's keys; for example, index 14 gives 14 % 5 = 4 and
                // key 59.
                switch (i % 5) {
                    case 0: {
                        key = 33;
                        break;
                    }
                    case 1: {
                        key = 79;
                        break;
                    }
                    case 2: {
                        key = 32;
                        break;
                    }
                    case 3: {
                        key = 44;
                        break;
                    }
                    default: {
                        key = 59;
                    }
                }
                decoded[i] = (char)(ch ^ key);
                length = length;
            }
            return new String(decoded).intern();
        }

        /**
         * One-character input is XORed with 59, matching the default key; longer strings are
         * returned unchanged.
         */
        private static char[] decodeChars(String string) {
            char[] chars = string.toCharArray();
            if (chars.length == 1) {
                chars[0] = (char)(chars[0] ^ 59);
            }
            return chars;
        }

        static {
            // Sets credentialKey once, when Assembler is initialized.
            char[] keyChars = TestAuthenticationServiceMsg.Assembler.decodeChars("");
            credentialKey = TestAuthenticationServiceMsg.Assembler.decodeString(keyChars);
        }
    }

    /**
     * accept calls handle with the message, which exposes the login and password through its
     * getters.
     */
    public interface Handler extends EventHandler {
        void handle(TestAuthenticationServiceMsg msg);
    }
}
