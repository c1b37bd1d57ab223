/*
 * Editor for one value whose input control depends on a declared type: a true/false radio pair for
 * primitive boolean, an IntegerSpinner for primitive byte, short, int and long, and a text field
 * for String. setValueType must be called first; it swaps in the matching control and shows the
 * panel, which starts hidden. getValue reads from the control chosen by valueType, while setValue
 * picks the control from the runtime class of its argument.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.elements.IntegerSpinner;

import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public final class ValueEditorPanel extends JPanel
{

    private static final int SPINNER_COLUMNS = 5;
    private static final int TEXT_FIELD_COLUMNS = 15;
    private final JRadioButton trueButton;
    private final JRadioButton falseButton;
    private final IntegerSpinner spinner;
    private final JTextField textField;
    /**
     * Null until setValueType runs; until then getValue matches no branch and returns a fresh
     * plain Object.
     */
    private Class valueType;
    private static final String UNSUPPORTED_TYPE_MESSAGE = decode(toKeyChars(""));

    public ValueEditorPanel()
    {
        // FlowLayout(0) aligns the single visible control to the left.
        super(new FlowLayout(0));
        trueButton = new JRadioButton(Boolean.TRUE.toString());
        falseButton = new JRadioButton(Boolean.FALSE.toString());
        ButtonGroup buttongroup = new ButtonGroup();
        buttongroup.add(trueButton);
        buttongroup.add(falseButton);
        trueButton.setSelected(true);
        // One spinner serves all four integer widths, so its bounds span the full long range,
        // Long.MIN_VALUE to Long.MAX_VALUE.
        spinner = new IntegerSpinner(0x8000000000000000L, 0x7fffffffffffffffL);
        spinner.setIntValue(0);
        spinner.setColumns(5);
        textField = new JTextField(15);
        // Hidden until setValueType adds a control.
        setVisible(false);
    }

    /**
     * Types are matched by identity with the primitive classes, so Boolean.class or Integer.class
     * do not match and reach the IllegalArgumentException. Because removeAll runs first, an
     * unsupported type leaves the panel with no control.
     */
    public void setValueType(Class class1)
    {
        int i = AbstractPropertyPanel.instanceCount;
        Assert.notNull(class1);
        valueType = class1;
        removeAll();
        if(valueType == Boolean.TYPE)
        {
            add(trueButton);
            add(falseButton);
            if(i == 0)
            {
                revalidate();
                repaint();
                setVisible(true);
                return;
            }
        }
        if(isNumericType(valueType))
        {
            add(spinner);
            if(i == 0)
            {
                revalidate();
                repaint();
                setVisible(true);
                return;
            }
        }
        if(valueType == String.class)
        {
            add(textField);
            if(i == 0)
            {
                revalidate();
                repaint();
                setVisible(true);
                return;
            }
        }
        throw new IllegalArgumentException(UNSUPPORTED_TYPE_MESSAGE);
    }

    public Object getValue()
    {
        int i = AbstractPropertyPanel.instanceCount;
        Object obj = new Object();
        if(valueType == Boolean.TYPE)
        {
            // Returns the shared Boolean constants rather than new instances.
            obj = trueButton.isSelected() ? ((Object) (Boolean.TRUE)) : Boolean.FALSE;
            if(i == 0)
                return ((Object) (obj));
        }
        if(isNumericType(valueType))
        {
            obj = spinner.getValue();
            if(i == 0)
                return ((Object) (obj));
        }
        if(valueType == String.class)
            obj = textField.getText();
        return obj;
    }

    public void setValue(Object obj)
    {
        int i = AbstractPropertyPanel.instanceCount;
        // Dispatch is on the argument's runtime class, not on valueType, so a Number goes into the
        // spinner even while the text field is shown. Anything that is neither a Boolean nor a
        // Number is written into the text field via toString(), and null fails there with a
        // NullPointerException.
        if(obj instanceof Boolean)
        {
            if(((Boolean)obj).booleanValue())
            {
                trueButton.setSelected(true);
                if(i != 0)
                    falseButton.setSelected(true);
            } else
            {
                falseButton.setSelected(true);
            }
            if(i == 0)
                return;
        }
        if(obj instanceof Number)
        {
            spinner.setValue(obj);
            if(i == 0)
                return;
        }
        textField.setText(obj.toString());
    }

    @Override
    public void setEnabled(boolean flag)
    {
        // All four controls are switched, including any not currently added, so a later
        // setValueType shows them in the same enabled state.
        trueButton.setEnabled(flag);
        falseButton.setEnabled(flag);
        spinner.setEnabled(flag);
        textField.setEnabled(flag);
        super.setEnabled(flag);
    }

    private boolean isNumericType(Class class1)
    {
        // Only the four primitive integer classes count; wrapper classes and float or double fall
        // through.
        return class1 == Byte.TYPE || class1 == Short.TYPE || class1 == Integer.TYPE || class1 == Long.TYPE;
    }

    private static char[] toKeyChars(String s)
    {
     // Only single-character input gets the extra XOR with 2.
     char ac[] = s.toCharArray();
    if(ac.length == 1)
    ac[0] ^= 2;
    return ac;
    }

    // Reverses the XOR obfuscation of the string constants
    private static String decode(char ac[])
      {
        // In-place XOR with five keys chosen by index modulo 5, e.g. index 5 wraps to 0 and uses
        // key 107; the interned result is returned.
        int i = 0;
        int j = ac.length;
        char ac1[] = ac;
        for(; j > i; i++)
          {
            char ac2[] = ac1;
            int k = i;
            int key;
            switch(i % 5)
              {
                case 0:
                  key = 107;
                  break;

                case 1:
                  key = 12;
                  break;

                case 2:
                  key = 76;
                  break;

                case 3:
                  key = 126;
                  break;

                default:
                  key = 2;
                  break;
              }
            ac2[k] = (char)(ac2[k] ^ key);
          }

        return (new String(ac1)).intern();
      }
}
