/*
 * Converts ServiceRequest commands to and from a form of two fields: the codec's name, then the
 * request text. read returns null when the first field is not this codec's name, ignoring case.
 * Every field read and write passes strings[0] as its setting.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encodes/decodes ServiceRequest instances.
 *
 * @see com.elrorio.inet.ServiceRequest
 */
public final class ServiceRequestCodec implements Codec2 {

    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public String getName() {
        return strings[1];
    }

    public Class getCommandClass() {
        return ServiceRequest.class;
    }

    public String getHelp() {
        return strings[2];
    }

    public boolean isFeature() {
        return false;
    }

    /**
     * The name field is written with its last flag false and the text field with it true. read
     * uses the same pairing, false for the name and true for the argument, so these flags must
     * change together.
     */
    public void write(Command command, OutputStream out) throws IOException {
        ServiceRequest request = (ServiceRequest) command;
        CodecIo.writeField(getName(), strings[0], false, false, out);
        CodecIo.writeField(request.getText(), strings[0], false, true, out);
    }

    public Command read(Session session, InputStream in) throws IOException {
        String command = CodecIo.readField(in, false, strings[0]);

        // A mismatch returns null only after the first field has already been consumed from the
        // stream.
        if (!command.equalsIgnoreCase(getName())) {
            return null;
        }

        // The argument is read with the true flag, matching how write emits the request text.
        String argument = CodecIo.readField(in, true, strings[0]);
        return new ServiceRequest(session, argument);
    }

    private static char[] toXorChars(final String string) {
        final char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] ^= 4;
        return chars;
    }

    /**
     * Five XOR constants, chosen by index modulo 5, are applied to the array in place before the
     * result is interned.
     */
    private static String xorDecode(final char[] chars) {
        int i = 0;
        for (final int j = chars.length; j > i; ++i) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 85;
                    break;
                case 1:
                    chars[i] ^= 56;
                    break;
                case 2:
                    chars[i] ^= 110;
                    break;
                case 3:
                    chars[i] ^= 125;
                    break;
                default:
                    chars[i] ^= 4;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
