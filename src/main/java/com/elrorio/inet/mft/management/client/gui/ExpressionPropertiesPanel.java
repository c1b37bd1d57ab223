/*
 * Builds a scrollable form with one row per readable property of targetClass whose type is
 * boolean, byte, short, int, long or String, and evaluates a workflow expression against the
 * entered values. On each call evaluate turns the current row values into a new Context of named
 * variables and casts the expression's result to Boolean.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.Context;
import com.elrorio.util.workflow.Expression;
import com.elrorio.util.workflow.Variable;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JScrollPane;

class ExpressionPropertiesPanel extends ContextPanel {

    /**
     * Properties are gathered one type at a time in this order, so rows list all boolean
     * properties first, then byte, and so on; wrapper types such as Integer are not included.
     */
    private static final Class[] SUPPORTED_TYPES = new Class[] {boolean.class, byte.class, short.class, int.class, long.class, String.class};
    private final Expression expression;
    private final PropertyRow[] entries;
    /**
     * Used as the constraint when the scroll pane is added to the BorderLayout.
     */
    private static final String title = fromXorChars(toXorChars(""));

    public ExpressionPropertiesPanel(EventContext context, Class targetClass, Expression expression) {
        super(new BorderLayout(), context);

        Assert.notNull(targetClass);
        Assert.notNull(expression);

        this.expression = expression;
        entries = wrapProperties(readPropertiesOf(targetClass));

        GridBagPanel gridBagPanel = new GridBagPanel();
        for (int i = 0; i < entries.length; i++) {
            entries[i].addTo(gridBagPanel);
        }
        gridBagPanel.setBorder(UITools.createRecommendedBorder());
        add(new JScrollPane(gridBagPanel), title);
    }

    /**
     * The expression must yield a Boolean: another type raises ClassCastException and null raises
     * NullPointerException on unboxing.
     */
    public boolean evaluate() {
        return (Boolean)expression.compute(buildContext());
    }

    /**
     * Each row becomes one variable named after its property, holding the row's current value.
     */
    private Context buildContext() {
        Context result = new Context();
        for (int i = 0; i < entries.length; i++) {
            PropertyRow entry = entries[i];
            result.addVariable(new Variable(entry.getName(), entry.getValue()));
        }
        return result;
    }

    private PropertyRow[] wrapProperties(ObjectProperty[] props) {
        List result = new ArrayList();
        for (int i = 0; i < props.length; i++) {
            ObjectProperty p = props[i];
            result.add(new PropertyRow(this, p));
        }
        return (PropertyRow[])result.toArray(new PropertyRow[result.size()]);
    }

    /**
     * Calls getReadableProperties once per supported type and concatenates the results in
     * SUPPORTED_TYPES order.
     */
    static ObjectProperty[] readPropertiesOf(Class clazz) {
        List properties = new ArrayList();
        for (int i = 0; i < SUPPORTED_TYPES.length; i++) {
            properties.addAll(Arrays.asList(ObjectProperty.getReadableProperties(clazz, SUPPORTED_TYPES[i])));
        }
        return (ObjectProperty[])properties.toArray(new ObjectProperty[properties.size()]);
    }

    /**
     * Only a one-char string has its char XORed with 30; other lengths pass through unchanged.
     */
    private static char[] toXorChars(final String raw) {
        char[] result = raw.toCharArray();
        if (result.length == 1) {
            result[0] ^= 30;
        }
        return result;
    }

    // Reverses the XOR obfuscation of a string constant
    private static String fromXorChars(final char[] xored) {
        // Keys are chosen by index mod 5 and repeat every five chars, so index 3 uses 52; the
        // array is changed in place.
        for (int i = 0; i < xored.length; i++) {
            int k = 0;
            switch (i % 5) {
                case 0:
                    k = 5;
                    break;
                case 1:
                    k = 30;
                    break;
                case 2:
                    k = 31;
                    break;
                case 3:
                    k = 52;
                    break;
                default:
                    k = 30;
                    break;
            }
            xored[i] ^= k;
        }
        return new String(xored).intern();
    }
}
