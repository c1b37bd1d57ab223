/*
 * Builds statement text from a field list, a table, an optional Criterion and an optional Order,
 * then prepares it and lets the Criterion bind its parameters. The text is clauses[1] and the
 * field names, then clauses[2] and the table, then clauses[3] and the criterion when it is set,
 * and clauses[0] and the Order's text when that is set. Only the Criterion contributes bound
 * parameters. Order and the field names are plain text, which is why binding can start at index 1.
 */
package com.elrorio.util.sql;

import com.elrorio.util.Assert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Select {
    private final String table;
    private final Field[] fields;
    private final Criterion criterion;
    private final Order order;

    /**
     * Fixed text fragments, built once at class load and used by index in createClause's helpers.
     */
    private static final String[] clauses = {decode(toKeyChars("")), decode(toKeyChars("")),
            decode(toKeyChars("")), decode(toKeyChars("")), decode(toKeyChars(""))};

    /**
     * table must pass Assert.isValidString, and fields must be non-null but may be empty.
     * criterion and order may each be null, which drops their part of the text.
     */
    public Select(String table, Field[] fields, Criterion criterion, Order order) {
        Assert.isValidString(table);
        this.table = table;

        Assert.notNull(fields);
        this.fields = fields;

        this.criterion = criterion;
        this.order = order;
    }

    public PreparedStatement createStatement(Connection connection)
            throws Exception {
        PreparedStatement preparedStatement = connection.prepareStatement(createClause());
        addCriterion(preparedStatement);
        return preparedStatement;
    }

    @Override
    public String toString() {
        return createClause();
    }

    /**
     * The append order fixes the statement layout. The criterion must come before the ordering
     * because Criterion parameters are bound by position from index 1.
     */
    private String createClause() {
        StringBuffer buf = new StringBuffer(clauses[1]);
        appendFields(buf);
        appendTable(buf);
        appendCriterion(buf);
        appendOrderBy(buf);
        return buf.toString();
    }

    private void addCriterion(PreparedStatement preparedStatement)
            throws SQLException {
        if (criterion != null) {
            criterion.addTo(preparedStatement, 1);
        }
    }

    private void appendFields(StringBuffer buf) {
        if (fields.length == 0) {
            buf.append("");
        } else {
            // Names are joined with clauses[4]. For fields x, y and z the result is x, clauses[4],
            // y, clauses[4], z.
            for (int i = 0; i < fields.length; ++i) {
                if (i > 0) {
                    buf.append(clauses[4]);
                }
                buf.append(fields[i].getName());
            }
        }
    }

    private void appendTable(StringBuffer buf) {
        buf.append(clauses[2]).append(table);
    }

    private void appendCriterion(StringBuffer buf) {
        if (criterion != null) {
            buf.append(clauses[3]).append(criterion);
        }
    }

    private void appendOrderBy(StringBuffer buf) {
        if (order != null) {
            // Order.toString supplies the names and direction, and clauses[0] comes in front of it
            // here.
            buf.append(clauses[0]).append(order);
        }
    }

    private static char[] toKeyChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (char) 0xe;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; ++i) {
            chars[i] ^= (char) (i % 5 == 0 ? 0x76 : i % 5 == 1 ? 0x14 : i % 5 == 2 ? 0x43 : i % 5 == 3 ? 0x5a : 0xe);
        }
        return new String(chars).intern();
    }
}
