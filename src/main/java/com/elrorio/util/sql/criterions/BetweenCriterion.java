/*
 * Builds a BETWEEN condition on one field whose two bounds go in as parameters typed by the
 * field's SQL type.
 */
package com.elrorio.util.sql.criterions;

import com.elrorio.util.Assert;
import com.elrorio.util.sql.Criterion;
import com.elrorio.util.sql.Field;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * <code>field BETWEEN ? AND ?</code>, both bounds included.
 */
public class BetweenCriterion implements Criterion {
    private final Field field;
    private final Object lower;
    private final Object upper;

    public BetweenCriterion(Field field, Object lower, Object upper) {
        Assert.notNull(field);
        Assert.notNull(lower);
        Assert.notNull(upper);
        this.field = field;
        this.lower = lower;
        this.upper = upper;
    }

    /**
     * Lower goes to index and upper to index + 1, in the order of the two ? marks in toString;
     * from index 4 it fills 4 and 5 and returns 6.
     */
    public int addTo(PreparedStatement statement, int index) throws SQLException {
        statement.setObject(index, lower, field.getType());
        statement.setObject(index + 1, upper, field.getType());
        return index + 2;
    }

    @Override
    public String toString() {
        return field.getName() + " BETWEEN ? AND ?";
    }
}
