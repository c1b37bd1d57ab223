/*
 * Builds statement text from a table name and an optional Criterion, then prepares it on a JDBC
 * Connection and lets the Criterion bind its own parameters. createClause is the one place the
 * text is assembled, so createStatement and toString yield the same string. The text is
 * clauses[1], clauses[0] and the table, followed by clauses[2] and the criterion's toString only
 * when a criterion is present.
 */
package com.elrorio.util.sql;

import com.elrorio.util.Assert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Delete {
    private final String table;
    private final Criterion criterion;

    /**
     * Fixed text fragments, built once when the class loads, which createClause and its helpers
     * pick by index.
     */
    private static final String[] clauses = {decode(toKeyChars("")), decode(toKeyChars("")),
            decode(toKeyChars(""))};

    /**
     * table must pass Assert.isValidString. criterion may be null, in which case the text has no
     * criterion part and nothing is bound.
     */
    public Delete(String table, Criterion criterion) {
        Assert.isValidString(table);

        this.table = table;
        this.criterion = criterion;
    }

    public PreparedStatement createStatement(Connection connection) throws Exception {
        PreparedStatement preparedStatement = connection.prepareStatement(createClause());
        addCriterion(preparedStatement);
        return preparedStatement;
    }

    @Override
    public String toString() {
        return createClause();
    }

    private String createClause() {
        StringBuffer buf = new StringBuffer(clauses[1]);
        appendTable(buf);
        appendCriterion(buf);
        return buf.toString();
    }

    private void addCriterion(PreparedStatement preparedStatement)
            throws SQLException {
        if (criterion != null) {
            // Binding starts at index 1 because the text before the criterion adds no parameters.
            criterion.addTo(preparedStatement, 1);
        }
    }

    private void appendTable(StringBuffer buf) {
        buf.append(clauses[0]).append(table);
    }

    private void appendCriterion(StringBuffer buf) {
        if (criterion != null) {
            buf.append(clauses[2]).append(criterion);
        }
    }

    private static char[] toKeyChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (char) 0x20;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by position mod 5 and returns the interned result.
     */
    private static String decode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; ++i) {
            chars[i] ^= (char) (i % 5 == 0 ? 0x7 : i % 5 == 1 ? 0x4c : i % 5 == 2 ? 0x56 : 0x20);
        }
        return new String(chars).intern();
    }
}
