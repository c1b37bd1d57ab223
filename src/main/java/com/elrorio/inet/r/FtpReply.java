package com.elrorio.inet.r;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * A line of an FTP server's reply (RFC 959): a three-digit code, then a space on the last line
 * of a reply or a hyphen on the first of several; lines between may carry no code.
 */
public class FtpReply {

    private final String line;
    private final int code;
    private final boolean multiline;

    /**
     * Example: "230 Logged in" gives code 230, last line; "220-Welcome" gives code 220, more to
     * follow; "  text" gives code -1, more to follow.
     */
    private FtpReply(String line) {
        this.line = line;
        int parsed = -1;
        boolean last = false;
        if (line.length() >= 3 && Character.isDigit(line.charAt(0)) && Character.isDigit(line.charAt(1))
                && Character.isDigit(line.charAt(2))) {
            parsed = Integer.parseInt(line.substring(0, 3));
            // A bare "226" counts as a last line. Any fourth character other than a space, not
            // only a hyphen, marks more lines to come.
            last = line.length() == 3 || line.charAt(3) == ' ';
        }
        code = parsed;
        // A line without a code never ends a reply, so a caller reading until !isMultiline() stops
        // only at a coded line with a space.
        multiline = !last;
    }

    /**
     * Reads the next line of a reply.
     * @throws IOException at the end of the stream
     */
    public static FtpReply read(BufferedReader reader) throws IOException {
        String line = reader.readLine();
        if (line == null) {
            throw new IOException("connection closed by the server");
        }
        return new FtpReply(line);
    }

    /**
     * @return the code, or -1 on a line between the first and last of a reply
     */
    public int getCode() {
        return code;
    }

    /**
     * Whether more lines of this reply follow.
     */
    public boolean isMultiline() {
        return multiline;
    }

    /**
     * Whether the server refused: a code of 4xx or 5xx.
     */
    public boolean isError() {
        // A line without a code (-1) never counts as an error.
        return code >= 400;
    }

    /**
     * @return the text after the code
     */
    public String getText() {
        // Drops the code and the separator after it: "230 OK" gives "OK", and "230" gives "". A
        // line without a code is returned whole.
        return code < 0 ? line : line.length() > 4 ? line.substring(4) : "";
    }

    @Override
    public String toString() {
        return line;
    }
}
