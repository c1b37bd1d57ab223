/*
 * Builds statement text from a table name, the names of the given fields and one entry per value,
 * then prepares it and binds each value with setObject using the matching field's type. The
 * constructor requires non-empty field and value arrays of equal length. addValues, appendFields
 * and appendValues all loop over values.length and index fields by the same position, so they
 * depend on that check. The text is clauses[2], clauses[6] and the table, then clauses[1] and the
 * field list, then clauses[3] and the value entries.
 */
package com.elrorio.util.sql;

import com.elrorio.util.Assert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Insert {
    private final String table;
    private final Field[] fields;
    private final Object[] values;

    /**
     * Fixed text fragments, built once at class load and used by index. Two of them also serve as
     * assertion messages.
     */
    private static final String[] clauses = {decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")),
            decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")),};

    /**
     * A null fields or values array throws NullPointerException on .length before any Assert runs.
     * Empty arrays fail with clauses[5] as the message, and unequal lengths fail with clauses[4].
     */
    public Insert(String table, Field[] fields, Object[] values) {
        Assert.isValidString(table);

        this.table = table;

        Assert.greater(fields.length, 0L, clauses[5]);
        this.fields = fields;

        Assert.greater(values.length, 0L, clauses[5]);
        this.values = values;

        Assert.areEqual(this.fields.length, this.values.length, clauses[4]);
    }

    public PreparedStatement createStatement(Connection connection) throws Exception {
        PreparedStatement preparedStatement = connection.prepareStatement(createClause());
        addValues(preparedStatement);
        return preparedStatement;
    }

    @Override
    public String toString() {
        return createClause();
    }

    private String createClause() {
        StringBuffer buf = new StringBuffer(clauses[2]);
        appendTable(buf);
        appendFields(buf);
        appendValues(buf);
        return buf.toString();
    }

    /**
     * JDBC parameter indices are 1-based, so value i goes to index i + 1 with fields[i]'s type.
     * For example, three values are bound at indices 1, 2 and 3.
     */
    private void addValues(PreparedStatement preparedStatement) throws SQLException {
        for (int i = 0; i < values.length; ++i) {
            preparedStatement.setObject(i + 1, values[i], fields[i].getType());
        }
    }

    private void appendTable(StringBuffer buf) {
        buf.append(clauses[6]).append(table);
    }

    /**
     * clauses[0] goes before every name except the first, so fields a and b give a, clauses[0], b.
     */
    private void appendFields(StringBuffer buf) {
        buf.append(clauses[1]);
        for (int i = 0; i < values.length; ++i) {
            if (i > 0) {
                buf.append(clauses[0]);
            }
            buf.append(fields[i].getName());
        }
        buf.append("");
    }

    /**
     * Writes one entry per value with the same clauses[0] separator, so the parameter count
     * matches what addValues binds.
     */
    private void appendValues(StringBuffer buf) {
        buf.append(clauses[3]);
        for (int i = 0; i < values.length; ++i) {
            if (i > 0) {
                buf.append(clauses[0]);
            }
            buf.append("");
        }
        buf.append("");
    }

    private static char[] toKeyChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (char) 0xb;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; ++i) {
            chars[i] ^= (char) (i % 5 == 0 ? 0x3b : i % 5 == 1 ? 0x3c : i % 5 == 2 ? 0x49 : i % 5 == 3 ? 0x41 : 0xb);
        }
        return new String(chars).intern();
    }
}
