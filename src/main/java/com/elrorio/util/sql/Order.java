/*
 * Renders an ordering fragment as text only, with no bound parameters. It joins the field names
 * with clauses[2] and then appends clauses[1] when ascending is true or clauses[0] otherwise. The
 * constructor rejects an empty field array, using clauses[3] as the message.
 */
package com.elrorio.util.sql;

import com.elrorio.util.Assert;

public class Order {
    private final Field[] fields;
    private final boolean ascending;

    private static final String[] clauses = {decode(toKeyChars("")), decode(toKeyChars("")),
            decode(toKeyChars("")), decode(toKeyChars(""))};

    /**
     * A null fields array throws NullPointerException on .length.
     */
    public Order(Field[] fields, boolean ascending) {
        Assert.greater(fields.length, 0L, clauses[3]);

        this.fields = fields;
        this.ascending = ascending;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < fields.length; ++i) {
            if (i > 0) {
                buf.append(clauses[2]);
            }
            buf.append(fields[i].getName());
        }
        // The direction fragment is written once, after all names, so it covers the whole list and
        // is never added per field.
        buf.append(ascending ? clauses[1] : clauses[0]);
        return buf.toString();
    }

    private static char[] toKeyChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (char) 0x70;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; ++i) {
            chars[i] ^= (char) (i % 5 == 0 ? 0x5b : i % 5 == 1 ? 0x60 : i % 5 == 2 ? 0x1a : i % 5 == 3 ? 0x23 : 0x70);
        }
        return new String(chars).intern();
    }
}
