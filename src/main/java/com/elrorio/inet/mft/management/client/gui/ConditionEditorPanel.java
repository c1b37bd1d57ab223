package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.BinaryExpression;
import com.elrorio.util.workflow.BinaryOperator;
import com.elrorio.util.workflow.ConstantExpression;
import com.elrorio.util.workflow.Expression;
import com.elrorio.util.workflow.VariableExpression;
import com.elrorio.util.workflow.operators.NumberEqualsOperator;
import com.elrorio.util.workflow.operators.NumberGreaterOperator;
import com.elrorio.util.workflow.operators.NumberLessOperator;
import com.elrorio.util.workflow.operators.NumberNotEqualOperator;
import com.elrorio.util.workflow.operators.StringNotMatchOperator;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * The node editor of an {@link ExpressionPanel}: a condition "property OPERATOR value" over the
 * trigger event's readable properties (those that the server's workflow puts in a trigger's context,
 * {@code mft.workflow.ContextBuilder}: String, long, int, short, byte, boolean). The property comes
 * from a {@link PropertySelectorPanel}, the operator from an {@link ItemSelectionPanel} (the
 * workflow's operators), the value from a {@link ConstantExpressionPanel} whose field suits the
 * property's type and the operator ({@link OperatorFactoryImpl}).
 */
class ConditionEditorPanel extends JPanel {

    private final PropertySelectorPanel propertySelector;
    private final ItemSelectionPanel operatorSelector;
    private final ConstantExpressionPanel valuePanel;

    /**
     * This stays empty until setTargetClass runs, so findProperty finds nothing before then.
     */
    private ObjectProperty[] properties = new ObjectProperty[0];
    private ExpressionNode node;

    ConditionEditorPanel(EventContext context) {
        Assert.notNull(context);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        propertySelector = new PropertySelectorPanel(this);
        // These five operator classes are the only ones offered. getExpression casts whatever is
        // selected to BinaryOperator.
        operatorSelector = new ItemSelectionPanel(this, new BinaryOperator[]{
                new NumberEqualsOperator(),
                new NumberNotEqualOperator(),
                new NumberGreaterOperator(),
                new NumberLessOperator(),
                new StringNotMatchOperator()});
        valuePanel = new ConstantExpressionPanel();
        add(propertySelector);
        add(operatorSelector);
        add(valuePanel);
    }

    /** Offers the readable properties of the trigger's event class. */
    void setTargetClass(Class targetClass) {
        Assert.notNull(targetClass);
        properties = ExpressionPropertiesPanel.readPropertiesOf(targetClass);
        propertySelector.setProperties(properties);
    }

    /** Shows a node: a comparison of a property with a value is loaded into the fields. */
    void setNode(ExpressionNode node) {
        Assert.notNull(node);
        this.node = node;
        Expression expression = node.getExpression();
        // Only the form "variable OPERATOR constant" is loaded into the fields. Any other
        // expression just clears the property selection, so getExpression keeps returning the
        // node's own expression.
        if (!(expression instanceof BinaryExpression)) {
            propertySelector.clearSelection();
            return;
        }
        BinaryExpression comparison = (BinaryExpression) expression;
        if (!(comparison.getLeftExpression() instanceof VariableExpression)
                || !(comparison.getRightExpression() instanceof ConstantExpression)) {
            propertySelector.clearSelection();
            return;
        }
        propertySelector.selectVariable((VariableExpression) comparison.getLeftExpression());
        operatorSelector.selectItemOf(comparison.getOperator().getClass());
        // The value is loaded only when the variable names an offered property. Otherwise the
        // value field keeps its previous content.
        if (propertySelector.getSelectedProperty() != null) {
            valuePanel.setExpression((ConstantExpression) comparison.getRightExpression());
        }
    }

    /** The comparison set in the fields; the shown node's own expression while no property is chosen. */
    Expression getExpression() {
        ObjectProperty property = propertySelector.getSelectedProperty();
        if (property == null) {
            // Before any node is shown, the condition is the constant true.
            return node != null ? node.toExpression() : new ConstantExpression(Boolean.TRUE);
        }
        return new BinaryExpression(new VariableExpression(property.getName()),
                (BinaryOperator) operatorSelector.getSelectedItem(), valuePanel.getExpression());
    }

    /** Loads the value field for the chosen property's type and operator. */
    static void updateEditor(ConditionEditorPanel editor) {
        ObjectProperty property = editor.propertySelector.getSelectedProperty();
        Object operator = editor.operatorSelector.getSelectedItem();
        // Nothing is loaded until both a property and an operator are chosen.
        if (property == null || operator == null) {
            return;
        }
        // The value field depends on both the property's type and the operator's class, so it is
        // reloaded when either one changes.
        editor.valuePanel.loadEditor(property.getPropertyType(), operator.getClass());
    }

    /** The offered property of the given name, or null. */
    static ObjectProperty findProperty(ConditionEditorPanel editor, String name) {
        for (int i = 0; i < editor.properties.length; i++) {
            // The first property with exactly this name wins.
            if (editor.properties[i].getName().equals(name)) {
                return editor.properties[i];
            }
        }
        return null;
    }

    /** Another property was chosen. */
    static void refresh(ConditionEditorPanel editor) {
        updateEditor(editor);
    }

    /** Another operator was chosen. */
    static void update(ConditionEditorPanel editor) {
        updateEditor(editor);
    }
}
