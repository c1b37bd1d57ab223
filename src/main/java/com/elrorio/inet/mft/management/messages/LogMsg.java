/*
 * Carries a single log string as a manager message that accept passes to a LogMsg.Handler. The
 * nested Assembler writes that string with writeStringEncoded under a tag and reads it back with
 * readString under the same tag. Because the string is the whole payload, store and restore each
 * make only one call. Name and parameter text come from a static label table built at class
 * initialization.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryData;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LogMsg extends ManagerMsg {
    private final String log;

    public LogMsg(Session session, long id, String log) {
        super(session, id);
        // The log text is passed to Assert.notNull before it is stored.
        Assert.notNull(log);
        this.log = log;
    }

    public String getLog() {
        return log;
    }

    @Override
    public String getName() {
        // getName uses index 1 and getParametersString uses index 0, the reverse of the array
        // order.
        return labels[1];
    }

    @Override
    public String getParametersString() {
        return new StringBuilder()
                .append(labels[0]).append(id)
                .toString();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((LogMsg.Handler)handler).handle(this);
    }

    private static final String[] labels = {
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer(""))
    };

    /**
     * A one-character argument has its character XORed with 83; other lengths pass unchanged.
     */
    private static char[] toCharBuffer(String arg) {
        char[] buffer = arg.toCharArray();
        if (buffer.length == 1) {
            buffer[0] ^= 83;
        }
        return buffer;
    }

    /**
     * The key cycles 79, 73, 24, 93, 83 by index mod 5; index 4 uses 83, the same value
     * toCharBuffer uses for single characters.
     */
    private static String xorDecode(char[] buffer) {
        for (int i = 0, buffer_length = buffer.length; i<buffer_length; i++) {
            char magicChar;
            switch (i % 5) {
            case 0 : magicChar = 79; break;
            case 1 : magicChar = 73; break;
            case 2 : magicChar = 24; break;
            case 3 : magicChar = 93; break;
            default : magicChar = 83; break;
            }
            buffer[i] ^= magicChar;
        }
        return new String(buffer).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {
        /**
         * Built by the Assembler's own helpers, which shadow the outer ones, and used for both
         * writing and reading the log.
         */
        private static final String tag = xorDecode(toCharBuffer(""));

        public int getMessageType() {
            // Fixed type number 71, reported together with getMessageClass.
            return 71;
        }

        public Class getMessageClass() {
            return LogMsg.class;
        }

        public void store(ManagerMsg message, OutputStream output) throws IOException {
            BinaryData.writeStringEncoded(
                    ((LogMsg)message).getLog(), tag, output);
        }

        public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
            // Reads the one string store wrote, using the same tag.
            String log = BinaryData.readString(input, tag);
            return new LogMsg(session, id, log);
        }

        /**
         * Assembler-local helper; a one-character argument is XORed with 42.
         */
        private static char[] toCharBuffer(String arg) {
            char[] buffer = arg.toCharArray();
            if (buffer.length == 1) {
                buffer[0] ^= 42;
            }
            return buffer;
        }

        /**
         * Assembler-local key cycle 90, 80, 3, 6, 42, chosen by index mod 5.
         */
        private static String xorDecode(char[] buffer) {
            for (int i = 0, buffer_length = buffer.length; i<buffer_length; i++) {
                char magicChar;
                switch (i % 5) {
                case 0 : magicChar = 90; break;
                case 1 : magicChar = 80; break;
                case 2 : magicChar = 3; break;
                case 3 : magicChar = 6; break;
                default : magicChar = 42; break;
                }
                buffer[i] ^= magicChar;
            }
            return new String(buffer).intern();
        }
    }

    public interface Handler extends EventHandler {
        void handle(LogMsg msg);
    }
}
