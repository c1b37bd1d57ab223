/*
 * Carries a web configuration, an array of TaggedProperties resources and raw logo bytes as one
 * manager message, and turns it into a stream and back. createOutgoing asks the session for a
 * fresh id through GetIdRequest before it builds the message. The nested Assembler writes the
 * three payload items in a fixed order, and restore reads them back in that same order to rebuild
 * the message on the receiving side. accept passes the message to a handler that implements the
 * nested Handler interface.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryData;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetWebConfigurationMsg extends ManagerMsg {

    private final WebConfiguration configuration;
    private final TaggedProperties[] resources;
    private final byte[] logoData;

    /**
     * An outgoing message gets its id by firing a GetIdRequest on the same session. Messages
     * rebuilt by the Assembler use the constructor directly with the id that restore is given.
     */
    public static SetWebConfigurationMsg createOutgoing(Session session, WebConfiguration configuration, TaggedProperties[] resources, byte[] logoData) {
        return new SetWebConfigurationMsg(session, new GetIdRequest(session).fire().getId(), configuration, resources, logoData);
    }

    /**
     * Each payload argument goes through Assert.notNull before it is stored. The arrays are kept
     * as given, not copied, so later changes the caller makes to them show through the getters.
     */
    public SetWebConfigurationMsg(Session session, long id, WebConfiguration configuration, TaggedProperties[] resources, byte[] logoData) {
        super(session, id);
        Assert.notNull(configuration);
        this.configuration = configuration;
        Assert.notNull(resources);
        this.resources = resources;
        Assert.notNull(logoData);
        this.logoData = logoData;
    }

    public WebConfiguration getConfiguration() {
        return configuration;
    }

    public TaggedProperties[] getResources() {
        return resources;
    }

    public byte[] getLogoData() {
        return logoData;
    }

    @Override
    public String getName() {
        return messageText[1];
    }

    @Override
    public String getParametersString() {
        // The id is appended after the first messageText entry; for example, id 42 gives that
        // entry followed by "42".
        return messageText[0] + id;
    }

    /**
     * This is double dispatch. The handler must implement SetWebConfigurationMsg.Handler, or the
     * cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((SetWebConfigurationMsg.Handler)handler).handle(this);
    }

    /**
     * Both entries are computed once, while the class initialises, by passing a literal through
     * toXorChars and then xorDecode.
     */
    private static final String[] messageText = new String[]{
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };

    // string deobfuscation helpers
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR with a fixed constant. An empty or longer
        // input comes back as its plain char array.
        if (chars.length == 1) {
            chars[0] ^= 0x6d;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        // Each char is XORed with one of five keys chosen by its index modulo 5, so the keys
        // repeat every five characters. An empty array skips the loop.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 61; break;
                case 1: key = 97; break;
                case 2: key = 52; break;
                case 3: key = 69; break;
                default: key = 109; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            // The fixed type code, together with getMessageClass, ties this assembler to
            // SetWebConfigurationMsg.
            return 12;
        }

        public Class getMessageClass() {
            return SetWebConfigurationMsg.class;
        }

        public void store(ManagerMsg m, OutputStream out) throws IOException {
            SetWebConfigurationMsg msg = (SetWebConfigurationMsg) m;
            // restore reads configuration, resources and logo in this same order, so reordering
            // either side breaks the round trip.
            XmlObjectAssembler.store(msg.getConfiguration(), out);
            XmlObjectAssembler.store(msg.getResources(), out);
            BinaryData.writeBlock(msg.getLogoData(), out);
        }

        public ManagerMsg restore(Session session, long msgId, InputStream in) throws IOException {
            WebConfiguration configuration = (WebConfiguration) XmlObjectAssembler.restore(in);
            // A stream that holds anything other than a TaggedProperties array fails here with
            // ClassCastException.
            TaggedProperties[] resources = (TaggedProperties[]) ((TaggedProperties[]) XmlObjectAssembler.restore(in));
            byte[] logoData = BinaryData.readBlock(in);
            // Because the rebuilt message goes through the public constructor, its null checks
            // also apply to restored data.
            return new SetWebConfigurationMsg(session, msgId, configuration, resources, logoData);
        }
    }

    /**
     * Code that reacts to this message implements this interface, and accept calls handle with the
     * message itself.
     */
    public interface Handler extends EventHandler {
        void handle(SetWebConfigurationMsg msg);
    }
}
