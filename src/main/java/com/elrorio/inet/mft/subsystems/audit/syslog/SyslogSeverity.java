/*
 * Defines the eight syslog severities as typed constants with codes 0 through 7, each paired with
 * a name decoded at class initialisation. The private constructor lets no caller add more.
 * Equality and hash rest on the code alone. The code is added to the facility code times 8 to form
 * the priority, so its 0 to 7 range keeps the two parts separable: priority 131 splits into
 * facility 131 / 8 = 16 and severity 131 % 8 = 3.
 */
package com.elrorio.inet.mft.subsystems.audit.syslog;

public final class SyslogSeverity {

    public static final SyslogSeverity emergency = new SyslogSeverity(0, decodeString(xorChars("")));
    public static final SyslogSeverity alert = new SyslogSeverity(1, decodeString(xorChars("")));
    public static final SyslogSeverity critical = new SyslogSeverity(2, decodeString(xorChars("")));
    public static final SyslogSeverity error = new SyslogSeverity(3, decodeString(xorChars("")));
    public static final SyslogSeverity warning = new SyslogSeverity(4, decodeString(xorChars("")));
    public static final SyslogSeverity notice = new SyslogSeverity(5, decodeString(xorChars("")));
    public static final SyslogSeverity informational = new SyslogSeverity(6, decodeString(xorChars("")));
    public static final SyslogSeverity debug = new SyslogSeverity(7, decodeString(xorChars("")));

    private final int code;
    private final String name;

    private SyslogSeverity(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        // The instanceof test matches only this class, since it is final.
        if (!(o instanceof SyslogSeverity)) return false;

        final SyslogSeverity that = (SyslogSeverity) o;

        return code == that.code;
    }

    public int hashCode() {
        return code;
    }

    /**
     * Changes the input only when it is exactly one character, xoring that character with 109;
     * empty or longer input passes through unchanged.
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (((int) chars[0]) ^ 109);

        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, cnt = chars.length; i < cnt; i++) {
            // Each character is xored in place with one of five keys chosen by its index modulo 5,
            // and the result is interned.
            chars[i] = (char) (((int) chars[i]) ^ (i % 5 == 0 ? 8 :
                                              i % 5 == 1 ? 58 :
                                              i % 5 == 2 ? 26 :
                                              i % 5 == 3 ? 36 : 109));

        }
        return new String(chars).intern();
    }
}
