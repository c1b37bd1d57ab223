package com.elrorio.util.workflow.statements;

/**
 * Holds the flag that statement loops read.
 */
public final class WhileStatement {

    /**
     * Static, so one value is shared by every loop in the process.
     */
    public static boolean breakFlag;
}
