/*
 * A Swing action that resets an HttpConfigurationPanel to its default configuration. Its button
 * text is resolved through StringResource from a constant built by the decode helpers. When
 * triggered, it fetches the panel's default configuration and applies it back to the same panel
 * through the panel's static accessors.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RefreshAction extends AbstractAction
{

    //region Members

    private final HttpConfigurationPanel dialog;

    //endregion

    //region Constants

    private static final String label = decode(toChars(""));

    //endregion

    //region Constructor

    public RefreshAction(EventContext context, HttpConfigurationPanel dialog)
    {
        // The label is localized through the event context before it is given to AbstractAction as
        // the action name.
        super(new StringResource(context, label).toString());
        Assert.notNull(dialog);
        this.dialog = dialog;
    }

    //endregion
    public void actionPerformed(ActionEvent e)
    {
        // Any edits made in the panel are replaced by the defaults. Nothing here asks the user to
        // confirm first.
        HttpConfigurationPanel.applyConfiguration(dialog, HttpConfigurationPanel.getDefaultConfiguration(dialog));
    }

    //region String decoding

    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();

        // Only a one-character string has its character XORed with 0x76. Other lengths pass
        // through unchanged.
        if (chars.length == 1)
        {
            chars[0] ^= 0x76;
        }

        return chars;
    }

    private static String decode(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int key;

            // The key cycles by index modulo 5 through 67, 42, 61, 98, 118. Index 6 gives 6 % 5 =
            // 1, so its key is 42.
            switch (i % 5)
            {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 118;
                    break;
            }

            chars[i] = (char)(chars[i] ^ key);
        }

        // The chars are changed in place before the String is built, and intern makes equal
        // results share one instance.
        return new String(chars).intern();
    }

    //endregion
}
