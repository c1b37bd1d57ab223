/*
 * Shared base for the comparisons of a field with one value: subclasses give only the operator,
 * and this class writes the text and binds the value with the field's SQL type.
 */
package com.elrorio.util.sql.criterions;

import com.elrorio.util.Assert;
import com.elrorio.util.sql.Criterion;
import com.elrorio.util.sql.Field;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Compares a field with a value: <code>field OPERATOR ?</code>.
 */
abstract class ComparisonCriterion implements Criterion {
    private final Field field;
    private final String operator;
    private final Object value;

    ComparisonCriterion(Field field, String operator, Object value) {
        Assert.notNull(field);
        Assert.notNull(value);
        this.field = field;
        this.operator = operator;
        this.value = value;
    }

    /**
     * Only one placeholder, so the next criterion starts at index + 1.
     */
    public int addTo(PreparedStatement statement, int index) throws SQLException {
        statement.setObject(index, value, field.getType());
        return index + 1;
    }

    @Override
    public String toString() {
        // For a field named age and the operator >= this gives "age >= ?".
        return field.getName() + ' ' + operator + " ?";
    }
}
