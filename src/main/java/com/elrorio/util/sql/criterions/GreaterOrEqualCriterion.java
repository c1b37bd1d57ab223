/*
 * Matches rows where the field is at least the value, the value included.
 */
package com.elrorio.util.sql.criterions;

import com.elrorio.util.sql.Field;

/**
 * <code>field >= ?</code>
 */
public class GreaterOrEqualCriterion extends ComparisonCriterion {

    public GreaterOrEqualCriterion(Field field, Object value) {
        super(field, ">=", value);
    }
}
