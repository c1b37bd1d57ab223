package com.elrorio.util;

import com.elrorio.util.cli.MaskingThread;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a password from the console, hiding what is typed.
 */
public class PasswordField {

    /**
     * Writes the prompt and reads one line, without its line end.
     */
    public char[] getPassword(InputStream in, String prompt) throws IOException {
        MaskingThread masking = new MaskingThread('*');
        System.out.print(prompt);
        StringBuilder password = new StringBuilder();
        masking.start();
        try {
            // Reads up to a line feed or the end of the stream; carriage returns are dropped, so
            // "ab\r\n" gives "ab".
            for (int c; (c = in.read()) != -1 && c != '\n'; ) {
                if (c != '\r') {
                    // Each byte becomes one char, so a character of several bytes gives several
                    // chars.
                    password.append((char) c);
                }
            }
        } finally {
            // The masking stops even when reading fails.
            masking.stopMasking();
        }
        // The StringBuilder still holds the typed characters after this copy.
        char[] result = new char[password.length()];
        password.getChars(0, result.length, result, 0);
        return result;
    }
}
