/*
 * Defines a manager message that carries a ResourceDescriptor, together with its wire assembler
 * and its handler callback. createOutgoing gets a new id by firing a GetIdRequest on the session,
 * while the public constructor serves messages that already have an id. Assembler.store writes
 * only the descriptor through XmlObjectAssembler, and restore reads it back and rebuilds the
 * message with the session and id its caller passes in. Dispatch casts the event handler to the
 * nested Handler and calls handle with this message.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TestResourceMsg extends ManagerMsg {

    private final ResourceDescriptor descriptor;

    public static TestResourceMsg createOutgoing(Session session, ResourceDescriptor descriptor) {
        // The id comes from a GetIdRequest fired on the same session that will own the message.
        return new TestResourceMsg(session, new GetIdRequest(session).fire().getId(), descriptor);
    }

    public TestResourceMsg(Session session, long id, ResourceDescriptor descriptor) {
        super(session, id);
        // A null descriptor is rejected before assignment, so getDescriptor and store can assume a
        // value is present.
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // The first decoded constant is concatenated with the id; an id of 7 gives that prefix
        // followed by "7".
        return strings[0] + this.id;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((TestResourceMsg.Handler)eventHandler).handle(this);
    }

    // Decodes an obfuscated string constant with a rotating XOR key.
    private static String xorDecode(char[] strings) {
        char[] chars = strings;
        int length = strings.length;

        for(int i = 0; length > i; ++i) {
            char[] target = chars;
            int index = i;
            char c = chars[i];
            byte key;
            // Keys repeat every five characters, so characters 0 and 5 are both XORed with 46 and
            // characters 4 and 9 use the default 103.
            switch(i % 5) {
            case 0:
                key = 46;
                break;
            case 1:
                key = 36;
                break;
            case 2:
                key = 117;
                break;
            case 3:
                key = 11;
                break;
            default:
                key = 103;
            }

            target[index] = (char)(c ^ key);
        }

        return (new String(chars)).intern();
    }

    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        int length = chars.length;
        // Only single-character inputs get this extra XOR with 103 before xorDecode applies key 46
        // to position 0.
        if(length == 1) {
            chars[0] ^= 103;
        }

        return chars;
    }

    private static final String[] strings = new String[]{xorDecode(prepareChars("")), xorDecode(prepareChars(""))};

    public static class Assembler implements ManagerMsgAssembler {
        public int getMessageType() {
            // Type code 123 is what links this assembler to TestResourceMsg, next to 122 for
            // TestLogServiceMsg.
            return 123;
        }

        public Class getMessageClass() {
            return TestResourceMsg.class;
        }

        public void store(ManagerMsg msg, OutputStream out) throws IOException {
            TestResourceMsg message = (TestResourceMsg)msg;
            XmlObjectAssembler.store(message.getDescriptor(), out);
        }

        public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
            // The cast fails with ClassCastException if the stream yields anything other than a
            // ResourceDescriptor.
            ResourceDescriptor descriptor = (ResourceDescriptor)XmlObjectAssembler.restore(in);
            return new TestResourceMsg(session, id, descriptor);
        }
    }

    public interface Handler extends EventHandler {
        void handle(TestResourceMsg msg);
    }
}
