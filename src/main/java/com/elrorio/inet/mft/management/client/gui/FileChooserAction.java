/*
 * Shows a file chooser and copies the approved file's absolute path into a text field. The last
 * approved file is remembered, and while it still exists it becomes the chooser's current
 * directory on the next open. The constructor stores the mnemonic under a key built at class load
 * by decodeChars and decodeString.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

public class FileChooserAction extends AbstractAction
{

    private final JFileChooser chooser;
    private final JTextField pathField;
    /**
     * Null until the user first approves a choice, and changed only on approval.
     */
    private File selectedFile;
    private static final String strings = decodeString(decodeChars(""));

    public FileChooserAction(String title, char mnemonic, JFileChooser chooser, JTextField text)
    {
        super(title);
        // The mnemonic char is widened to its int code and boxed as the property value.
        putValue(strings, new Integer(mnemonic));
        Assert.notNull(chooser);
        Assert.notNull(text);
        this.chooser = chooser;
        pathField = text;
        selectedFile = null;
    }

    public void actionPerformed(ActionEvent event)
    {
        // The exists check keeps the chooser from opening at a path removed since the last choice.
        if(selectedFile != null && selectedFile.exists())
            chooser.setCurrentDirectory(selectedFile);
        // 0 is JFileChooser.APPROVE_OPTION, so cancel or error leaves both the field and
        // selectedFile as they were; the dialog has no parent component.
        if(chooser.showOpenDialog(null) == 0)
        {
            selectedFile = chooser.getSelectedFile();
            pathField.setText(selectedFile.getAbsolutePath());
        }
    }

    /**
     * A one-character input is pre-XORed with '4'; other lengths are returned as they are.
     */
    private static char[] decodeChars(String value)
    {
        char chars[] = value.toCharArray();
        if(chars.length == 1)
            chars[0] ^= '4';
        return chars;
    }

    /**
     * XORs each index i in place with the key chosen by i % 5 (index 3 uses 23, index 8 does too)
     * and interns the result.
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
                key = 42;
                break;
            case 1:
                key = 86;
                break;
            case 2:
                key = 76;
                break;
            case 3:
                key = 23;
                break;
            default:
                key = 52;
                break;
            }
            ac[i] = (char)(ac[i] ^ key);
        }
        return (new String(ac)).intern();
    }
}
