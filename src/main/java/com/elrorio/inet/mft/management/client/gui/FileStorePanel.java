/*
 * Edits a FileStoreServiceDescriptor through one directory text field and a browse button. The
 * button's FileChooserAction writes the chosen directory into that same field. getDescriptor
 * builds a new descriptor from the field's text, and setDescriptor copies a descriptor's directory
 * back into the field. isCorrect rejects an empty field, shows a notification, and focuses the
 * failing component. Resource keys and layout constraints are static strings built at class load
 * by decodeChars and then decodeString.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

final class FileStorePanel extends JPanel
    implements ServiceDescriptorEditor2
{

    /**
     * These keys are resolved through StringResource, ComponentVerifier or Notification, not shown
     * as they are.
     */
    private static final String emptyMessageKey = decodeString(decodeChars(""));
    private static final String errorTitleKey = decodeString(decodeChars(""));
    private static final String actionKey = decodeString(decodeChars(""));
    private static final String infoKey = decodeString(decodeChars(""));
    private static final String chooserTitleKey = decodeString(decodeChars(""));
    private static final String chooserKey = decodeString(decodeChars(""));
    private static final String defaultDirectory = decodeString(decodeChars(""));
    private final EventContext context;
    private final JLabel infoLabel;
    private final JTextField directoryField;
    private final JButton browseButton;
    /**
     * strings[0] and strings[1] are BorderLayout constraints used in layoutComponents, and
     * strings[2] is returned by toString.
     */
    private static final String strings[] = {
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
    };

    public FileStorePanel(EventContext context)
    {
        super();
        boolean flag = AbstractEventHandlerBase.flowFlag;
        Assert.notNull(context);
        this.context = context;
        infoLabel = new MarkedLabel();
        // The field starts out holding defaultDirectory until setDescriptor replaces it.
        directoryField = new JTextField(defaultDirectory);
        // directoryField must be assigned before this line because FileChooserAction asserts its
        // text field is not null; the first char of the chooserKey resource becomes the mnemonic,
        // and charAt(0) throws if that resource resolves to an empty string.
        browseButton = new JButton(new FileChooserAction((new StringResource(this.context, actionKey)).toString(), (new StringResource(this.context, chooserKey)).toString().charAt(0), createChooser(), directoryField));
        // Runs after all fields are set, because createFormPanel adds infoLabel, directoryField
        // and browseButton.
        populateInfo();
        layoutComponents();
        if(Event.a != 0)
            AbstractEventHandlerBase.flowFlag = !flag;
    }

    public FileStorePanel(EventContext context, FileStoreServiceDescriptor descriptor)
    {
        this(context);
        setDescriptor(descriptor);
    }

    /**
     * Callers can use this to check a descriptor before setDescriptor, which casts without
     * checking.
     */
    public boolean accepts(ServiceDescriptor descriptor)
    {
        return descriptor instanceof FileStoreServiceDescriptor;
    }

    public ServiceDescriptor getDescriptor()
    {
        // Builds a new descriptor on every call from the field's current text, without validation;
        // isCorrect is the separate check.
        return new FileStoreServiceDescriptor(directoryField.getText());
    }

    public void setDescriptor(ServiceDescriptor descriptor)
    {
        // Any descriptor other than a FileStoreServiceDescriptor throws ClassCastException here.
        FileStoreServiceDescriptor fileStoreDescriptor = (FileStoreServiceDescriptor)descriptor;
        directoryField.setText(fileStoreDescriptor.getDirectory());
    }

    /**
     * Does nothing, so the directory field keeps its current text.
     */
    public void reset()
    {
    }

    public boolean isCorrect()
    {
        try
        {
            // Throws VerificationException when the field is empty, with a message taken from
            // emptyMessageKey.
            ComponentVerifier.notEmpty(directoryField, emptyMessageKey);
            return true;
        }
        catch(VerificationException exception)
        {
            (new Notification(context, errorTitleKey, exception.getMessage())).show();
            // Moves focus to the component named by the exception, which here is the directory
            // field.
            exception.getComponent().requestFocus();
            return false;
        }
    }

    public String toString()
    {
        return strings[2];
    }

    private JFileChooser createChooser()
    {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle((new StringResource(context, chooserTitleKey)).toString());
        // 1 is JFileChooser.DIRECTORIES_ONLY, so only directories can be chosen.
        fileChooser.setFileSelectionMode(1);
        return fileChooser;
    }

    private void populateInfo()
    {
        infoLabel.setText((new StringResource(context, infoKey)).toString());
    }

    private void layoutComponents()
    {
        setLayout(new BorderLayout());
        // The form sits in a scroll pane, placed by the constraint in strings[1]; the button bar
        // is placed by strings[0].
        add(new JScrollPane(createFormPanel()), strings[1]);
        add(createButtonBar(), strings[0]);
    }

    private JPanel createFormPanel()
    {
        StandardPanel panel = new StandardPanel();
        panel.addTextField(infoLabel, directoryField, browseButton);
        panel.finish();
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel createButtonBar()
    {
        // Passes an empty button array, so the bar holds no buttons.
        return UITools.createButtonsPanel(new JButton[0], 2);
    }

    /**
     * A one-character input is pre-XORed with 'n'; longer inputs are unchanged.
     */
    private static char[] decodeChars(String value)
    {
        char chars[] = value.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 'n';
        return chars;
    }

    /**
     * XORs index i in place with the key for i % 5 (index 5 uses 43, like index 0) and interns the
     * result.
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
                key = 43;
                break;
            case 1:
                key = 123;
                break;
            case 2:
                key = 76;
                break;
            case 3:
                key = 46;
                break;
            default:
                key = 110;
                break;
            }
            ac[i] = (char)(ac[i] ^ key);
        }
        return (new String(ac)).intern();
    }

}
