/*
 * Compares the context variable size with a constant under greater-than and less-than operators,
 * giving the constant once as a String and once as an Integer. Re-adding size with a non-numeric
 * value makes the comparison false rather than throw.
 */
package com.elrorio.util.workflow;

import com.elrorio.util.workflow.operators.NumberGreaterOperator;
import com.elrorio.util.workflow.operators.NumberLessOperator;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ExpressionTest {

    @Test
    void conditionIsComputedOverTheContextsVariables() {
        Context context = new Context();
        context.addVariable(new Variable("size", Long.valueOf(2048)));
        Expression big = new BinaryExpression(new VariableExpression("size"), new NumberGreaterOperator(),
                new ConstantExpression("1024"));
        Expression small = new BinaryExpression(new VariableExpression("size"), new NumberLessOperator(),
                new ConstantExpression(Integer.valueOf(1024)));

        // 2048 > 1024 is true and 2048 < 1024 is false, even though the variable is a Long and the
        // constants are a String and an Integer.
        assertEquals(Boolean.TRUE, big.compute(context));
        assertEquals(Boolean.FALSE, small.compute(context));

        context.addVariable(new Variable("size", "not a number"));
        assertEquals(Boolean.FALSE, big.compute(context));
    }
}
