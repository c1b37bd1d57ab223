package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * The identification line that each side of a connection sends first:
 * <code>PREFIX-major.minor-software comments</code>; the
 * text after the protocol version is kept as sent.
 */
public class VersionInfo {

    private final String text;
    private final int major;
    private final int minor;

    /**
     * Parses an identification line (without its line terminator).
     * @param text the line
     */
    public VersionInfo(String text) {
        Assert.notNull(text);
        this.text = text;

        // For "P-2.0-tool", the dashes are at 1 and 5, so the protocol part is "2.0": major 2,
        // minor 0.
        int first = text.indexOf('-');
        int second = first < 0 ? -1 : text.indexOf('-', first + 1);
        // Without a second dash, the rest of the line is the version. Without any dash it is
        // empty, so major becomes -1.
        String protocol = first < 0 ? "" : second < 0 ? text.substring(first + 1) : text.substring(first + 1, second);
        int dot = protocol.indexOf('.');
        major = parse(dot < 0 ? protocol : protocol.substring(0, dot));
        // A version without a dot, such as "3", gets minor 0, not -1.
        minor = dot < 0 ? 0 : parse(protocol.substring(dot + 1));
    }

    /**
     * Surrounding spaces are ignored, and anything that is not an int gives -1 instead of an
     * exception.
     */
    private static int parse(String number) {
        try {
            return Integer.parseInt(number.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Returns the major protocol version.
     * @return the major version, or -1 if the line holds none
     */
    public int getMajor() {
        return major;
    }

    /**
     * Returns the minor protocol version.
     * @return the minor version, or -1 if the line holds none
     */
    public int getMinor() {
        return minor;
    }

    /**
     * Returns the protocol generation: the major version.
     * @return the major version
     */
    public int getProtocolVersion() {
        return major;
    }

    /**
     * Returns the line as sent.
     * @return the line
     */
    @Override
    public String toString() {
        return text;
    }
}
