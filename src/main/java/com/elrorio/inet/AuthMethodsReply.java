/*
 * Models a typed packet that carries a list of authentication method names and a partial-success
 * flag. readFrom parses the list with AlgorithmSelector.readList and then the flag with
 * BooleanCodec. writeTo first calls the superclass and then writes the same two fields in the same
 * order, so the two methods must stay in step.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AuthMethodsReply extends TypedPacket {

    /**
     * Passed to TypedPacket's constructor to identify this packet kind.
     */
    public static final int TYPE_CODE = 0x33;

    private final String[] authenticationMethods;

    /**
     * Written after the method list, so it comes last in the body.
     */
    private final boolean partial;

    /**
     * Text pieces that toString joins, built once at class load by decodeString; toString appends
     * them in the order 2, 1, 0.
     */
    private static final String[] labels = new String[]{
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    public static AuthMethodsReply readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        String[] authenticationMethods = AlgorithmSelector.readList(in);
        boolean partial = BooleanCodec.readBoolean(in);
        return new AuthMethodsReply(authenticationMethods, partial);
    }

    public AuthMethodsReply(String[] authenticationMethods, boolean partial) {
        super(TYPE_CODE);
        // Only the list is null-checked, and it is stored by reference, so later changes to the
        // caller's array show through getAuthenticationList.
        Assert.notNull(authenticationMethods);
        this.authenticationMethods = authenticationMethods;
        this.partial = partial;
    }

    public String[] getAuthenticationList() {
        return authenticationMethods;
    }

    public boolean partialSuccess() {
        return partial;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        AlgorithmSelector.writeList(authenticationMethods, out);
        BooleanCodec.writeBoolean(partial, out);
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(labels[2]);
        buf.append(labels[1]).append(new AlgorithmSelector(authenticationMethods));
        buf.append(labels[0]).append(partial);
        return buf.toString();
    }

    /**
     * A one-character input gets an extra XOR with '6' before decodeString's pass; longer inputs
     * are returned unchanged.
     */
    private static char[] decodeChars(String string) {
        char[] arr = string.toCharArray();
        if (arr.length == 1) {
            arr[0] ^= '6';
        }
        return arr;
    }

    private static String decodeString(char[] arr) {
        int i = 0;
        for (int to = arr.length; i < to; i++) {
            // Each char is XORed with one of five key chars picked by index modulo 5; for example,
            // index 7 gives 7 % 5 = 2, so it uses '1'.
            arr[i] ^= i % 5 == 0 ? '`' : i % 5 == 1 ? '\u0012' : i % 5 == 2 ? '1' : i % 5 == 3 ? 'X' : '6';
        }
        return new String(arr).intern();
    }

}
