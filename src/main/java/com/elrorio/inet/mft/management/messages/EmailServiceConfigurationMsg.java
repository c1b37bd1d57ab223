/*
 * Carries an EmailServiceConfiguration together with a Properties set as a manager message with a
 * numeric id. createOutgoing draws the id from GetIdRequest. The nested Assembler writes the
 * configuration and then the properties under message type 24, and reads them back in that order
 * with an id supplied by its caller. accept dispatches to an EmailServiceConfigurationMsg.Handler.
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

public class EmailServiceConfigurationMsg extends ManagerMsg {

    private final EmailServiceConfiguration configuration;
    /**
     * Held by reference as passed in, so later changes to the caller's Properties object show
     * through getProperties.
     */
    private final Properties properties;

    /**
     * Fires a GetIdRequest on the same session to get a new id before construction. Incoming
     * messages skip this and use the id from the stream.
     */
    public static EmailServiceConfigurationMsg createOutgoing(Session session, EmailServiceConfiguration configuration, Properties properties) {
        return new EmailServiceConfigurationMsg(session, new GetIdRequest(session).fire().getId(), configuration, properties);
    }

    /**
     * Each argument goes through Assert.notNull in turn: configuration first, then properties.
     */
    public EmailServiceConfigurationMsg(Session session, long id, EmailServiceConfiguration configuration, Properties properties) {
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

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        return strings[0] + id;
    }

    /**
     * The handler must implement EmailServiceConfigurationMsg.Handler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((EmailServiceConfigurationMsg.Handler) eventHandler).handle(this);
    }

    private static final String[] strings = new String[] {
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
    };

    /**
     * A one-character input is XORed with 113 here and with 18 at index 0, a net XOR of 99.
     */
    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 113);
        }
        return chars;
    }

    // XORs the characters in place with a repeating five-value key
    private static String decodeString(char[] chars) {
        int i = 0;
        for (int charsLength = chars.length; charsLength > i; i++) {
            char pc = chars[i];
            int key;
            // The key depends on i % 5. Index 2, for example, uses key 57, and so does index 7.
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[i] = (char) (pc ^ key);
        }
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {
        public int getMessageType() {
            return 24;
        }

        public Class getMessageClass() {
            return EmailServiceConfigurationMsg.class;
        }

        public void store(ManagerMsg response, OutputStream out) throws IOException {
            EmailServiceConfigurationMsg msg = (EmailServiceConfigurationMsg) response;
            // The order matters: the configuration is written before the properties, and restore
            // reads them in that same order. Swapping either side would make the casts in restore
            // fail.
            XmlObjectAssembler.store(msg.getConfiguration(), out);
            XmlObjectAssembler.store(msg.getProperties(), out);
        }

        public ManagerMsg restore(Session session, long rid, InputStream in) throws IOException {
            EmailServiceConfiguration config = (EmailServiceConfiguration) XmlObjectAssembler.restore(in);
            // This cast throws ClassCastException if the second stored object is not a Properties.
            Properties properties = (Properties) XmlObjectAssembler.restore(in);
            return new EmailServiceConfigurationMsg(session, rid, config, properties);
        }
    }

    public interface Handler extends EventHandler {
        void handle(EmailServiceConfigurationMsg msg);
    }
}
