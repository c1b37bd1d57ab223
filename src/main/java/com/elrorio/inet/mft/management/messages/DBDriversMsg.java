/*
 * Carries an array of database driver names as a manager message. createOutgoing builds outgoing
 * messages, taking a new id from a GetIdRequest fired on the session. The nested Assembler
 * rebuilds incoming messages using the id its caller supplies. The array travels as one
 * XmlObjectAssembler object, and accept dispatches to the nested Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBDriversMsg extends ManagerMsg {

    /**
     * Checked with Assert.notNull in the constructor. getDrivers returns this same array, so
     * callers share it with the message.
     */
    private final String drivers[];

    /**
     * A request is fired on the session before the message exists, and the id read from its result
     * becomes this message's id.
     */
    public static DBDriversMsg createOutgoing(Session session, String drivers[]) {
        return new DBDriversMsg(session, new GetIdRequest(session).fire().getId(), drivers);
    }

    public DBDriversMsg(Session session, long id, String drivers[]) {
        super(session, id);
        Assert.notNull(drivers);
        this.drivers = drivers;
    }

    public String[] getDrivers() {
        return drivers;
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
     * The handler must implement DBDriversMsg.Handler; any other handler makes the cast throw
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler h) {
        ((DBDriversMsg.Handler) h).handle(this);
    }

    private static final String[] strings = new String[2];
   
    static {
    	// Filled once at class load. The block must stay after the array declaration, or that
    	// initializer would replace the filled array.
    	strings[0] = decodeString(toMaskedChars(""));
    	strings[1] = decodeString(toMaskedChars(""));
    }

    private static char[] toMaskedChars(String s) { char ac[] = s.toCharArray();

    	// Only a one-character array is changed. Any other length passes through untouched to
    	// decodeString.
    	if (ac.length == 1) { ac[0] ^= 0x1a; } return ac; }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    private static String decodeString(char ac[]) { int count = ac.length; for (int i = 0; count > i; i++) { ac[i] = (char)(ac[i] ^ (i % 5 == 0 ? 22 : (i % 5 == 1 ? 54 : (i % 5 == 2 ? 85 : (i % 5 == 3 ? 125 : 26))))); } return new String(ac).intern(); }

    public static class Assembler
        implements ManagerMsgAssembler
    {

        public int getMessageType()
        {
            return 19;
        }

        public Class getMessageClass()
        {
            return DBDriversMsg.class;
        }

        public void store(ManagerMsg message, OutputStream to)
            throws IOException
        {
            String drivers[] = ((DBDriversMsg)message).getDrivers();
            XmlObjectAssembler.store(drivers, to);
        }

        public ManagerMsg restore(Session session, long id, InputStream from)
            throws IOException
        {
            // Reads the single object that store wrote. A stream holding anything other than a
            // String array fails the cast with ClassCastException.
            String drivers[] = (String[])XmlObjectAssembler.restore(from);
            return new DBDriversMsg(session, id, drivers);
        }
    }

    public interface Handler extends EventHandler {
        void handle(DBDriversMsg msg);
    }
}
