/*
 * A fixed set of three protocol versions, each known by a code string. fromCode maps a code to the
 * matching constant, and equals, hashCode and toString all work from that code alone. Because the
 * constructor is private, only the three constants exist.
 */
package com.elrorio.inet;

public final class ProtocolVersion {
    public static final ProtocolVersion V1 = new ProtocolVersion("1");
    public static final ProtocolVersion V2 = new ProtocolVersion("2");
    /**
     * The code for OTHER comes from the static decode helpers while the class is being
     * initialised. This works because those helpers read no static fields.
     */
    public static final ProtocolVersion OTHER = new ProtocolVersion(ProtocolVersion.decodeString(ProtocolVersion.decodeChars("")));
    private final String code;

    /**
     * Checks V1, then V2, then OTHER, and returns null for an unknown code and also for null. For
     * example, fromCode("2") returns V2.
     */
    public static ProtocolVersion fromCode(String code) {
        if (V1.code.equals(code)) {
            return V1;
        }
        if (V2.code.equals(code)) {
            return V2;
        }
        if (OTHER.code.equals(code)) {
            return OTHER;
        }
        return null;
    }

    private ProtocolVersion(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // Compares exact classes; since the class is final, this behaves the same as an instanceof
        // check.
        if (object == null || !this.getClass().equals(object.getClass())) {
            return false;
        }
        ProtocolVersion protocolVersion = (ProtocolVersion)object;
        return this.code.equals(protocolVersion.code);
    }

    @Override
    public int hashCode() {
        // Consistent with equals, because both use only the code.
        return this.code.hashCode();
    }

    @Override
    public String toString() {
        return this.code;
    }

    private static char[] decodeChars(String text) {
        char[] chars = text.toCharArray();
        // Only a one-character input is changed.
        if (chars.length == 1) {
            int index = 0;
            chars[index] = (char)(chars[index] ^ 0x19);
        }
        return chars;
    }

    // Undoes the position-dependent XOR masking of the string table
    private static String decodeString(char[] chars) {
        int length;
        char[] source = chars;
        for (int i = 0; (length = source.length) > i; ++i) {
            int index = i;
            chars = ProtocolVersion.xorAt(length, chars, i, index, source[index]);
        }
        return new String(source).intern();
    }

    /**
     * Any key passed in is replaced by the mask for position mod 5.
     */
    private static char[] xorAt(int key, char[] chars, int position, int index, char value) {
        char[] result;
        char original = value;
        char[] target = result = chars;
        int slot = index;
        switch (position % 5) {
            case 0: {
                key = 87;
                break;
            }
            case 1: {
                key = 108;
                break;
            }
            case 2: {
                key = 94;
                break;
            }
            case 3: {
                key = 38;
                break;
            }
            default: {
                key = 25;
            }
        }
        target[slot] = (char)(original ^ key);
        return result;
    }
}
