/*
 * Defines the fixed set of syslog facilities as typed constants, each pairing a numeric code with
 * a display name. Twenty-four instances exist, with codes 0 through 23, and the private
 * constructor lets no caller add more. The code feeds the message priority, where it is multiplied
 * by 8 and added to a severity code. It alone decides equality and hash, so two facilities are
 * equal exactly when their codes match. Each name is produced at class initialisation by passing
 * its literal through xorChars and then decodeString.
 */
package com.elrorio.inet.mft.subsystems.audit.syslog;

public final class SyslogFacility {

    public static final SyslogFacility kernel = new SyslogFacility(0, decodeString(xorChars("")));
    public static final SyslogFacility user = new SyslogFacility(1, decodeString(xorChars("")));
    public static final SyslogFacility mail = new SyslogFacility(2, decodeString(xorChars("")));
    public static final SyslogFacility daemon = new SyslogFacility(3, decodeString(xorChars("")));
    public static final SyslogFacility auth = new SyslogFacility(4, decodeString(xorChars("")));
    public static final SyslogFacility syslog = new SyslogFacility(5, decodeString(xorChars("")));
    public static final SyslogFacility lpr = new SyslogFacility(6, decodeString(xorChars("")));
    public static final SyslogFacility news = new SyslogFacility(7, decodeString(xorChars("")));
    public static final SyslogFacility uucp = new SyslogFacility(8, decodeString(xorChars("")));
    public static final SyslogFacility cron = new SyslogFacility(9, decodeString(xorChars("")));
    public static final SyslogFacility authPriv = new SyslogFacility(10, decodeString(xorChars("")));
    public static final SyslogFacility ftp = new SyslogFacility(11, decodeString(xorChars("")));
    public static final SyslogFacility ntp = new SyslogFacility(12, decodeString(xorChars("")));
    public static final SyslogFacility logAudit = new SyslogFacility(13, decodeString(xorChars("")));
    public static final SyslogFacility logAlert = new SyslogFacility(14, decodeString(xorChars("")));
    public static final SyslogFacility clockDaemon = new SyslogFacility(15, decodeString(xorChars("")));
    /**
     * Codes 16 to 23 are the local facilities; local0 with error severity (3) gives priority 16 *
     * 8 + 3 = 131.
     */
    public static final SyslogFacility local0 = new SyslogFacility(16, decodeString(xorChars("")));
    public static final SyslogFacility local1 = new SyslogFacility(17, decodeString(xorChars("")));
    public static final SyslogFacility local2 = new SyslogFacility(18, decodeString(xorChars("")));
    public static final SyslogFacility local3 = new SyslogFacility(19, decodeString(xorChars("")));
    public static final SyslogFacility local4 = new SyslogFacility(20, decodeString(xorChars("")));
    public static final SyslogFacility local5 = new SyslogFacility(21, decodeString(xorChars("")));
    public static final SyslogFacility local6 = new SyslogFacility(22, decodeString(xorChars("")));
    public static final SyslogFacility local7 = new SyslogFacility(23, decodeString(xorChars("")));

    private final int code;
    private final String name;

    private SyslogFacility(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the name, so a facility shows its name wherever it is turned into text.
     */
    public String toString() {
        return name;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes gives the same result as instanceof here, since the class is final.
        if (o == null || getClass() != o.getClass()) return false;

        final SyslogFacility that = (SyslogFacility) o;

        return code == that.code;
    }

    public int hashCode() {
        return code;
    }

    /**
     * Changes the input only when it is exactly one character, xoring that character with 56;
     * empty or longer input passes through unchanged.
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (((int) chars[0]) ^ 56);

        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, cnt = chars.length; i < cnt; i++) {
            // Each character is xored in place with one of five keys chosen by its index modulo 5;
            // the result is interned, so equal names share one String instance.
            chars[i] = (char) (((int) chars[i]) ^ (i % 5 == 0 ? 101 :
                                              i % 5 == 1 ? 30 :
                                              i % 5 == 2 ? 103 :
                                              i % 5 == 3 ? 69 : 56));

        }
        return new String(chars).intern();
    }
}
