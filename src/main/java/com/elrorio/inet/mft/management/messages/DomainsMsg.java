/*
 * Wraps an array of DomainDescriptor objects in a manager message with a numeric id. The nested
 * Assembler writes the array as one object through XmlObjectAssembler under message type 31. It
 * rebuilds the message from the stream with an id supplied by its caller. accept dispatches to a
 * DomainsMsg.Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DomainsMsg extends ManagerMsg {

    /**
     * The caller's array is held by reference, and getDescriptors returns the same reference.
     */
    private final DomainDescriptor[] descriptors;

    /**
     * The array goes through Assert.notNull. No factory draws an id here, so the caller supplies
     * it.
     */
    public DomainsMsg(Session session, long id, DomainDescriptor[] descriptors) {
        super(session, id);
        Assert.notNull(descriptors);
        this.descriptors = descriptors;
    }

    public DomainDescriptor[] getDescriptors() {
        return descriptors;
    }

    /**
     * Reads index 1 of the table. Index 0 is the prefix that getParametersString puts before the
     * id.
     */
    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        return strings[0] + id;
    }

    /**
     * The handler must implement DomainsMsg.Handler, or the cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((DomainsMsg.Handler) eventHandler).handle(this);
    }

    private static final String[] strings = new String[] {
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
    };

    /**
     * A one-character input gets XOR 27 here and XOR 40 at index 0 in decodeString, a net XOR of
     * 51.
     */
    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 27);
        }
        return chars;
    }

    // XORs the characters in place with a repeating five-value key
    private static String decodeString(char[] chars) {
        int i = 0;
        for (int charsLength = chars.length; charsLength > i; i++) {
            char pc = chars[i];
            int key;
            // The key repeats every five characters. Index 3, for example, takes key 57.
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[i] = (char) (pc ^ key);
        }
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {
        public int getMessageType() {
            return 31;
        }

        public Class getMessageClass() {
            return DomainsMsg.class;
        }

        public void store(ManagerMsg response, OutputStream out) throws IOException {
            // A single object is written, so restore must read exactly one object back.
            XmlObjectAssembler.store(((DomainsMsg) response).getDescriptors(), out);
        }

        public ManagerMsg restore(Session session, long rid, InputStream in) throws IOException {
            // Any object other than a DomainDescriptor array at this point makes the cast throw
            // ClassCastException.
            DomainDescriptor[] descriptors = (DomainDescriptor[]) XmlObjectAssembler.restore(in);
            return new DomainsMsg(session, rid, descriptors);
        }
    }

    public interface Handler extends EventHandler {
        void handle(DomainsMsg msg);
    }
}
