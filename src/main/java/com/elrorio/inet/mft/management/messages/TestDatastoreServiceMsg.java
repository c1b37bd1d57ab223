/*
 * Carries a single ServiceDescriptor to a session peer as a manager message, and serializes it as
 * one XML object. createOutgoing gets an id through the session and then builds the message.
 * Assembler.restore rebuilds it from a stream with the id it is given. accept dispatches it to a
 * TestDatastoreServiceMsg.Handler. Unlike the other message assemblers in this package, this one
 * writes no encoded strings and so holds no key.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TestDatastoreServiceMsg
extends ManagerMsg {
    /**
     * Checked for null in the constructor and never reassigned.
     */
    private final ServiceDescriptor descriptor;
    /**
     * Two interned strings set once; getName reads index 1 and getParametersString reads index 0.
     */
    private static final String[] strings;

    /**
     * Fires one GetIdRequest on the session to get the id before building the message.
     */
    public static TestDatastoreServiceMsg createOutgoing(Session session, ServiceDescriptor serviceDescriptor) {
        long id = new GetIdRequest(session).fire().getId();
        return new TestDatastoreServiceMsg(session, id, serviceDescriptor);
    }

    /**
     * Used by Assembler.restore as well; the descriptor must pass Assert.notNull.
     */
    public TestDatastoreServiceMsg(Session session, long id, ServiceDescriptor serviceDescriptor) {
        super(session, id);
        Assert.notNull(serviceDescriptor);
        this.descriptor = serviceDescriptor;
    }

    public ServiceDescriptor getDescriptor() {
        return this.descriptor;
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // Joins the first string with the id; an id of 15 appends "15".
        return strings[0] + this.id;
    }

    /**
     * The handler must implement TestDatastoreServiceMsg.Handler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((TestDatastoreServiceMsg.Handler)eventHandler).handle(this);
    }

    // XORs each character with a key that repeats every five positions.
    private static String decodeString(char[] chars) {
        char ch;
        int key;
        // Same array as the argument, so the caller's characters are overwritten.
        char[] decoded = chars;
        int length = chars.length;
        for (int i = 0; length > i; ++i) {
            ch = decoded[i];
            // For example, index 13 gives 13 % 5 = 3 and key 118.
            switch (i % 5) {
                case 0: {
                    key = 47;
                    break;
                }
                case 1: {
                    key = 4;
                    break;
                }
                case 2: {
                    key = 25;
                    break;
                }
                case 3: {
                    key = 118;
                    break;
                }
                default: {
                    key = 8;
                }
            }
            decoded[i] = (char)(ch ^ key);
            length = length;
        }
        return new String(decoded).intern();
    }

    /**
     * A single character is XORed with 8, the position-4 key, and later with 47 at position 0;
     * longer input is left alone.
     */
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 8);
        }
        return chars;
    }

    static {
        // The first result becomes strings[0], the parameter prefix, and the second becomes the
        // name.
        char[] firstChars = TestDatastoreServiceMsg.decodeChars("");
        char[] secondChars = TestDatastoreServiceMsg.decodeChars("");
        strings = new String[]{TestDatastoreServiceMsg.decodeString(firstChars), TestDatastoreServiceMsg.decodeString(secondChars)};
    }

    public static class Assembler
    implements ManagerMsgAssembler {
        @Override
        public int getMessageType() {
            return 121;
        }

        @Override
        public Class getMessageClass() {
            return TestDatastoreServiceMsg.class;
        }

        /**
         * The body is only the descriptor's XML form; nothing else is written after it.
         */
        @Override
        public void store(ManagerMsg managerMsg, OutputStream outputStream) throws IOException {
            TestDatastoreServiceMsg testDatastoreServiceMsg = (TestDatastoreServiceMsg)managerMsg;
            XmlObjectAssembler.store(testDatastoreServiceMsg.getDescriptor(), outputStream);
        }

        @Override
        public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
            // Throws ClassCastException if the object read is not a ServiceDescriptor; the
            // constructor then checks it for null.
            ServiceDescriptor descriptor = (ServiceDescriptor)XmlObjectAssembler.restore(inputStream);
            return new TestDatastoreServiceMsg(session, id, descriptor);
        }
    }

    /**
     * accept calls handle with the message itself, so implementors receive each
     * TestDatastoreServiceMsg dispatched to them.
     */
    public interface Handler extends EventHandler {
        void handle(TestDatastoreServiceMsg msg);
    }
}
