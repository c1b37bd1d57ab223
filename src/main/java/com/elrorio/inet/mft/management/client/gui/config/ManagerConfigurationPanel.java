/*
 * Shows and edits a ManagerConfiguration as a Swing panel, with its connection timeout in minutes.
 * The host is an editable combo box filled at construction by getHostOptions. The extra option
 * check box is laid out and settable only when optionsVisible is true. setConfiguration copies a
 * configuration into the widgets and getConfiguration builds a new one from them. isCorrect checks
 * the entries, reports the first failure in a notification and returns a boolean.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.gui.ClientOptions;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.VerificationException;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

import net.miginfocom.swing.MigLayout;

class ManagerConfigurationPanel extends ContextPanel implements Verifiable {

    /**
     * Fixed at construction. When false, optionBox is never added or selected, so isOptionSelected
     * always returns false, the default of a new JCheckBox.
     */
    private final boolean optionsVisible;

    private final JLabel hostLabel;
    private final JComboBox hostBox;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmLabel;
    private final JPasswordField confirmField;
    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;
    private final JCheckBox optionBox;

    private final JCheckBox debugBox;


    public ManagerConfigurationPanel(EventContext context, boolean optionsVisible) {
        super(context);
        this.optionsVisible = optionsVisible;

        this.hostLabel = new MarkedLabel();
        // getHostOptions runs inside the constructor and reads the context set by super. The box
        // is editable, so the user can also type a host that is not in the list.
        this.hostBox = new JComboBox(getHostOptions());
        this.hostBox.setEditable(true);
        this.portLabel = new JLabel();
        this.portSpinner = new PortSpinner(1, 65535);
        this.passwordLabel = new MarkedLabel();
        this.passwordField = new JPasswordField();
        this.confirmLabel = new MarkedLabel();
        this.confirmField = new JPasswordField();
        this.timeoutLabel = new JLabel();
        this.timeoutSpinner = new IntegerSpinner(1L, 60L, 1L, 2L);
        this.optionBox = new JCheckBox();
        this.debugBox = new JCheckBox();

        initTexts();
        initLayout();
    }


    /**
     * Timeout example: a spinner value of 2 gives 2 * 60 * 1000L = 120000 ms. Multiplying by the
     * long literal makes the final step long arithmetic. The host is the selected or typed combo
     * item converted with toString.
     */
    public ManagerConfiguration getConfiguration() {
        return new ManagerConfiguration(
            hostBox.getSelectedItem().toString(),
            portSpinner.getIntValue(),
            new String(passwordField.getPassword()),
            timeoutSpinner.getIntValue() * 60 * 1000L,
            debugBox.isSelected()
        );
    }

    /**
     * A null configuration is ignored and the current widget values stay. optionBox is left alone
     * here.
     */
    public void setConfiguration(ManagerConfiguration configuration) {
        if (configuration == null) {
            return;
        }

        hostBox.setSelectedItem(configuration.getHost());
        portSpinner.setIntValue(configuration.getPort());
        passwordField.setText(configuration.getPassword());
        confirmField.setText(configuration.getPassword());
        // Milliseconds go back to whole minutes by integer division. For example, 90000 / 60000 =
        // 1, so a reload and save turns 90 seconds into 60.
        timeoutSpinner.setIntValue((int) (configuration.getConnectionTimeout() / (60 * 1000)));

        debugBox.setSelected(configuration.getDebug());
    }

    public boolean isOptionSelected() {
        return optionBox.isSelected();
    }

    public void setOptionSelected(boolean value) {
        if (optionsVisible) {
            optionBox.setSelected(value);
        }
    }

    /**
     * The host must be non-empty after trimming. The password must be non-empty and equal to the
     * confirmation; both password failures use the same message key. The first failing check ends
     * the method.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.isTrue(hostBox.getSelectedItem().toString().trim().length() > 0, hostBox, encodedStrings[17]);
            ComponentVerifier.notEmpty(passwordField, encodedStrings[16]);
            ComponentVerifier.isTrue(Arrays.equals(passwordField.getPassword(), confirmField.getPassword()), passwordField, encodedStrings[16]);
            return true;
        } catch (VerificationException e) {
            new Notification(this.context, encodedStrings[15], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    private void initTexts() {
        hostLabel.setText(new StringResource(this.context, encodedStrings[6]).toString());
        portLabel.setText(new StringResource(this.context, encodedStrings[1]).toString());
        passwordLabel.setText(new StringResource(this.context, encodedStrings[3]).toString());
        confirmLabel.setText(new StringResource(this.context, encodedStrings[0]).toString());
        timeoutLabel.setText(new StringResource(this.context, encodedStrings[2]).toString());
        optionBox.setText(new StringResource(this.context, encodedStrings[5]).toString());
        debugBox.setText(new StringResource(this.context, encodedStrings[4]).toString());
    }

    private void initLayout() {
        // Layout constraints come from the string table. The timeout row follows the option box,
        // which appears only when optionsVisible is true.
        setLayout(new MigLayout("", encodedStrings[12],encodedStrings[14]));

        add(hostLabel);
        add(hostBox, encodedStrings[13]);
        add(portLabel);
        add(portSpinner, encodedStrings[11]);
        add(passwordLabel);
        add(passwordField, encodedStrings[13]);
        add(confirmLabel);
        add(confirmField, encodedStrings[13]);
        if (optionsVisible) {
            add(optionBox, encodedStrings[9]);
        }
        add(timeoutLabel);
        add(timeoutSpinner, encodedStrings[11]);
        add(debugBox, encodedStrings[10]);
    }

    /**
     * Builds a sorted, duplicate-free list from a TreeSet. It always contains one fixed entry from
     * the string table, plus the addresses of the network interfaces given by ClientOptions.
     */
    public String[] getHostOptions() {
    	// The flag is read once, before the loop. When it is true, the loop stops after taking
    	// addresses from the first interface only.
    	boolean be = SettingsNavigationPane.loopGuard;
        try {
            NetworkInterfaceInfo[] interfaces = ClientOptions.load(context).getNetworkInterfaces();
            Set hosts = new TreeSet();
            hosts.add(encodedStrings[8]);

            for (int i=0; i < interfaces.length; i++) {
                NetworkInterfaceInfo iface = interfaces[i];
                hosts.addAll(Arrays.asList(iface.getAddresses()));
                if (be) {
                    break;
                }
            }

            return (String[]) hosts.toArray(new String[hosts.size()]);
        } catch(Throwable ex) {
            return new String[] {
                encodedStrings[7]
            };
        }
    }

    /**
     * Filled once when the class loads. Its entries are resource keys, layout constraints and the
     * host fallback values used above.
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
	};

    // Decodes the obfuscated string table: single-character strings get an extra XOR, then a repeating five-byte key is applied.
    private static char[] decrypt(String value){char array[]=value.toCharArray();if(array.length == 1){array[0]^=15;}return array;}

    /**
     * Changes the array in place, with the key picked by position modulo 5, then interns the
     * result.
     */
    private static String decrypt(char[] data){for (int n = 0; n < data.length; ++n) {int key;switch(n%5){case 0:{key=0x17;break;}case 1:{key=0x40;break;}case 2:{key=0x69;break;}case 3:{key=0x32;break;}default:{key=0x0f;}}data[n]=(char)(data[n]^key);}return new String(data).intern();}
}
