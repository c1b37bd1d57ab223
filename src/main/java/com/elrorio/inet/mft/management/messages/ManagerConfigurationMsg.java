/*
 * Wraps a ManagerConfiguration as a manager message that accept passes to a
 * ManagerConfigurationMsg.Handler. The nested Assembler delegates the whole payload to
 * XmlObjectAssembler, storing the configuration object and restoring it with a cast back to
 * ManagerConfiguration. Name and parameter text come from a static label table, where getName
 * reads index 1 and getParametersString reads index 0 followed by the id.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ManagerConfigurationMsg extends ManagerMsg {
    private final ManagerConfiguration configuration;

    public ManagerConfigurationMsg(Session session, long id, ManagerConfiguration configuration) {
        super(session, id);
        // The configuration is passed to Assert.notNull before it is kept.
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public ManagerConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public String getName() {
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
        ((ManagerConfigurationMsg.Handler)handler).handle(this);
    }

    private static final String[] labels = {
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer(""))
    };

    /**
     * A one-character argument has its character XORed with 103; other lengths pass unchanged.
     */
    private static char[] toCharBuffer(String arg) {
        char[] buffer = arg.toCharArray();
        if (buffer.length == 1) {
            buffer[0] ^= 103;
        }
        return buffer;
    }

    /**
     * The key cycles 34, 12, 72, 112, 103 by index mod 5 and is applied in place before interning.
     */
    private static String xorDecode(char[] buffer) {
        for (int i = 0, buffer_length = buffer.length; i<buffer_length; i++) {
            char magicChar;
            switch (i % 5) {
            case 0 : magicChar = 34; break;
            case 1 : magicChar = 12; break;
            case 2 : magicChar = 72; break;
            case 3 : magicChar = 112; break;
            default : magicChar = 103; break;
            }
            buffer[i] ^= magicChar;
        }
        return new String(buffer).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {
        public int getMessageType() {
            // Fixed type number 8, reported together with getMessageClass.
            return 8;
        }

        public Class getMessageClass() {
            return ManagerConfigurationMsg.class;
        }

        public void store(ManagerMsg message, OutputStream output) throws IOException {
            // The configuration is the whole payload, so no tag or extra fields are written.
            XmlObjectAssembler.store(
                    ((ManagerConfigurationMsg)message).getConfiguration(), output);
        }

        public ManagerMsg restore(Session session, long id, InputStream input)
                throws IOException {

            // Any object that is not a ManagerConfiguration makes this cast throw
            // ClassCastException.
            ManagerConfiguration configuration = (ManagerConfiguration)XmlObjectAssembler.restore(input);
            return new ManagerConfigurationMsg(session, id, configuration);
        }
    }

    public interface Handler extends EventHandler {
        void handle(ManagerConfigurationMsg msg);
    }
}
