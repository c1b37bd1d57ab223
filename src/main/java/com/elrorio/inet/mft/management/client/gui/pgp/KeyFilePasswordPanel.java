/*
 * Form for choosing a key file and entering its password, used as the content of the import
 * dialog. The path can be typed, or picked through a file chooser that writes the selection into
 * the path field. The password is read separately as a char array. isCorrect requires only a
 * non-empty path, so an empty password is accepted.
 */
package com.elrorio.inet.mft.management.client.gui.pgp;

import com.elrorio.inet.mft.management.client.gui.FileChooserAction;
import com.elrorio.inet.mft.management.client.gui.FormPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

// Referenced classes of package com.elrorio.inet.mft.management.client.gui.pgp:

public class KeyFilePasswordPanel extends FormPanel
{

    /**
     * The fields must exist before the browse action is built, because its chooser writes into
     * filePathField. initLabels and layoutComponents run last because both use the finished
     * components.
     */
    public KeyFilePasswordPanel(EventContext context)
    {
        super(context, new JPanel());
        fileLabel = new MarkedLabel();
        filePathField = new JTextField(15);
        fileBrowseButton = new JButton(new FileChooserAction((new StringResource(this.context, strings[6])).toString(), '\0', createFileChooser(), filePathField));
        passwordLabel = new JLabel();
        passwordField = new JPasswordField(15);
        initLabels();
        layoutComponents();
    }

    public String getFilePath()
    {
        return filePathField.getText();
    }

    public char[] getPassword()
    {
        // JPasswordField.getPassword returns a new array on each call, so the caller owns what it
        // receives.
        return passwordField.getPassword();
    }

    /**
     * On an empty path, shows the verifier's message, moves focus to the failing component and
     * returns false. No other field is checked.
     */
    public boolean isCorrect()
    {
        try
        {
            ComponentVerifier.notEmpty(filePathField, strings[8]);
        }
        catch(VerificationException ex)
        {
            (new Notification(context, strings[7], ex.getMessage())).show();
            ex.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    /**
     * The chooser shows only files that match the extensions array, under a described filter.
     */
    private JFileChooser createFileChooser()
    {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle((new StringResource(context, strings[4])).toString());
        fileChooser.setFileFilter(new SimpleFileFilter((new StringResource(context, strings[5])).toString(), extensions));
        return fileChooser;
    }

    private void initLabels()
    {
        notePanel.addContentLabel((new StringResource(context, strings[2])).toString(), (new StringResource(context, strings[3])).toString());
        fileLabel.setText((new StringResource(context, strings[1])).toString());
        passwordLabel.setText((new StringResource(context, strings[0])).toString());
    }

    private void layoutComponents()
    {
        // The layout constraints are empty. The column and row constraints, and each component's
        // own constraint, come from the strings table.
        contentPanel.setLayout(new MigLayout("", strings[11], strings[9]));
        contentPanel.add(fileLabel);
        contentPanel.add(filePathField, strings[10]);
        contentPanel.add(fileBrowseButton, strings[12]);
        contentPanel.add(passwordLabel);
        contentPanel.add(passwordField, strings[10]);
    }

    /**
     * Same in-place five-value XOR followed by intern as the other forms use, but with this
     * class's own values.
     */
    private static String decode(char chars[])
    {
        int length = chars.length;
        char buffer[] = chars;
        for(int index = 0; length > index; index++)
            buffer[index] = (char)(buffer[index] ^ (index % 5 != 0 ? index % 5 != 1 ? index % 5 != 2 ? index % 5 != 3 ? 53 : 77 : 69 : 24 : 22));

        return (new String(buffer)).intern();
    }

    /**
     * A one-character string is XORed with the position-4 value before decode(char[]) runs on it.
     */
    private static char[] decode(String s)
    {
        char chs[] = s.toCharArray();
        if(chs.length == 1)
            chs[0] = (char)(chs[0] ^ 53);
        return chs;
    }

    /**
     * Filter patterns for the file chooser. The static block fills them when the class loads,
     * before any instance creates a chooser.
     */
    private static final String extensions[];
    private final JLabel fileLabel;
    private final JTextField filePathField;
    private final JButton fileBrowseButton;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private static final String strings[] = {
        decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), 
        decode(decode("")), decode(decode("")), decode(decode(""))
    };

    static
    {
        extensions = (new String[] {
            decode(decode("")), decode(decode(""))
        });
    }
}
