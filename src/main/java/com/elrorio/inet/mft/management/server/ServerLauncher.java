/*
 * Command-line entry point that stores the current time in milliseconds through an
 * EncryptedLongStore built from the first argument.
 */
package com.elrorio.inet.mft.management.server;

public class ServerLauncher {

    private static final String[] messages = {
            decode(toChars("")),
            decode(toChars("")) };

    public static void main(String[] args) throws Exception {
        try {
            // With no arguments, args[0] throws ArrayIndexOutOfBoundsException. That is a
            // RuntimeException, so it is caught and the message is printed instead of a stack
            // trace. Checked exceptions from the store propagate out of main.
            new EncryptedLongStore(args[0]).writeValue(System.currentTimeMillis());
        } catch (RuntimeException ex) {
            System.out.println(
                    messages[0] + ServerLauncher.class + messages[1]);
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 122);
        }
        return chars;
    }

    // Reverses the XOR encoding of the string constants.
    private static String decode(char[] chars) {
        // The key cycles with the index modulo 5, with a default for the fifth position. Running
        // the loop twice returns the input.
        for (int i = 0, n = chars.length; i < n; i++) {
            char key = 122;
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 26;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
