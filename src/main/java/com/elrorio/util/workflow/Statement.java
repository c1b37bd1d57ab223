package com.elrorio.util.workflow;

/**
 * A statement, executed over the variables of a {@link Context}.
 */
public interface Statement {

    /**
     * Returns nothing; its only effect is on the context's variables.
     */
    void execute(Context context);
}
