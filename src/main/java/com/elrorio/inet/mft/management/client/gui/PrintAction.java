/*
 * Prints a component through PrintableComponent.print and reports a PrinterException with a
 * notification. The title, description and error texts are static strings built at class load by
 * toCharBuffer and then decodeChars.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.PrintableComponent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.Component;
import javax.swing.JComponent;
import java.awt.event.ActionEvent;
import java.awt.print.PrinterException;

final class PrintAction extends ContextAction
{
    private static final String printTitle = decodeChars(toCharBuffer(""));
    private static final String printDescription = decodeChars(toCharBuffer(""));
    private static final String printErrorTitle = decodeChars(toCharBuffer(""));
    private static final String printErrorMessage = decodeChars(toCharBuffer(""));
    /**
     * Kept as a Component, but actionPerformed casts it to JComponent, so any other component
     * fails with ClassCastException when the action fires.
     */
    private final Component component;

    public PrintAction(EventContext context, Component component)
    {
        super(context, printTitle, printDescription);
        Assert.notNull(component);
        this.component = component;
    }

    public void actionPerformed(ActionEvent event)
    {
        try
        {
            // Blocks the calling thread for as long as the print call takes.
            PrintableComponent.print((JComponent) component);
        }
        catch(PrinterException e)
        {
            (new Notification(context, printErrorTitle, printErrorMessage)).show();
        }
    }

    /**
     * A one-character input is pre-XORed with '+'; other lengths pass through.
     */
    private static char[] toCharBuffer(String value)
    {
        char chars[] = value.toCharArray();
        if(chars.length == 1)
            chars[0] ^= '+';
        return chars;
    }

    /**
     * XORs index i in place with the key for i % 5 (index 4 uses 43) and interns the result.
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
                key = 34;
                break;
            case 1:
                key = 76;
                break;
            case 2:
                key = 37;
                break;
            case 3:
                key = 112;
                break;
            default:
                key = 43;
                break;
            }
            ac[i] = (char)(ac[i] ^ key);
        }
        return (new String(ac)).intern();
    }
}
