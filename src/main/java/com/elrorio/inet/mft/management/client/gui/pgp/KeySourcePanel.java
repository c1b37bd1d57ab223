/*
 * Form for naming a secret key file, with its password, and a public key file. The secret section
 * is shown only when includeSecretKey is set. Each section has a check box, passed to an
 * EnablingController along with its path field and browse button, and the constructor leaves every
 * laid-out box selected. The path getters return null for an unselected section and otherwise add
 * a fixed suffix to a non-empty path. isCorrect checks the selected sections.
 */
package com.elrorio.inet.mft.management.client.gui.pgp;

import com.elrorio.inet.mft.management.client.gui.FileChooserAction;
import com.elrorio.inet.mft.management.client.gui.FormPanel;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

// Referenced classes of package com.elrorio.inet.mft.management.client.gui.pgp:
//            KeystorePanel

public class KeySourcePanel extends FormPanel
{

    /**
     * When includeSecretKey is false, the secret widgets are still built but never added to the
     * panel. Their check box also stays unselected, so getSecretKeyPath returns null.
     */
    public KeySourcePanel(EventContext context, boolean includeSecretKey)
    {
        super(context, new JPanel());
        boolean flag = KeystorePanel.abortFlag;
        this.includeSecretKey = includeSecretKey;
        secretKeyCheckBox = new JCheckBox();
        secretKeyPathField = new JTextField(15);
        secretKeyBrowseButton = new JButton(new FileChooserAction((new StringResource(this.context, strings[3])).toString(), '\0', createSecretKeyFileChooser(), secretKeyPathField));
        secretPasswordLabel = new JLabel();
        secretPasswordField = new JPasswordField(15);
        publicKeyCheckBox = new JCheckBox();
        publicKeyPathField = new JTextField(15);
        publicKeyBrowseButton = new JButton(new FileChooserAction((new StringResource(this.context, strings[3])).toString(), '\0', createPublicKeyFileChooser(), publicKeyPathField));
        initLabels();
        layoutComponents();
        // If KeystorePanel.abortFlag was set on entry, Event.count is incremented once.
        if(flag)
        {
            int count = Event.count;
            count++;
            Event.count = count;
        }
    }

    /**
     * Returns null when the box is unchecked. Otherwise it returns the typed path through
     * withExtension, so an empty field gives an empty string rather than null.
     */
    public String getSecretKeyPath()
    {
        return secretKeyCheckBox.isSelected() ? withExtension(secretKeyPathField.getText()) : null;
    }

    /**
     * Read whether or not the secret check box is selected.
     */
    public char[] getSecretPassword()
    {
        return secretPasswordField.getPassword();
    }

    public String getPublicKeyPath()
    {
        return publicKeyCheckBox.isSelected() ? withExtension(publicKeyPathField.getText()) : null;
    }

    /**
     * On any failure, shows the verifier's message, focuses the reported component and returns
     * false. A public-only form just needs a non-empty public path when its box is checked.
     */
    public boolean isCorrect()
    {
        try
        {
            if(includeSecretKey && secretKeyCheckBox.isSelected())
            {
                // Passes when either path has non-blank text. For example, a blank secret path
                // with a filled public path passes, but a path of only spaces does not. If
                // abortFlag is clear, the method returns true here and skips the public check.
                ComponentVerifier.isTrue(secretKeyPathField.getText().trim().length() > 0 || publicKeyPathField.getText().trim().length() > 0, secretKeyPathField, strings[5]);
                if(!KeystorePanel.abortFlag)
                    return true;
            }
            if(publicKeyCheckBox.isSelected())
                ComponentVerifier.notEmpty(publicKeyPathField, strings[5]);
        }
        catch(VerificationException ex)
        {
            (new Notification(context, strings[4], ex.getMessage())).show();
            ex.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Shares the extensions filter and the approve-button text with the public chooser, but has
     * its own title and filter description.
     */
    private JFileChooser createSecretKeyFileChooser()
    {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle((new StringResource(context, strings[16])).toString());
        fileChooser.setFileFilter(new SimpleFileFilter((new StringResource(context, strings[17])).toString(), extensions));
        fileChooser.setApproveButtonText((new StringResource(context, strings[2])).toString());
        return fileChooser;
    }

    private JFileChooser createPublicKeyFileChooser()
    {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle((new StringResource(context, strings[1])).toString());
        fileChooser.setFileFilter(new SimpleFileFilter((new StringResource(context, strings[0])).toString(), extensions));
        fileChooser.setApproveButtonText((new StringResource(context, strings[2])).toString());
        return fileChooser;
    }

    /**
     * Appends strings[15] unless the path is empty or already ends with it. For example, with that
     * suffix s, the path "a" becomes "a" followed by s, while "a" followed by s comes back
     * unchanged.
     */
    private String withExtension(String str)
    {
        return str.length() == 0 ? str : ((String) (str.endsWith(strings[15]) ? str : (new StringBuilder(String.valueOf(str))).append(strings[15]).toString()));
    }

    private void initLabels()
    {
        notePanel.addContentLabel((new StringResource(context, strings[6])).toString(), (new StringResource(context, strings[9])).toString());
        secretKeyCheckBox.setText((new StringResource(context, strings[7])).toString());
        secretPasswordLabel.setText((new StringResource(context, strings[10])).toString());
        publicKeyCheckBox.setText((new StringResource(context, strings[8])).toString());
    }

    /**
     * The column and row constraints, and each component's own constraint, come from the strings
     * table. The secret password field is not passed to any EnablingController, and both boxes are
     * selected only after their controllers are created.
     */
    private void layoutComponents()
    {
        contentPanel.setLayout(new MigLayout("", strings[11], strings[14]));
        if(includeSecretKey)
        {
            contentPanel.add(secretKeyCheckBox);
            contentPanel.add(secretKeyPathField, strings[12]);
            contentPanel.add(secretKeyBrowseButton, strings[13]);
            contentPanel.add(secretPasswordLabel);
            contentPanel.add(secretPasswordField, strings[13]);
            new EnablingController(secretKeyCheckBox, new JComponent[] {
                secretKeyPathField, secretKeyBrowseButton
            });
            secretKeyCheckBox.setSelected(true);
        }
        contentPanel.add(publicKeyCheckBox);
        contentPanel.add(publicKeyPathField, strings[12]);
        contentPanel.add(publicKeyBrowseButton);
        new EnablingController(publicKeyCheckBox, new JComponent[] {
            publicKeyPathField, publicKeyBrowseButton
        });
        publicKeyCheckBox.setSelected(true);
    }

    /**
     * XORs each character in place with one of five values chosen by its position modulo 5, then
     * interns the result.
     */
    private static String decode(char ca[])
    {
        int len = ca.length;
        char chs[] = ca;
        for(int i = 0; len > i; i++)
            chs[i] = (char)(chs[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 49 : 30 : 121 : 97 : 58));

        return (new String(chs)).intern();
    }

    /**
     * A one-character string is XORed with the position-4 value before decode(char[]) runs on it.
     */
    private static char[] decode(String s)
    {
        char chs[] = s.toCharArray();
        if(chs.length == 1)
            chs[0] = (char)(chs[0] ^ 49);
        return chs;
    }

    /**
     * Filter patterns used by both choosers. The first entry is the same suffix that withExtension
     * appends.
     */
    private static final String extensions[];
    /**
     * Set once in the constructor. It decides whether the secret section is laid out and
     * validated.
     */
    private final boolean includeSecretKey;
    private final JCheckBox secretKeyCheckBox;
    private final JTextField secretKeyPathField;
    private final JButton secretKeyBrowseButton;
    private final JLabel secretPasswordLabel;
    private final JPasswordField secretPasswordField;
    private final JCheckBox publicKeyCheckBox;
    private final JTextField publicKeyPathField;
    private final JButton publicKeyBrowseButton;
    private static final String strings[] = {
        decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), 
        decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode(""))
    };

    /**
     * strings is declared above this block, so static initialisation has already filled it when
     * strings[15] is read. Moving this block above that field would read a null array.
     */
    static
    {
        extensions = (new String[] {
            strings[15], decode(decode(""))
        });
    }
}
