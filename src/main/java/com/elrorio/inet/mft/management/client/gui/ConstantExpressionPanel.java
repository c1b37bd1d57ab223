/*
 * Panel that hosts one value editor for a constant expression, built by OperatorFactoryImpl for
 * the given value and item types.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.workflow.ConstantExpression;

import java.awt.FlowLayout;

import javax.swing.JPanel;

public final class ConstantExpressionPanel
        extends JPanel {

    private ValueComponent editor;

    public ConstantExpressionPanel() {
        super(new FlowLayout(FlowLayout.LEFT));
        setVisible(false);
    }

    /**
     * Must be called before the other methods, which use editor without a null check; it replaces
     * any earlier editor and makes the hidden panel visible.
     */
    public void loadEditor(Class valueType, Class itemType) {
        removeAll();
        editor = new OperatorFactoryImpl().createEditor(valueType, itemType);
        add(editor.getComponent());
        revalidate();
        repaint();
        setVisible(true);
    }

    public ConstantExpression getExpression() {
        Object value = editor.getValue();
        return new ConstantExpression(value);
    }

    public void setExpression(ConstantExpression expression) {
        Object value = expression.getValue();
        editor.setValue(value);
    }

    @Override
    public void setEnabled(boolean enable) {
        editor.getComponent().setEnabled(enable);
        super.setEnabled(enable);
    }
}
