package com.elrorio.util.workflow;

/**
 * An expression of a trigger's condition, computed over the variables of a {@link Context}.
 */
public interface Expression {

    /**
     * The result's type depends on the expression; the number operators return a Boolean.
     */
    Object compute(Context context);
}
