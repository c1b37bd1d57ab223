/*
 * Checks that the condition editor turns a chosen property, operator and value into a comparison
 * expression. Each test reaches the panel's three child panels by position, fills them and reads
 * back getExpression. The second test shows that a node set with setNode wins over whatever the
 * fields hold.
 */
package com.elrorio.inet.mft.management.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.BinaryExpression;
import com.elrorio.util.workflow.ConstantExpression;
import com.elrorio.util.workflow.Context;
import com.elrorio.util.workflow.Variable;
import com.elrorio.util.workflow.VariableExpression;
import com.elrorio.util.workflow.operators.NumberGreaterOperator;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

class ConditionEditorPanelTest {

    /**
     * The node editor writes the chosen property, operator and value each to its own place of the
     * comparison. The event's properties are found by hidden getter-name patterns, so the test hands
     * the property chooser its own.
     */
    @Test
    void editorPutsPropertyOperatorAndValueInTheirOwnPlaces() {
        ConditionEditorPanel editor = new ConditionEditorPanel(new CommonEventContext());
        // The casts assume that children 0, 1 and 2 are the property chooser, the operator chooser
        // and the value panel, in that order; any other order fails here with ClassCastException.
        PropertySelectorPanel properties = (PropertySelectorPanel) editor.getComponent(0);
        ItemSelectionPanel operators = (ItemSelectionPanel) editor.getComponent(1);
        ConstantExpressionPanel value = (ConstantExpressionPanel) editor.getComponent(2);
        properties.setProperties(new ObjectProperty[]{
                new ObjectProperty("name", String.class), new ObjectProperty("size", long.class)});
        ((JComboBox) properties.getComponent(0)).setSelectedIndex(1);
        operators.selectItemOf(NumberGreaterOperator.class);
        value.setExpression(new ConstantExpression(Long.valueOf(7)));

        BinaryExpression comparison = (BinaryExpression) editor.getExpression();
        assertEquals("size", ((VariableExpression) comparison.getLeftExpression()).getVariableName());
        assertTrue(comparison.getOperator() instanceof NumberGreaterOperator);
        // The value may come back as any Number, so it is compared through longValue.
        assertEquals(7L, ((Number) ((ConstantExpression) comparison.getRightExpression()).getValue()).longValue());

        Context context = new Context();
        context.addVariable(new Variable("size", Long.valueOf(8)));
        // With size 8 the comparison evaluates 8 > 7 and yields TRUE, which shows that the
        // operands are not swapped.
        assertEquals(Boolean.TRUE, comparison.compute(context));
    }

    /** A node that is no comparison of a property keeps its own expression, not the comparison in the fields. */
    @Test
    void nodeThatIsNoComparisonKeepsItsOwnExpression() {
        ConditionEditorPanel editor = new ConditionEditorPanel(new CommonEventContext());
        PropertySelectorPanel properties = (PropertySelectorPanel) editor.getComponent(0);
        properties.setProperties(new ObjectProperty[]{
                new ObjectProperty("name", String.class), new ObjectProperty("size", long.class)});
        ((JComboBox) properties.getComponent(0)).setSelectedIndex(1);
        ConstantExpression always = new ConstantExpression(Boolean.TRUE);
        editor.setNode(new ExpressionNode(always));

        assertSame(always, editor.getExpression());
    }
}
