/*
 * Encodes a CredentialRequest as a presence bit, a username block and, only when the bit is set, a
 * second block taken from the password bytes. read reverses this and passes the two type arrays it
 * is given straight into the new request, so they are never read from the stream here.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class OptionalKeyCodec implements AuthRequestCodec {

    /**
     * Name returned by getName, set once when the class loads.
     */
    private static final String decodedString = xorDecode(toXorChars(""));

    public String getName() {
        return decodedString;
    }

    public Class[] getSupportedTypes() {
        return new Class[]{CredentialRequest.class};
    }

    public void write(CommandBase eventCode, OutputStream out) throws IOException {
        final CredentialRequest loginEvent = (CredentialRequest) eventCode;

        // the leading bit tells the reader whether a second block follows
        if (loginEvent.getPasswordBytes() == null) {
            BooleanCodec.writeBit(false, out);
            BinaryData.writeBlock(loginEvent.getUsernameBytes(), out);
        } else {
            BooleanCodec.writeBit(true, out);
            BinaryData.writeBlock(loginEvent.getUsernameBytes(), out);
            BinaryData.writeBlock(loginEvent.getPasswordBytes(), out);
        }
    }

    /**
     * Example: a stream that starts with a false bit yields a request whose second block is null,
     * matching a request written with null password bytes.
     */
    public CommandBase read(
        Session connection,
        byte[] authenticationType,
        byte[] authType,
        InputStream in) throws IOException {
        boolean hasPassword = BooleanCodec.readBit(in);

        final byte[] username = BinaryData.readBlock(in);
        // Reads the second block only when the bit says one was written, so a stream without it is
        // not read past the username.
        final byte[] privateKey = hasPassword ? BinaryData.readBlock(in) : null;

        return new CredentialRequest(connection, authenticationType, authType, username, privateKey);
    }

    private static char[] toXorChars(String s) {
        final char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x37;
        }

        return chars;
    }

    private static String xorDecode(final char[] chars) {
        for (int i = 0, max = chars.length; max > i; i++) {
            switch (i % 5) {
                case 0 : chars[i] ^= 0x44;
                    break;
                case 1 : chars[i] ^= 0x24;
                    break;
                case 2 : chars[i] ^= 0x2e;
                    break;
                case 3 : chars[i] ^= 0x22;
                    break;
                default: chars[i] ^= 0x37;break;
            }
        }

        return new String(chars).intern();
    }

}
