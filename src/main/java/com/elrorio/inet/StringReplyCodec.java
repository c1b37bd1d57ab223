/*
 * Text codec for StringCommand2. write emits the codec name and then the command's argument as
 * tokens, each with encodedNames[0] passed to CodecIo. read consumes the name token, returns null
 * unless it matches getName ignoring case, and otherwise reads one more token as the reason.
 * getHelp and getName come from the decoded encodedNames table.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringReplyCodec implements Codec2 {

    private static final String[] encodedNames = {
            decodeStrings(toKeyChars("")),
            decodeStrings(toKeyChars("")),
            decodeStrings(toKeyChars("")),
    };

    // Codec interface implementation

    public String getName() {
        return encodedNames[2];
    }

    public Class getCommandClass() {
        return StringCommand2.class;
    }

    public String getHelp() {
        return encodedNames[1];
    }

    public boolean isFeature() {
        return false;
    }

    public void write(Command pdu, OutputStream out) throws IOException {
        // Any other command type throws ClassCastException.
        StringCommand2 reply = (StringCommand2)pdu;
        CodecIo.writeToken(getName(), encodedNames[0], false, false, out);
        CodecIo.writeToken(reply.getArgument(), encodedNames[0], false, true, out);
    }

    public Command read(Session source, InputStream in) throws IOException {
        String name = CodecIo.readToken(in, false, encodedNames[0]);
        // A null result means the name belongs to another command; the token is consumed either
        // way.
        if (!name.equalsIgnoreCase(getName())) {
            return null;
        } else {
            // The token is passed through as read; unlike StringMessageCodecA there is no
            // empty-string default, so StringCommand2 may receive null.
            String reason = CodecIo.readToken(in, true, encodedNames[0]);
            return new StringCommand2(source, reason);
        }
    }

    /**
     * Only a one-character string is changed, by XOR with 18, before decodeStrings runs.
     */
    private static char[] toKeyChars(String val) {
        char chars[] = val.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 18);
        }
        return chars;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String decodeStrings(char val[]) {
        int key[] = {56, 2, 115, 15, 18};
        for (int i = 0, length = val.length; i < length; i++)
            val[i] = (char) (val[i] ^ key[i % key.length]);
        return new String(val).intern();
    }

}
