/*
 * Carries an array of Configuration descriptors as a manager message tied to a session and an id.
 * The nested Assembler stores the array as one XmlObjectAssembler object, and restore reads it
 * back to build a new message with the id its caller passes. accept hands the message to a handler
 * implementing the nested Handler interface. The text for getName and getParametersString comes
 * from a static table filled at class load.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DefaultConfigurationsMsg extends ManagerMsg {

    /**
     * Checked with Assert.notNull in the constructor. getConfigurations returns this same array,
     * not a copy.
     */
    private final Configuration configurations[];

    public DefaultConfigurationsMsg(Session session, long id, Configuration configurations[]) {
        super(session, id);
        Assert.notNull(configurations);
        this.configurations = configurations;
    }

    public Configuration[] getConfigurations() {
        return configurations;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        return strings[1] + id;
    }

    /**
     * Double dispatch: the cast requires a DefaultConfigurationsMsg.Handler and throws
     * ClassCastException for any other handler.
     */
    @Override
    protected void accept(EventHandler h) {
        ((DefaultConfigurationsMsg.Handler) h).handle(this);
    }

	private static final String[] strings = new String[2];

    static {
		// The entries are decoded once, when the class loads. Because static initializers run in
		// textual order, this block must come after the array declaration.
		strings[0] = decodeString(toMaskedChars(""));
		strings[1] = decodeString(toMaskedChars(""));
	}

    private static char[] toMaskedChars(String s) { char ac[] = s.toCharArray();

    	// Only a one-character input is XORed here. The array comes from toCharArray, so the
    	// literal is left unchanged.
    	if (ac.length == 1) { ac[0] ^= 0x20; } return ac; }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    private static String decodeString(char ac[]) { int count = ac.length; for (int i = 0; count > i; i++) { ac[i] = (char)(ac[i] ^ (i % 5 == 0 ? 79 : (i % 5 == 1 ? 104 : (i % 5 == 2 ? 40 : (i % 5 == 3 ? 98 : 32))))); } return new String(ac).intern(); }

    public static class Assembler
        implements ManagerMsgAssembler
    {

        public int getMessageType()
        {
            return 22;
        }

        public Class getMessageClass()
        {
            return DefaultConfigurationsMsg.class;
        }

        public void store(ManagerMsg message, OutputStream to)
            throws IOException
        {
            Configuration configurations[] = ((DefaultConfigurationsMsg)message).getConfigurations();
            // Exactly one object is written, and restore depends on that: it reads one object and
            // casts it straight to a Configuration array.
            XmlObjectAssembler.store(configurations, to);
        }

        public ManagerMsg restore(Session session, long id, InputStream from)
            throws IOException
        {
            // If the stream's object is not a Configuration array, the cast throws
            // ClassCastException rather than IOException.
            Configuration configurations[] = (Configuration[])XmlObjectAssembler.restore(from);
            return new DefaultConfigurationsMsg(session, id, configurations);
        }
    }

    public interface Handler extends EventHandler {
        void handle(DefaultConfigurationsMsg msg);
    }
}
