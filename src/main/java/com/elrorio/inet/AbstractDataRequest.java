/*
 * Holds a raw byte payload and an enabled flag for a command tied to a Session, and turns them
 * into the text used for the command's name and parameter string. getDecodedData converts the
 * bytes with StringTools.decode, passing one entry of the static strings table.
 * getParametersString joins that text with the inherited sequenceNumber and the flag. The strings
 * table is built once at class load, and each entry goes through decodeChars and then
 * decodeString.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public abstract class AbstractDataRequest extends CommandBase {

    /**
     * Never null, because the constructor rejects null with Assert.notNull. The array is stored
     * and handed out by reference, not copied.
     */
    private final byte[] data;
    private final boolean enabled;

    private static final String[] strings = new String[] {decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars(""))};

    protected AbstractDataRequest(Session connection, byte[] data, boolean enabled) {
        super(connection);
        Assert.notNull(data);
        this.data = data;
        this.enabled = enabled;
    }

    public byte[] getData() {
        return data;
    }

    public String getDecodedData() {
        return StringTools.decode(data, strings[4]);
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // The decoded payload is rebuilt on every call, so a change to the array returned by
        // getData shows up here.
        return strings[3] + sequenceNumber + strings[2] + getDecodedData() + strings[1] + enabled;
    }

    /**
     * Changes only a one-character input, by XOR with 0x61. Longer inputs come back unchanged and
     * are then handled by decodeString.
     */
    private static char[] decodeChars(String s) {
        char[] ch = s.toCharArray();
        if (ch.length == 1) {
            ch[0] = (char) (ch[0] ^ 0x61);
        }
        return ch;
    }

    /**
     * XORs each char in place with a key picked by its index modulo 5, so the keys repeat every
     * five chars. For example, index 7 uses the case-2 key. The result is interned, so equal
     * entries share one instance.
     */
    private static String decodeString(char[] ch) {
        int l = ch.length;
        for (int i = 0; i < l; i++) {
            int k = 0;
            switch (i % 5) {
                case 0: // '\0'
                    k = 11;
                    break;

                case 1: // '\001'
                    k = 45; // '-'
                    break;

                case 2: // '\002'
                    k = 83; // 'S'
                    break;

                case 3: // '\003'
                    k = 52; // '4'
                    break;

                default:
                    k = 97; // 'a'
                    break;
            }
            ch[i] = (char) (ch[i] ^ k);
        }
        return (new String(ch)).intern();
    }

}
