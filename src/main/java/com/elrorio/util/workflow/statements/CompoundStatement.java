/*
 * Runs a fixed sequence of statements in order against one shared Context, keeping a cloned array
 * so later changes to the caller's array do not affect it.
 */
package com.elrorio.util.workflow.statements;

import com.elrorio.util.workflow.Context;
import com.elrorio.util.workflow.Statement;

public final class CompoundStatement
        implements Statement {
    private Statement[] statements;

    public CompoundStatement(Statement[] sts) {
        setStatements(sts);
    }

    public CompoundStatement() {
        this(new Statement[0]);
    }

    public Statement[] getStatements() {
        return statements.clone();
    }

    public void setStatements(Statement[] sts) {
        statements = sts.clone();
    }

    public void execute(Context context) {
        // The flag is read once, before the loop; if it is set then, only the first statement
        // runs.
        boolean stop = WhileStatement.breakFlag;
        for (int i = 0; i < statements.length; i++) {
            statements[i].execute(context);
            if (stop)
                break;
        }
    }
}
