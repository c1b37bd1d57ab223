package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.workflow.BinaryExpression;
import com.elrorio.util.workflow.Expression;
import com.elrorio.util.workflow.UnaryExpression;

/**
 * A node of the trigger condition's tree in {@link ExpressionPanel}: it holds one expression and a
 * node for each operand of it (left and right of a {@link BinaryExpression}, the operand of a
 * {@link UnaryExpression}), so that any node can be replaced by the editor's expression and the whole
 * condition built again from the tree.
 */
final class ExpressionNode {

    /**
     * Leaves have no children. A unary expression sets only firstChild, and only a binary
     * expression sets secondChild.
     */
    private Expression expression;
    private ExpressionNode firstChild;
    private ExpressionNode secondChild;

    ExpressionNode(Expression expression) {
        setExpression(expression);
    }

    Expression getExpression() {
        return expression;
    }

    /** Replaces this node's expression; its operands become the node's children. */
    void setExpression(Expression expression) {
        Assert.notNull(expression);
        this.expression = expression;
        // The old children are dropped, so any edits in the previous subtree are lost when the
        // expression is replaced.
        firstChild = null;
        secondChild = null;
        if (expression instanceof BinaryExpression) {
            BinaryExpression binary = (BinaryExpression) expression;
            firstChild = new ExpressionNode(binary.getLeftExpression());
            secondChild = new ExpressionNode(binary.getRightExpression());
        } else if (expression instanceof UnaryExpression) {
            firstChild = new ExpressionNode(((UnaryExpression) expression).getExpression());
        }
    }

    ExpressionNode getFirstChild() {
        return firstChild;
    }

    ExpressionNode getSecondChild() {
        return secondChild;
    }

    /** The expression of this node with its children's current expressions as operands. */
    Expression toExpression() {
        // Built again from the children on every call, e.g. a node for (a AND b) whose second
        // child now holds c gives (a AND c); the stored expression stays unchanged.
        if (expression instanceof BinaryExpression) {
            return new BinaryExpression(firstChild.toExpression(),
                    ((BinaryExpression) expression).getOperator(), secondChild.toExpression());
        }
        if (expression instanceof UnaryExpression) {
            return new UnaryExpression(firstChild.toExpression(), ((UnaryExpression) expression).getOperator());
        }
        // A leaf returns its own instance, not a new one.
        return expression;
    }

    /** The node's text in the tree: the operator of an operation, else the expression. */
    @Override
    public String toString() {
        if (expression instanceof BinaryExpression) {
            return String.valueOf(((BinaryExpression) expression).getOperator());
        }
        if (expression instanceof UnaryExpression) {
            return String.valueOf(((UnaryExpression) expression).getOperator());
        }
        return String.valueOf(expression);
    }
}
