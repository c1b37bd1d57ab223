/*
 * Defines the manager message that delivers a web configuration together with default cipher
 * names, login resources and a logo image, plus its assembler and handler callback. Unlike the
 * other messages here, it has no createOutgoing helper, so the caller must supply the id. The
 * assembler writes the configuration, the cipher array and the login resources through
 * XmlObjectAssembler, then writes the logo as a raw block through BinaryData. restore must read
 * the four parts in that same order, since nothing in the stream marks where each part starts.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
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

public class WebConfigurationMsg extends ManagerMsg {

    private final WebConfiguration configuration;
    /**
     * The getters return this array, the login resources and the logo as the very arrays held
     * here, so a caller that modifies them changes the message.
     */
    private final String[] defaultCiphers;
    private final TaggedProperties[] loginResources;
    private final byte[] logo;

    /**
     * All four payload values are checked for null before assignment. A message with no logo has
     * to pass an empty byte array, not null.
     */
    public WebConfigurationMsg(Session session, long id, WebConfiguration configuration, String[] defaultCiphers, TaggedProperties[] loginResources, byte[] logo) {
        super(session, id);
        Assert.notNull(configuration);
        this.configuration = configuration;
        Assert.notNull(defaultCiphers);
        this.defaultCiphers = defaultCiphers;
        Assert.notNull(loginResources);
        this.loginResources = loginResources;
        Assert.notNull(logo);
        this.logo = logo;
    }

    public WebConfiguration getConfiguration() {
        return configuration;
    }

    public String[] getDefaultCiphers() {
        return defaultCiphers;
    }

    public TaggedProperties[] getLoginResources() {
        return loginResources;
    }

    public byte[] getLogo() {
        return logo;
    }

    @Override
    public String getName() {
        // This message takes its name from strings[0] and its parameter prefix from strings[1],
        // the reverse of the two test messages.
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // The parameters text is the second decoded constant followed by the id, so id 3 yields
        // that prefix then "3".
        return strings[1] + this.id;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((WebConfigurationMsg.Handler)eventHandler).handle(this);
    }

    // Decodes an obfuscated string constant with a rotating XOR key.
    private static String xorDecode(char[] strings) {
        char[] chars = strings;
        int length = strings.length;

        for(int i = 0; length > i; ++i) {
            char[] target = chars;
            int index = i;
            char c = chars[i];
            byte key;
            // Characters are XORed with 37, 2, 4, 125 and 23 in turn, and the pattern starts again
            // every fifth character.
            switch(i % 5) {
            case 0:
                key = 37;
                break;
            case 1:
                key = 2;
                break;
            case 2:
                key = 4;
                break;
            case 3:
                key = 125;
                break;
            default:
                key = 23;
            }

            target[index] = (char)(c ^ key);
        }

        return (new String(chars)).intern();
    }

    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        int length = chars.length;
        // For a single character, the XOR with 23 here is followed by the XOR with 37 for position
        // 0 in xorDecode.
        if(length == 1) {
            chars[0] ^= 23;
        }

        return chars;
    }

    private static final String[] strings = new String[]{xorDecode(prepareChars("")), xorDecode(prepareChars(""))};

    public static class Assembler implements ManagerMsgAssembler {
        public int getMessageType() {
            // Type code 11 links this assembler to WebConfigurationMsg.
            return 11;
        }

        public Class getMessageClass() {
            return WebConfigurationMsg.class;
        }

        public void store(ManagerMsg msg, OutputStream out) throws IOException {
            WebConfigurationMsg message = (WebConfigurationMsg)msg;
            XmlObjectAssembler.store(message.getConfiguration(), out);
            XmlObjectAssembler.store(message.getDefaultCiphers(), out);
            XmlObjectAssembler.store(message.getLoginResources(), out);
            // The logo goes out last, as a binary block rather than XML, which matches readBlock
            // being the final read in restore.
            BinaryData.writeBlock(message.getLogo(), out);
        }

        public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
            WebConfiguration configuration = (WebConfiguration)XmlObjectAssembler.restore(in);
            // Each restore call consumes the next stored object, so reordering these lines breaks
            // compatibility with store.
            String[] defaultCiphers = (String[])((String[])XmlObjectAssembler.restore(in));
            TaggedProperties[] loginResources = (TaggedProperties[])((TaggedProperties[])XmlObjectAssembler.restore(in));
            // A null logo read back here is rejected by the constructor's check.
            byte[] logo = BinaryData.readBlock(in);
            return new WebConfigurationMsg(session, id, configuration, defaultCiphers, loginResources, logo);
        }
    }

    public interface Handler extends EventHandler {
        void handle(WebConfigurationMsg msg);
    }
}
