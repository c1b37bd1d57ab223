/*
 * Wraps an array of DirectoryMonitor objects in a manager message with a numeric id. The nested
 * Assembler stores the whole array as one object through XmlObjectAssembler under message type
 * 152. It restores the array with an id supplied by its caller. accept passes the message to a
 * DirectoryMonitorsMsg.Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DirectoryMonitorsMsg extends ManagerMsg {

    /**
     * Kept and returned as the same array reference with no copy, so changes made through
     * getMonitors are seen by every holder of this message.
     */
    private final DirectoryMonitor[] monitors;

    /**
     * There is no createOutgoing factory here, so callers supply the id. The array goes through
     * Assert.notNull, and its length and elements are not checked here.
     */
    public DirectoryMonitorsMsg(Session session, long id, DirectoryMonitor[] monitors) {
        super(session, id);
        Assert.notNull(monitors);
        this.monitors = monitors;
    }

    public DirectoryMonitor[] getMonitors() {
        return monitors;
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
     * The handler must implement DirectoryMonitorsMsg.Handler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((DirectoryMonitorsMsg.Handler) eventHandler).handle(this);
    }

    private static final String[] strings = new String[] {
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
    };

    /**
     * A one-character input is XORed with 109 here and with 56 at index 0 in decodeString, a net
     * XOR of 85.
     */
    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 109);
        }
        return chars;
    }

    // XORs the characters in place with a repeating five-value key
    private static String decodeString(char[] chars) {
        int i = 0;
        for (int charsLength = chars.length; charsLength > i; i++) {
            char pc = chars[i];
            int key;
            // The key cycles every five characters by i % 5. Index 6, for example, uses key 110.
            switch (i % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[i] = (char) (pc ^ key);
        }
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {
        public int getMessageType() {
            return 152;
        }

        public Class getMessageClass() {
            return DirectoryMonitorsMsg.class;
        }

        public void store(ManagerMsg response, OutputStream out) throws IOException {
            // The whole array is written as a single object, so restore reads back exactly one
            // object.
            XmlObjectAssembler.store(((DirectoryMonitorsMsg) response).getMonitors(), out);
        }

        public ManagerMsg restore(Session session, long rid, InputStream in) throws IOException {
            // The restored object must be a DirectoryMonitor array, or the cast throws
            // ClassCastException.
            DirectoryMonitor[] monitors = (DirectoryMonitor[]) XmlObjectAssembler.restore(in);
            return new DirectoryMonitorsMsg(session, rid, monitors);
        }
    }

    public interface Handler extends EventHandler {
        void handle(DirectoryMonitorsMsg msg);
    }
}
