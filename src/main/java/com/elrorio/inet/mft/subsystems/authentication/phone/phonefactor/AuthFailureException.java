/*
 * Checked exception for a failed PFAuthResult. Its message joins fixed text, the call status, the
 * call status string and the message error. Code outside the package cannot create it, and inside
 * the package it is created only through the two-argument constructor.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor;

import net.phonefactor.pfsdk.PFAuthResult;

class AuthFailureException extends Exception {
    private static final String[] strings = {
            toStrXor(toChars("")),
            toStrXor(toChars(""))
    };

    /**
     * Message order is strings[0], call status, call status string, strings[1], then the message
     * error. A null result throws NullPointerException while the message is being built.
     */
    private AuthFailureException(PFAuthResult result) {
        super(strings[0] + result.getCallStatus() + "" + result.getCallStatusString() + strings[1] + result.getMessageError());
    }

    /**
     * Package-visible entry point that delegates to the private constructor.
     */
    AuthFailureException(PFAuthResult result, AuthMarker marker) {
        this(result);
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toChars(String encoded) {
        // Only a one-character input is XORed, with the fifth-slot key.
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\002';
        }
        return chars;
    }

    // Second step: position-keyed XOR, result is interned.
    private static String toStrXor(char[] decodedChars) {
        // Per-position XOR keyed by index modulo 5. For example, index 6 uses 'b'.
        for (int i = 0, end = decodedChars.length; i < end; i++) {
            switch (i % 5) {
                case 0:
                    decodedChars[i] ^= 'r';
                    break;
                case 1:
                    decodedChars[i] ^= 'b';
                    break;
                case 2:
                    decodedChars[i] ^= '\'';
                    break;
                case 3:
                    decodedChars[i] ^= 'W';
                    break;
                default:
                    decodedChars[i] ^= '\002';
                    break;
            }
        }
        return new String(decodedChars).intern();
    }
}
