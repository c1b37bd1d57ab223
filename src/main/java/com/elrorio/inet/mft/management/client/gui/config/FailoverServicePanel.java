/*
 * Shows and edits a FailoverServiceConfiguration as a Swing panel. It has an enable check box,
 * connection fields for a manager (host, port, timeout in seconds, password with confirmation), an
 * optional substitution text and one action button. The constructor builds the widgets, sets their
 * texts, wires the controllers and layout, and only then loads the given configuration into them.
 * getConfiguration and getManagerConfiguration build new value objects from the current widget
 * state on each call. verify and verifyAll check that state: the first reports a problem to the
 * user, the second throws it to the caller.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.DisablingController;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class FailoverServicePanel extends ContextPanel {

    /**
     * Converts between the timeout spinner, which holds seconds, and ManagerConfiguration, which
     * holds milliseconds. For example, 5 in the spinner becomes 5000 ms; loading 5500 ms gives
     * 5500 / 1000 = 5, because long division drops the remainder.
     */
    private static final long millisPerSecond = 1000;

    private final JCheckBox enabledBox;

    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmLabel;
    private final JPasswordField confirmField;

    private final JCheckBox substitutionBox;
    private final JTextField substitutionField;
    private final JButton actionButton;


    public FailoverServicePanel(EventContext context, FailoverServiceConfiguration configuration) {
        super(context);
        this.enabledBox = new JCheckBox();
        this.hostLabel = new MarkedLabel();
        this.hostField = new JTextField();
        this.portLabel = new JLabel();
        this.portSpinner = new PortSpinner();
        this.timeoutLabel = new JLabel();
        this.timeoutSpinner = new IntegerSpinner(1L, 60L, 1L);
        this.passwordLabel = new MarkedLabel();
        this.passwordField = new JPasswordField();
        this.confirmLabel = new MarkedLabel();
        this.confirmField = new JPasswordField();
        this.substitutionBox = new JCheckBox();
        this.substitutionField = new JTextField();
        // The button is created here so that initControllers can tie it to enabledBox and
        // createButtonPanel can place it; the action is handed this panel.
        this.actionButton = new JButton(new RunTaskAction(context, this));

        // initTexts and initControllers run before loadConfiguration, so the check boxes already
        // have their controllers attached when setSelected is called on them.
        initTexts();
        initControllers();
        loadConfiguration(configuration);
    }


    /**
     * Nothing is validated here; callers should run verifyAll first, or the result may carry an
     * empty host or mismatched passwords.
     */
    public FailoverServiceConfiguration getConfiguration() {
        return new FailoverServiceConfiguration(
            getManagerConfiguration(),
            getSubstitution(),
            enabledBox.isSelected()
        );
    }

    /**
     * Returns an empty string when the box is unchecked, even if the field still holds text.
     * loadConfiguration reverses this by checking the box only when StringTools.isValidString
     * accepts the stored substitution.
     */
    public String getSubstitution() {
        return substitutionBox.isSelected() ? substitutionField.getText() : "";
    }

    /**
     * The int from the spinner times the long constant gives a long millisecond timeout. The debug
     * flag is always false here, and the password char array is turned into a String.
     */
    public ManagerConfiguration getManagerConfiguration() {
        return new ManagerConfiguration(
            hostField.getText(),
            portSpinner.getIntValue(),
            new String(passwordField.getPassword()),
            timeoutSpinner.getIntValue() * millisPerSecond,
            false
        );
    }

    /**
     * Checks only the substitution text, and only when its box is checked. On failure it shows a
     * notification with the exception message, moves focus to the offending component and returns
     * false instead of throwing.
     */
    public boolean verify() {
        try {
            if (substitutionBox.isSelected()) {
                ComponentVerifier.notEmpty(substitutionField, encodedStrings[3]);
            }
            return true;
        } catch (VerificationException e) {
            new Notification(context, encodedStrings[2], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Stops at the first failed check and throws it to the caller, with no notification. Checks
     * run in this order: host, password, password equals confirmation, then substitution (only
     * when checked).
     */
    public void verifyAll() throws VerificationException {
        ComponentVerifier.notEmpty(hostField, encodedStrings[19]);
        ComponentVerifier.notEmpty(passwordField, encodedStrings[20]);
        // Arrays.equals compares the two char arrays by content. A mismatch is reported on
        // passwordField with the same message key as an empty password.
        ComponentVerifier.isTrue(Arrays.equals(passwordField.getPassword(), confirmField.getPassword()), passwordField, encodedStrings[20]);

        if (substitutionBox.isSelected()) {
            ComponentVerifier.notEmpty(substitutionField, encodedStrings[3]);
        }
    }

    @Override
    public String toString() {
        // The panel's string form is the localized text from the string table, not a field dump.
        return new StringResource(context, encodedStrings[18]).toString();
    }

    /**
     * Expects a non-null configuration with a non-null manager configuration, since both are
     * dereferenced.
     */
    private void loadConfiguration(FailoverServiceConfiguration configuration) {
        enabledBox.setSelected(configuration.isEnabled());

        hostField.setText(configuration.getManagerConfiguration().getHost());
        portSpinner.setIntValue(configuration.getManagerConfiguration().getPort());
        timeoutSpinner.setLongValue(configuration.getManagerConfiguration().getConnectionTimeout() / millisPerSecond);
        // The password goes into both fields, so an unchanged configuration passes the equality
        // check in verifyAll.
        passwordField.setText(configuration.getManagerConfiguration().getPassword());
        confirmField.setText(configuration.getManagerConfiguration().getPassword());

        substitutionBox.setSelected(StringTools.isValidString(configuration.getSubstitution()));
        // The text is filled in even when the box stays unchecked, so checking the box later shows
        // the stored value.
        substitutionField.setText(configuration.getSubstitution());
    }

    private void initTexts() {
        enabledBox.setText(new StringResource(context, encodedStrings[12]).toString());
        hostLabel.setText(new StringResource(context, encodedStrings[14]).toString());
        portLabel.setText(new StringResource(context, encodedStrings[13]).toString());
        timeoutLabel.setText(new StringResource(context, encodedStrings[17]).toString());
        passwordLabel.setText(new StringResource(context, encodedStrings[11]).toString());
        confirmLabel.setText(new StringResource(context, encodedStrings[15]).toString());
        substitutionBox.setText(new StringResource(context, encodedStrings[16]).toString());
    }

    /**
     * Besides linking enabledBox to the action button and substitutionBox to its text field, this
     * sets up the BorderLayout. The connection panel and button panel go into regions named by
     * string-table entries.
     */
    private void initControllers() {
        new DisablingController(enabledBox, actionButton);
        new EnablingController(substitutionBox, substitutionField);

        setLayout(new BorderLayout());
        add(createConnectionPanel(), encodedStrings[1]);
        add(createButtonPanel(), encodedStrings[0]);
    }

    private JPanel createConnectionPanel() {
        // Column and row constraints, and each component's constraint, come from the string table.
        // Each label is added just before its field, so labels and fields line up in pairs.
        JPanel result = new JPanel(new MigLayout("", encodedStrings[10], encodedStrings[9]));

        result.add(enabledBox, encodedStrings[8]);

        result.add(hostLabel);
        result.add(hostField, encodedStrings[4]);

        result.add(portLabel);
        result.add(portSpinner, encodedStrings[7]);

        result.add(timeoutLabel);
        result.add(timeoutSpinner, encodedStrings[7]);

        result.add(passwordLabel);
        result.add(passwordField, encodedStrings[4]);

        result.add(confirmLabel);
        result.add(confirmField, encodedStrings[4]);

        result.add(substitutionBox, encodedStrings[5]);
        result.add(substitutionField, encodedStrings[6]);

        return result;
    }

    private JPanel createButtonPanel() {
        // The panel holds a single button; the border is set on the returned panel.
        JPanel result = UITools.createButtonsPanel(new JButton[] {actionButton}, 2);
        result.setBorder(UITools.createRecommendedBorder());
        return result;
    }

    /**
     * Filled once when the class loads, by passing each literal through both decrypt overloads.
     * Its entries serve as resource keys for StringResource and as layout constraints.
     */
    private final static String[] encodedStrings = new String[] {
        decrypt(decrypt("")),
        decrypt(decrypt("")),
    	decrypt(decrypt("")),
    	decrypt(decrypt("")),
    	decrypt(decrypt("")),
        decrypt(decrypt("")),
    	decrypt(decrypt("")),
    	decrypt(decrypt("")),
        decrypt(decrypt("")),
    	decrypt(decrypt("")),
    	decrypt(decrypt("")),
        decrypt(decrypt("")),
    	decrypt(decrypt("")),
        decrypt(decrypt("")),
    	decrypt(decrypt("")),
        decrypt(decrypt("")),
    	decrypt(decrypt("")),
    	decrypt(decrypt("")),
    	decrypt(decrypt("")),
    	decrypt(decrypt("")),
    	decrypt(decrypt("")),
	};

    // Decodes the obfuscated string table: single-character strings get an extra XOR, then a repeating five-byte key is applied.
    private static char[] decrypt(String value){char array[]=value.toCharArray();if(array.length == 1){array[0]^=6;}return array;}

    /**
     * Changes the array from the first overload in place, with the key picked by position modulo
     * 5. Interning makes equal entries share one String instance.
     */
    private static String decrypt(char[] data){for (int n = 0; n < data.length; ++n) {int key;switch(n%5){case 0:{key=0x3d;break;}case 1:{key=0x37;break;}case 2:{key=0x38;break;}case 3:{key=0x04;break;}default:{key=0x06;}}data[n]=(char)(data[n]^key);}return new String(data).intern();}
}
