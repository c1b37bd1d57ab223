/*
 * Carries an array of Group objects in a manager message and encodes it as XML. Unlike the request
 * messages beside it, it has no createOutgoing, so the caller supplies the id. The nested
 * Assembler ties type 51 to this class. Its store delegates to XmlObjectAssembler.store, and its
 * restore reads one object back and casts it to Group[].
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GroupsMsg extends ManagerMsg {

    /**
     * Kept by reference; getGroups returns this same array, so a caller who changes its elements
     * also changes the message.
     */
    private final Group[] groups;

    public GroupsMsg(Session session, long id, Group[] groups) {
        super(session, id);
        // Checked by Assert.notNull before being stored, so the message always holds an array,
        // though the array may be empty.
        Assert.notNull(groups);
        this.groups = groups;
    }

    public Group[] getGroups() {
        return this.groups;
    }

    @Override
    public String getName() {
        // Uses the second names entry, and getParametersString uses the first followed by the id.
        return names[1];
    }

    @Override
    public String getParametersString() {
        return names[0] + id;
    }

    /**
     * The cast throws ClassCastException if the handler does not implement GroupsMsg.Handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((GroupsMsg.Handler) handler).handle(this);
    }

    // Decodes the XOR-obfuscated string constants.
    @SuppressWarnings("all")
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 97;
        }
        return chars;
    }

    private static String decryptString(char[] buffer) {
        int length;
        for (int index = 0, len = length = buffer.length; index < len; index++, length = len) {
            // Each char is XORed with the key for index % 5, so the five keys repeat from index 5
            // on.
            buffer[index] ^= getCipherKey(index % 5);
        }
        return new String(buffer).intern();
    }

    private static int getCipherKey(int index) {
        switch (index) {
        case 0:
            return 77;
        case 1:
            return 117;
        case 2:
            return 119;
        case 3:
            return 58;
        default:
            return 97;
        }
    }

    /**
     * Filled during static initialization, before any instance method runs.
     */
    private static final String[] names = {
decryptString(toXorChars("")),
decryptString(toXorChars(""))
       };

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 51;
        }

        public Class getMessageClass() {
            return GroupsMsg.class;
        }

        public void store(ManagerMsg message, OutputStream out) throws IOException {
            Group[] groups = ((GroupsMsg) message).getGroups();
            // The whole array is handed to XmlObjectAssembler in one call; its format must match
            // what restore reads.
            XmlObjectAssembler.store(groups, out);
        }

        public ManagerMsg restore(Session session, long messageId, InputStream in) throws IOException {
            // The cast throws ClassCastException if the stream decodes to anything other than a
            // Group[].
            Group[] groups = (Group[]) XmlObjectAssembler.restore(in);
            return new GroupsMsg(session, messageId, groups);
        }
    }

    /**
     * Handlers that want this message implement this; accept calls handle(this) on them.
     */
    public interface Handler extends EventHandler {
        void handle(GroupsMsg msg);
    }
}
