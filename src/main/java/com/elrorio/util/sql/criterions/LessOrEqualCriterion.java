/*
 * Matches rows where the field is at most the value, the value included.
 */
package com.elrorio.util.sql.criterions;

import com.elrorio.util.sql.Field;

/**
 * <code>field <= ?</code>
 */
public class LessOrEqualCriterion extends ComparisonCriterion {

    public LessOrEqualCriterion(Field field, Object value) {
        super(field, "<=", value);
    }
}
