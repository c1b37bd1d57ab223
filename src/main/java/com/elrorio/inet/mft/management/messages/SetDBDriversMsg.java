/*
 * Carries a list of database driver names as one message, and Assembler moves it to and from a
 * stream. The whole String array is written as one object with XmlObjectAssembler. restore expects
 * a String array back and rebuilds the message with the id it received. Outgoing messages get
 * their id from a GetIdRequest on the session.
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

public class SetDBDriversMsg extends ManagerMsg {

    /**
     * The array passed in is stored by reference and getDrivers returns that same reference, so
     * any change made to it later shows up in the message.
     */
    private final String[] drivers;

    private final static String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    /**
     * Fires a GetIdRequest for the message id, while received messages skip this step and use the
     * id from the stream.
     */
    public static SetDBDriversMsg createOutgoing(Session session, String[] drivers) {
        long id = new GetIdRequest(session).fire().getId();
        return new SetDBDriversMsg(session, id, drivers);
    }

    public SetDBDriversMsg(Session session, long id, String[] drivers) {
        super(session, id);
        Assert.notNull(drivers);
        this.drivers = drivers;
    }

    public String[] getDrivers() {
        return drivers;
    }

    /**
     * Entry 0 is the name, and entry 1 is the prefix that getParametersString puts before the id.
     */
    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        return strings[1] + id;
    }

    /**
     * Throws ClassCastException unless the handler implements SetDBDriversMsg.Handler.
     */
    protected void accept(EventHandler eventHandler) {
        ((SetDBDriversMsg.Handler) eventHandler).handle(this);
    }

    /**
     * Changes only a single-character input; any other length passes through unchanged.
     */
    private static char[] toXorChars(String value) {
        char[] array = value.toCharArray();
        int key = 0x78;
        if (array.length == 1) {
            array[0] ^= key;
        }
        return array;
    }

    // Reverses the XOR masking applied to the string constants.
    private static String xorDecode(char[] array) {
        // Uses a five-position key cycle; for example, index 5 wraps to 5 % 5 = 0 and is XORed
        // with 0x45.
        for (int i = 0, length = array.length; i < length; i++) {
            array[i] ^= (i % 5 == 0 ? 0x45 : i % 5 == 1 ? 0x29 : i % 5 == 2 ? 0x53 :
                    i % 5 == 3 ? 0x41 : 0x78);
        }
        return new String(array).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 20;
        }

        public Class getMessageClass() {
            return SetDBDriversMsg.class;
        }

        public void store(ManagerMsg argumentMsg, OutputStream outputStream) throws IOException {
            SetDBDriversMsg msg = (SetDBDriversMsg) argumentMsg;
            XmlObjectAssembler.store(msg.getDrivers(), outputStream);
        }

        public ManagerMsg restore(Session session, long messageId, InputStream inputStream) throws IOException {
            // Throws ClassCastException if the restored object is not a String array; null passes
            // the cast and then fails the constructor's Assert.notNull check.
            String[] drivers = (String[]) XmlObjectAssembler.restore(inputStream);
            return new SetDBDriversMsg(session, messageId, drivers);
        }

    }

    public interface Handler extends EventHandler {
        void handle(SetDBDriversMsg msg);
    }
}
