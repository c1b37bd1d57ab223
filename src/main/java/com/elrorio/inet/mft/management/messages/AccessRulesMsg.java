/*
 * Carries an array of IP access rules as a manager message tied to a session and an id. The nested
 * Assembler writes the array to a stream as one XmlObjectAssembler object and rebuilds the message
 * from it. accept passes the message to a handler that implements the nested Handler interface.
 * getName and getParametersString take their text from a static table filled when the class loads.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AccessRulesMsg extends ManagerMsg {

    /**
     * Never null after construction, because the constructor checks it with Assert.notNull.
     * getRules returns this same array rather than a copy, so any change a caller makes is seen by
     * the message.
     */
    private final IPAccessRule[] rules;

    public AccessRulesMsg(Session session, long id, IPAccessRule[] rules) {
        super(session, id);
        Assert.notNull(rules);
        this.rules = rules;
    }

    public IPAccessRule[] getRules() {
        return rules;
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
     * Double dispatch: the handler must implement AccessRulesMsg.Handler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler h) {
        ((AccessRulesMsg.Handler) h).handle(this);
    }

    private static final String[] strings = new String[2];

    static {
        // Each entry passes a literal through toMaskedChars and then decodeString. The block must
        // stay below the array declaration: static initializers run in textual order, and the
        // declaration would otherwise replace the filled array.
        strings[0] = decodeString(toMaskedChars(""));
        strings[1] = decodeString(toMaskedChars(""));
    }

    private static char[] toMaskedChars(String s) { char ac[] = s.toCharArray();

    	// Only a one-character input gets the extra XOR; longer or empty inputs come back
    	// unchanged. toCharArray gives a fresh array, so the literal itself is never altered.
    	if (ac.length == 1) { ac[0] ^= 5; } return ac; }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    private static String decodeString(char ac[]) { int count = ac.length; for (int i = 0; count > i; i++) { ac[i] = (char)(ac[i] ^ (i % 5 == 0 ? 89 : (i % 5 == 1 ? 99 : (i % 5 == 2 ? 73 : (i % 5 == 3 ? 5 : 5))))); } return new String(ac).intern(); }

    public static class Assembler
        implements ManagerMsgAssembler
    {

        public int getMessageType()
        {
            return 91;
        }

        public Class getMessageClass()
        {
            return AccessRulesMsg.class;
        }

        public void store(ManagerMsg message, OutputStream to)
            throws IOException
        {
            IPAccessRule rules[] = ((AccessRulesMsg)message).getRules();
            XmlObjectAssembler.store(rules, to);
        }

        public ManagerMsg restore(Session session, long msgId, InputStream from)
            throws IOException
        {
            // Reads exactly one object, matching the single write in store. If the stream holds
            // another type, the cast throws ClassCastException rather than IOException.
            IPAccessRule rules[] = (IPAccessRule[])XmlObjectAssembler.restore(from);
            return new AccessRulesMsg(session, msgId, rules);
        }
    }

    public interface Handler extends EventHandler {
        void handle(AccessRulesMsg msg);
    }
}
