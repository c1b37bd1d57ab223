/*
 * Builds statement text assigning each field a value, prepares it, then binds the values followed
 * by an optional Criterion's parameters. The text is clauses[0] and the table, then clauses[3] and
 * one name with clauses[5] per field separated by clauses[4], then clauses[2] and the criterion
 * when present. Binding follows that same order: values take indices 1 to n and the criterion
 * starts at n + 1.
 */
package com.elrorio.util.sql;

import com.elrorio.util.Assert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Update {
    private final String table;
    private final Field[] fields;
    private final Object[] values;
    private final Criterion criterion;

    private static final String[] clauses = {decode(toKeyChars("")), decode(toKeyChars("")),
            decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars("")),
            decode(toKeyChars(""))};

    /**
     * A null array throws NullPointerException on .length. Empty arrays and unequal lengths all
     * fail with clauses[1] as the message.
     */
    public Update(String table, Field[] fields, Object[] values, Criterion criterion) {
        Assert.isValidString(table);

        this.table = table;

        Assert.greater(fields.length, 0L, clauses[1]);
        this.fields = fields;

        Assert.greater(values.length, 0L, clauses[1]);
        this.values = values;

        Assert.areEqual(this.fields.length, this.values.length, clauses[1]);

        this.criterion = criterion;
    }

    public PreparedStatement createStatement(Connection connection) throws Exception {
        PreparedStatement preparedStatement = connection.prepareStatement(createClause());
        // addValues must run first because its return value is the index where the criterion
        // starts binding.
        addCriterion(preparedStatement, addValues(preparedStatement));
        return preparedStatement;
    }

    @Override
    public String toString() {
        return createClause();
    }

    private String createClause() {
        StringBuffer buf = new StringBuffer(clauses[0]);
        appendTable(buf);
        appendValues(buf);
        appendCriterion(buf);
        return buf.toString();
    }

    /**
     * After the loop i equals values.length, so the method returns n + 1, the next free index. Two
     * values are bound at 1 and 2, and the method returns 3.
     */
    private int addValues(PreparedStatement preparedStatement) throws SQLException {
        int i = 0;
        for (; i < values.length; ++i) {
            preparedStatement.setObject(i + 1, values[i], fields[i].getType());
        }
        return i + 1;
    }

    private void addCriterion(PreparedStatement preparedStatement,
                              int startIndex) throws SQLException {
        if (criterion != null) {
            criterion.addTo(preparedStatement, startIndex);
        }
    }

    private void appendTable(StringBuffer buf) {
        buf.append(table);
    }

    private void appendValues(StringBuffer buf) {
        buf.append(clauses[3]);
        // This loop runs over fields.length while addValues runs over values.length. The
        // constructor's equality check keeps the two in step.
        for (int i = 0; i < fields.length; ++i) {
            if (i > 0) {
                buf.append(clauses[4]);
            }
            buf.append(fields[i].getName()).append(clauses[5]);
        }
    }

    private void appendCriterion(StringBuffer buf) {
        if (criterion != null) {
            buf.append(clauses[2]).append(criterion);
        }
    }

    private static char[] toKeyChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (char) 0x4f;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; ++i) {
            chars[i] ^= (char) (i % 5 == 0 ? 0x38 : i % 5 == 1 ? 0x67 : i % 5 == 2 ? 0x48 : i % 5 == 3 ? 0x52 : 0x4f);
        }
        return new String(chars).intern();
    }
}
