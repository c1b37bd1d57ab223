/*
 * Opens a ClassChooserDialog for a bean class and its properties, then applies the user's choice
 * to the table's model. setColumns must run before the action fires, because actionPerformed
 * passes beanClass and properties to the dialog as they stand. The name and description given to
 * the superclass are static strings built at class load by toCharBuffer and then decodeChars.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class ColumnChooserAction extends ContextAction
{

    private static final String name = decodeChars(toCharBuffer(""));
    private static final String description = decodeChars(toCharBuffer(""));
    private final JTable table;
    /**
     * Stays null until setColumns is called, and so do the properties below.
     */
    private Class beanClass;
    private ObjectProperty properties[];

    public ColumnChooserAction(EventContext context, JTable table)
    {
        super(context, name, description);
        Assert.notNull(table);
        this.table = table;
    }

    public void setColumns(Class beanClass, ObjectProperty properties[])
    {
        Assert.notNull(beanClass);
        this.beanClass = beanClass;
        Assert.notNull(properties);
        this.properties = properties;
    }

    public void actionPerformed(ActionEvent event)
    {
        // The table's model must be an ActionTableModel, or this cast throws before any dialog
        // appears.
        ActionTableModel model = (ActionTableModel)table.getModel();
        ClassChooserDialog dialog = new ClassChooserDialog(context, beanClass, properties);
        // runDialog returns true when the user canceled, so a canceled dialog leaves the model
        // untouched.
        if(runDialog(dialog))
            return;
        model.applySelection(dialog.selectedActionContext());
    }

    /**
     * Shows the dialog, disposes it, and then reports its canceled flag, so true means "do
     * nothing" to actionPerformed.
     */
    private boolean runDialog(ClassChooserDialog dialog)
    {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * A one-character input has its only char XORed with '\030' before decodeChars applies its
     * rotating key; longer inputs pass through unchanged.
     */
    private static char[] toCharBuffer(String value)
    {
        char chars[] = value.toCharArray();
        if(chars.length == 1)
            chars[0] ^= '\030';
        return chars;
    }

    /**
     * Rewrites the array in place, XORing each index i with the key picked by i % 5 (for example,
     * index 7 gives 7 % 5 = 2 and uses key 81), and returns the interned result.
     */
    private static String decodeChars(char ac[])
    {
        // XOR each character with a five-step rotating key
        for(int i = 0; i < ac.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 49;
                break;
            case 1:
                key = 43;
                break;
            case 2:
                key = 81;
                break;
            case 3:
                key = 40;
                break;
            default:
                key = 24;
                break;
            }
            ac[i] = (char)(ac[i] ^ key);
        }
        return (new String(ac)).intern();
    }
}
