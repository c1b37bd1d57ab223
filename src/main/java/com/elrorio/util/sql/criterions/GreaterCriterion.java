/*
 * Compares the field as greater than a single bound value.
 */
package com.elrorio.util.sql.criterions;

import com.elrorio.util.sql.Field;

/**
 * <code>field > ?</code>
 */
public class GreaterCriterion extends ComparisonCriterion {

    public GreaterCriterion(Field field, Object value) {
        super(field, ">", value);
    }
}
