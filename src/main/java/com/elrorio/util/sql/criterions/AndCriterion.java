/*
 * Joins two criteria with AND, keeping the order of their placeholders in the SQL text the same as
 * the order their values are bound.
 */
package com.elrorio.util.sql.criterions;

import com.elrorio.util.Assert;
import com.elrorio.util.sql.Criterion;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Both criteria hold: <code>(left) AND (right)</code>.
 */
public class AndCriterion implements Criterion {
    private final Criterion left;
    private final Criterion right;

    public AndCriterion(Criterion left, Criterion right) {
        Assert.notNull(left);
        Assert.notNull(right);
        this.left = left;
        this.right = right;
    }

    public int addTo(PreparedStatement statement, int index) throws SQLException {
        // Left binds first, then right starts at the index left returns; a BETWEEN on the left
        // from index 1 fills 1 and 2, so right starts at 3.
        return right.addTo(statement, left.addTo(statement, index));
    }

    @Override
    public String toString() {
        return "(" + left + ") AND (" + right + ")";
    }
}
