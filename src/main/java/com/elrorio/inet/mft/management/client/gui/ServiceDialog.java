/*
 * A dialog with no owner, a title looked up from a resource key, and a new DialogModel for the
 * context. Its button bar holds only an OK button bound to the inherited okAction.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.StandardDialog;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

public final class ServiceDialog extends StandardDialog
{

    /**
     * A resource key built at class load and resolved by StringResource in the constructor.
     */
    private static final String title = decodeString(prepareChars(""));

    public ServiceDialog(EventContext context)
    {
        // A null owner means the dialog is not tied to any parent window.
        super(null, (new StringResource(context, title)).toString(), new DialogModel(context), context);
    }

    protected JPanel createButtonBar()
    {
        boolean flag = LicenseTableModel.unused;
        // A single OK button; the 1 is passed to createButtonsPanel as it stands.
        JPanel panel = UITools.createButtonsPanel(new JButton[] {
            new JButton(okAction)
        }, 1);
        // A zero-width empty border removes any padding around the button bar.
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        if(Event.a != 0)
            LicenseTableModel.unused = !flag;
        return panel;
    }

    /**
     * A one-character input is pre-XORed with '\f'; longer inputs are unchanged.
     */
    private static char[] prepareChars(String value)
    {
        char chars[] = value.toCharArray();
        if(chars.length == 1)
            chars[0] ^= '\f';
        return chars;
    }

    /**
     * XORs index i in place with the key for i % 5 (index 6 uses 19) and interns the result.
     */
    private static String decodeString(char ac[])
    {
        // XOR each character with a five-step rotating key
        for(int i = 0; i < ac.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 118;
                break;
            case 1:
                key = 19;
                break;
            case 2:
                key = 68;
                break;
            case 3:
                key = 1;
                break;
            default:
                key = 12;
                break;
            }
            ac[i] = (char)(ac[i] ^ key);
        }
        return (new String(ac)).intern();
    }
}
