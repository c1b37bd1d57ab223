/*
 * Text codec for UpperCaseParameterEvent. write emits the codec name and then the event value as
 * tokens, each with encodedNames[0] passed to CodecIo. read consumes a name token and returns null
 * unless it matches getName ignoring case; otherwise it reads the value token. The name and help
 * text come from the decoded encodedNames table.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringMessageCodecA implements Codec2 {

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
        return UpperCaseParameterEvent.class;
    }

    public String getHelp() {
        return encodedNames[1];
    }

    public boolean isFeature() {
        return false;
    }

    public void write(Command pdu, OutputStream out) throws IOException {
        // Any other command type throws ClassCastException.
        UpperCaseParameterEvent event = (UpperCaseParameterEvent)pdu;
        // The last boolean flag is false for the name and true for the value, matching the
        // false-then-true order in read.
        CodecIo.writeToken(getName(), encodedNames[0], false, false, out);
        CodecIo.writeToken(event.getValue(), encodedNames[0], false, true, out);
    }

    public Command read(Session source, InputStream in) throws IOException {
        String name = CodecIo.readToken(in, false, encodedNames[0]);
        // A null result means the name token belongs to another command; nothing is thrown.
        if (!name.equalsIgnoreCase(getName())) {
            return null;
        } else {
            String value = CodecIo.readToken(in, true, encodedNames[0]);
            // A missing value becomes the empty string, so the event is never built with null
            // here.
            if (value == null) {
                value = "";
            }
            return new UpperCaseParameterEvent(source, value);
        }
    }

    /**
     * Only a one-character string is changed, by XOR with 122, before decodeStrings runs.
     */
    private static char[] toKeyChars(String val) {
        char chars[] = val.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 122);
        }
        return chars;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String decodeStrings(char val[]) {
        int key[] = {43, 59, 24, 39, 122};
        for (int i = 0, length = val.length; i < length; i++)
            val[i] = (char) (val[i] ^ key[i % key.length]);
        return new String(val).intern();
    }

}
