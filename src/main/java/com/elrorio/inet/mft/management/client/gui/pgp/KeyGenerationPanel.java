/*
 * Form collecting the settings for a new key: a required user name, an optional e-mail address, a
 * key size of 1024 or 2048 bits, and an algorithm picked from a fixed list. The getters read the
 * current widget values directly. isCorrect checks only that the user name is not empty. Labels
 * and layout are applied once, in the constructor.
 */
package com.elrorio.inet.mft.management.client.gui.pgp;

import com.elrorio.inet.mft.management.client.gui.FormPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

// Referenced classes of package com.elrorio.inet.mft.management.client.gui.pgp:

public class KeyGenerationPanel extends FormPanel
{

    /**
     * The combo boxes are filled from keySizes and algorithms. Static initialisation has set both
     * before any instance exists, and a JComboBox built from an array starts with the first entry
     * selected.
     */
    public KeyGenerationPanel(EventContext context)
    {
        super(context, new JPanel());
        userNameLabel = new MarkedLabel();
        userNameField = new JTextField(15);
        emailLabel = new JLabel();
        emailField = new JTextField(15);
        keySizeLabel = new JLabel();
        keySizeComboBox = new JComboBox(keySizes);
        algorithmLabel = new JLabel();
        algorithmComboBox = new JComboBox(algorithms);
        initLabels();
        layoutComponents();
    }

    public String getUserName()
    {
        return userNameField.getText();
    }

    public String getEmail()
    {
        return emailField.getText();
    }

    /**
     * The cast holds because the combo box holds only Integer entries from keySizes and is not
     * made editable. For example, choosing the second entry returns 2048.
     */
    public int getKeySize()
    {
        return ((Integer)keySizeComboBox.getSelectedItem()).intValue();
    }

    /**
     * Returns one of the algorithms strings, since those are the only entries the combo box holds.
     */
    public String getAlgorithm()
    {
        return algorithmComboBox.getSelectedItem().toString();
    }

    /**
     * Only the user name is verified. On failure, the message is shown, focus moves to the field
     * and false is returned.
     */
    public boolean isCorrect()
    {
        try
        {
            ComponentVerifier.notEmpty(userNameField, strings[10]);
        }
        catch(VerificationException ex)
        {
            (new Notification(context, strings[11], ex.getMessage())).show();
            ex.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    private void initLabels()
    {
        notePanel.addContentLabel((new StringResource(context, strings[4])).toString(), (new StringResource(context, strings[3])).toString());
        userNameLabel.setText((new StringResource(context, strings[1])).toString());
        emailLabel.setText((new StringResource(context, strings[2])).toString());
        keySizeLabel.setText((new StringResource(context, strings[5])).toString());
        algorithmLabel.setText((new StringResource(context, strings[0])).toString());
    }

    /**
     * Components are added in label-then-control order. Where each one lands depends on the
     * constraints from the strings table.
     */
    private void layoutComponents()
    {
        contentPanel.setLayout(new MigLayout("", strings[9], strings[8]));
        contentPanel.add(userNameLabel);
        contentPanel.add(userNameField, strings[6]);
        contentPanel.add(emailLabel);
        contentPanel.add(emailField, strings[6]);
        contentPanel.add(keySizeLabel);
        contentPanel.add(keySizeComboBox, strings[7]);
        contentPanel.add(algorithmLabel);
        contentPanel.add(algorithmComboBox);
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
            chs[i] = (char)(chs[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 86 : 6 : 85 : 102 : 106));

        return (new String(chs)).intern();
    }

    /**
     * A one-character string is XORed with the position-4 value before decode(char[]) runs on it.
     */
    private static char[] decode(String s)
    {
        char chs[] = s.toCharArray();
        if(chs.length == 1)
            chs[0] = (char)(chs[0] ^ 86);
        return chs;
    }

    /**
     * Offered key sizes in bits. Their order is the combo box order, so 1024 is selected until the
     * user changes it.
     */
    private static final Integer keySizes[] = {
        new Integer(1024), new Integer(2048)
    };
    private final JLabel userNameLabel;
    private final JTextField userNameField;
    private final JLabel emailLabel;
    private final JTextField emailField;
    private final JLabel keySizeLabel;

    /**
     * Static initialisers run in textual order. This block calls only decode, so it does not
     * depend on strings, which is declared further down.
     */
    static
    {
        algorithms = (new String[] {
            decode(decode("")), decode(decode(""))
        });
    }

    private final JComboBox keySizeComboBox;
    private final JLabel algorithmLabel;
    private final JComboBox algorithmComboBox;
    private static final String algorithms[];
    private static final String strings[] = {
        decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), 
        decode(decode("")), decode(decode(""))
    };

    
}
