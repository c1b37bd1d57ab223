/*
 * Pairs a non-negative column index with a sort direction, both fixed at construction. equals and
 * hashCode compare both fields, while toString prints the class and the direction between masked
 * constants and leaves the column out.
 */
package com.elrorio.inet.mft.transport.web.tokens;

import com.elrorio.util.Assert;

/**
 * Represents spotted column, order by which should be used.
 *
 */
public class SortOrderToken implements Token {

    private int column;
    private boolean ascending;

    /**
     * Index 0 is the message for the column check, index 2 the toString prefix and index 1 its
     * separator.
     */
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};

    /**
     * Column 0 is allowed; a negative column fails Assert.greaterOrEqual with STRINGS[0] as the
     * message.
     */
    public SortOrderToken(int column, boolean ascending) {
        Assert.greaterOrEqual(column, 0L, STRINGS[0]);
        this.column = column;
        this.ascending = ascending;
    }

    public boolean isAscending() {
        return ascending;
    }

    public int getColumn() {
        return column;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final SortOrderToken that = (SortOrderToken) o;

        return column == that.column && ascending == that.ascending;

    }

    public int hashCode() {
        int result;
        result = column;
        // For example column 3 ascending gives 29 * 3 + 1 = 88, and column 3 descending gives 87.
        result = 29 * result + (ascending ? 1 : 0);
        return result;
    }

    public String toString() {
        StringBuffer result = new StringBuffer(STRINGS[2]);
        // Appends the Class object's text, not the column number.
        result.append(getClass());
        result.append(STRINGS[1]);
        result.append(isAscending());
        return result.toString();
    }

    /**
     * Only a one-character string is changed, by XOR with 0x33; other lengths pass through
     * unchanged.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x33;
        }
        return chars;
    }

    // Decodes a masked string constant.
    private static String decode(char[] chars) {
        // Key cycles every five positions; the string is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 109; break;
                case 1: key = 56; break;
                case 2: key = 6; break;
                case 3: key = 90; break;
                default: key = 51; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
