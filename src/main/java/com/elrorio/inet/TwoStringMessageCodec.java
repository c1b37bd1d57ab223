/*
 * Text codec for CommandEvent with two arguments. write emits the codec name, then getName2, then
 * getArgument, each token with encodedNames[1] passed to CodecIo. read checks the name token
 * ignoring case and returns null on a mismatch. Otherwise it reads the two argument tokens in that
 * same order. Help text is encodedNames[0] and the name is encodedNames[2].
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TwoStringMessageCodec implements Codec2 {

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
        return CommandEvent.class;
    }

    public String getHelp() {
        return encodedNames[0];
    }

    public boolean isFeature() {
        return false;
    }

    public void write(Command pdu, OutputStream out) throws IOException {
        // Any other command type throws ClassCastException.
        CommandEvent argEventA = (CommandEvent)pdu;
        CodecIo.writeToken(getName(), encodedNames[1], false, false, out);
        // getName2 is written before getArgument, and read assigns them to arg1 and arg2 in that
        // order.
        CodecIo.writeToken(argEventA.getName2(), encodedNames[1], false, true, out);
        CodecIo.writeToken(argEventA.getArgument(), encodedNames[1], false, true, out);
    }

    public Command read(Session source, InputStream in) throws IOException {
        String name = CodecIo.readToken(in, false, encodedNames[1]);
        if (!name.equalsIgnoreCase(getName())) {
            return null;
        } else {
            String arg1 = CodecIo.readToken(in, false, encodedNames[1]);
            String arg2 = CodecIo.readToken(in, false, encodedNames[1]);
            // Only arg2 gets an empty-string default; arg1 is passed on as read, even if null.
            if (arg2 == null) arg2 = "";
            return new CommandEvent(source, arg1, arg2);
        }
    }

    /**
     * Only a one-character string is changed, by XOR with 3, before decodeStrings runs.
     */
    private static char[] toKeyChars(String val) {
        char chars[] = val.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 3);
        }
        return chars;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String decodeStrings(char val[]) {
        int key[] = {19, 42, 58, 126, 3};
        for (int i = 0, length = val.length; i < length; i++)
            val[i] = (char) (val[i] ^ key[i % key.length]);
        return new String(val).intern();
    }

}
