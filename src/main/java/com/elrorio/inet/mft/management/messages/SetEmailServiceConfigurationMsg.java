/*
 * Carries a new email service configuration together with a Properties set, and converts both to
 * and from a byte stream. XmlObjectAssembler writes the configuration first and the properties
 * second. restore reads them back in that order and casts each one to its type. Outgoing messages
 * get their id from a GetIdRequest on the session, and accept dispatches to a Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.util.Properties;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetEmailServiceConfigurationMsg extends ManagerMsg {

    /**
     * Stored by reference; getConfiguration and getProperties hand out the same objects that were
     * given to the constructor.
     */
    private final EmailServiceConfiguration configuration;
    private final Properties properties;

    private final static String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    /**
     * Gets a fresh id from a GetIdRequest on the session; restore skips this step and uses the id
     * it received.
     */
    public static SetEmailServiceConfigurationMsg createOutgoing(Session session, EmailServiceConfiguration configuration,
                                                                 Properties properties) {
        long id = new GetIdRequest(session).fire().getId();
        return new SetEmailServiceConfigurationMsg(session, id, configuration, properties);
    }

    /**
     * Both arguments are checked with Assert.notNull before assignment.
     */
    public SetEmailServiceConfigurationMsg(Session session, long id, EmailServiceConfiguration configuration,
                                           Properties properties) {
        super(session, id);
        Assert.notNull(configuration);
        this.configuration = configuration;
        Assert.notNull(properties);
        this.properties = properties;
    }

    public EmailServiceConfiguration getConfiguration() {
        return configuration;
    }

    public Properties getProperties() {
        return properties;
    }

    public String getName() {
        return strings[0];
    }

    /**
     * Adds the id to string entry 1, while getName returns entry 0.
     */
    public String getParametersString() {
        return strings[1] + id;
    }

    /**
     * Throws ClassCastException unless the handler implements
     * SetEmailServiceConfigurationMsg.Handler.
     */
    protected void accept(EventHandler eventHandler) {
        ((SetEmailServiceConfigurationMsg.Handler) eventHandler).handle(this);
    }

    /**
     * The key is applied only when the input is exactly one character long.
     */
    private static char[] toXorChars(String value) {
        char[] array = value.toCharArray();
        int key = 0x58;
        if (array.length == 1) {
            array[0] ^= key;
        }
        return array;
    }

    // Reverses the XOR masking applied to the string constants.
    private static String xorDecode(char[] array) {
        // The key cycles every five characters; index 6 gives 6 % 5 = 1 and so 0x29.
        for (int i = 0, length = array.length; i < length; i++) {
            array[i] ^= (i % 5 == 0 ? 0x77 : i % 5 == 1 ? 0x29 : i % 5 == 2 ? 0x60 :
                    i % 5 == 3 ? 0x0B : 0x58);
        }
        return new String(array).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            // Type code returned next to getMessageClass.
            return 25;
        }

        public Class getMessageClass() {
            return SetEmailServiceConfigurationMsg.class;
        }

        /**
         * Writes two objects one after the other, and restore must read them in the same order.
         */
        public void store(ManagerMsg argumentMsg, OutputStream outputStream) throws IOException {
            SetEmailServiceConfigurationMsg msg = (SetEmailServiceConfigurationMsg) argumentMsg;
            XmlObjectAssembler.store(msg.getConfiguration(), outputStream);
            XmlObjectAssembler.store(msg.getProperties(), outputStream);
        }

        /**
         * Each cast throws ClassCastException if the stream does not hold the expected type at
         * that position.
         */
        public ManagerMsg restore(Session session, long messageId, InputStream inputStream) throws IOException {
            EmailServiceConfiguration configuration = (EmailServiceConfiguration) XmlObjectAssembler.restore(inputStream);
            Properties properties = (Properties) XmlObjectAssembler.restore(inputStream);
            return new SetEmailServiceConfigurationMsg(session, messageId, configuration, properties);
        }
    }

    public interface Handler extends EventHandler {
        void handle(SetEmailServiceConfigurationMsg msg);
    }
}
