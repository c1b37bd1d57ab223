/*
 * Shows and edits a SecurityServiceConfiguration as a Swing panel. It has an optional
 * authentication timeout in seconds, an optional maximum number of attempts with a timeout in
 * minutes, and an IpAccessRulesPanel for the address rules. Each optional setting is a check box
 * controlling its spinners: checked means the value is saved, unchecked means null. The
 * constructor links boxes to spinners, builds the rules panel from the given rules, sets texts and
 * layout, and finally loads the remaining values through setConfiguration.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.gui.IpAccessRulesPanel;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

class SecurityServicePanel extends ContextPanel {

    /**
     * Unit for the timeout that comes with the attempts limit; for example, 2 in the spinner is
     * stored as 120000 ms.
     */
    private static final long minuteMillis = 60 * 1000;
    /**
     * Unit for the authentication timeout; for example, 5 in the spinner is stored as 5000 ms.
     */
    private static final long secondMillis = 1000;

    private final JCheckBox authTimeoutBox;
    private final IntegerSpinner authTimeoutSpinner;
    private final JLabel authTimeoutLabel;


    private final JCheckBox maxAttemptsBox;
    private final IntegerSpinner maxAttemptsSpinner;
    private final JLabel maxAttemptsLabel;
    private final IntegerSpinner maxTimeoutSpinner;
    private final JLabel maxTimeoutLabel;
    private final IpAccessRulesPanel rulesPanel;

    SecurityServicePanel(EventContext context, SecurityServiceConfiguration configuration) {
        super(context);

        this.authTimeoutBox = new JCheckBox();
        this.authTimeoutSpinner = new IntegerSpinner(1L, 10L, 1L, 1L);
        this.authTimeoutLabel = new JLabel();
        new EnablingController(authTimeoutBox, authTimeoutSpinner);

        this.maxAttemptsBox = new JCheckBox();
        this.maxAttemptsSpinner = new IntegerSpinner(1L, 10L, 1L, 3L);
        this.maxAttemptsLabel = new JLabel();
        this.maxTimeoutSpinner = new IntegerSpinner(1L, 10L, 1L, 1L);
        this.maxTimeoutLabel = new JLabel();
        // One check box governs both the attempts spinner and its timeout spinner.
        new EnablingController(maxAttemptsBox, maxAttemptsSpinner, maxTimeoutSpinner);

        // The configuration is used before setConfiguration and must not be null. Its rules go
        // straight to the rules panel, and setConfiguration does not touch them again.
        this.rulesPanel = new IpAccessRulesPanel(this.context, configuration.getRules());


        initTexts();
        initLayout();

        setConfiguration(configuration);
    }

    /**
     * An unchecked setting becomes null. The timeout paired with the attempts limit depends on
     * maxAttemptsBox, not on a box of its own. The last constructor argument is always null.
     */
    public SecurityServiceConfiguration getConfiguration() {
        return new SecurityServiceConfiguration(
            rulesPanel.getRules(),
            authTimeoutBox.isSelected() ? new Long(authTimeoutSpinner.getLongValue() * secondMillis) : null,
            maxAttemptsBox.isSelected() ? new Integer(maxAttemptsSpinner.getIntValue()) : null,
            maxAttemptsBox.isSelected() ? new Long(maxTimeoutSpinner.getLongValue() * minuteMillis) : null,
            null
        );
    }

    @Override
    public String toString() {
        return new StringResource(context, encodedStrings[7]).toString();
    }


    /**
     * A box is checked exactly when its stored value is non-null. Null values put 1, 3 and 1 into
     * the spinners, the same numbers given as the last constructor arguments. The paired timeout
     * is loaded on its own, so attempts can be set while it is null, which shows 1 minute.
     */
    private void setConfiguration(SecurityServiceConfiguration configuration) {
        authTimeoutBox.setSelected(configuration.getAuthenticationTimeout() != null);
        authTimeoutSpinner.setLongValue(configuration.getAuthenticationTimeout() != null
                ? configuration.getAuthenticationTimeout().longValue() / secondMillis :
                1L);
        maxAttemptsBox.setSelected(configuration.getMaxAuthenticationAttempts() != null);
        maxAttemptsSpinner.setIntValue(configuration.getMaxAuthenticationAttempts() != null
                ? configuration.getMaxAuthenticationAttempts().intValue() :
                3);
        maxTimeoutSpinner.setLongValue(configuration.getMaxAuthenticationTimeout() != null
                ? configuration.getMaxAuthenticationTimeout().longValue() / minuteMillis :
                1L);
    }

    private void initTexts() {
        authTimeoutBox.setText(new StringResource(context, encodedStrings[5]).toString());
        authTimeoutLabel.setText(new StringResource(context, encodedStrings[2]).toString());
        maxAttemptsBox.setText(new StringResource(context, encodedStrings[6]).toString());
        maxAttemptsLabel.setText(new StringResource(context, encodedStrings[3]).toString());
        maxTimeoutLabel.setText(new StringResource(context, encodedStrings[4]).toString());
    }

    /**
     * The settings panel and the rules panel go into BorderLayout regions named by string-table
     * entries.
     */
    private void initLayout() {
        setLayout(new BorderLayout());

        add(createSettingsPanel(), encodedStrings[1]);
        add(rulesPanel, encodedStrings[0]);

    }

    /**
     * Two rows, each a check box followed by a grouped panel of its spinners and labels, both
     * using the same component constraint.
     */
    private Component createSettingsPanel() {
        JPanel result = new JPanel(new MigLayout("", encodedStrings[10], encodedStrings[9]));
        result.add(authTimeoutBox);
        result.add(UITools.createPanel(new JComponent[] {authTimeoutSpinner, authTimeoutLabel}), encodedStrings[8]);
        result.add(maxAttemptsBox);
        result.add(UITools.createPanel(new JComponent[] {maxAttemptsSpinner, maxAttemptsLabel, maxTimeoutSpinner, maxTimeoutLabel}), encodedStrings[8]);

        return result;
    }

    /**
     * Filled once when the class loads. Its entries are resource keys for StringResource and
     * layout constraints.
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
	};

    // Decodes the obfuscated string table: single-character strings get an extra XOR, then a repeating five-byte key is applied.
    private static char[] decrypt(String value){char array[]=value.toCharArray();if(array.length == 1){array[0]^=118;}return array;}

    /**
     * Changes the array in place, with the key picked by position modulo 5, then interns the
     * result.
     */
    private static String decrypt(char[] data){for (int n = 0; n < data.length; ++n) {int key;switch(n%5){case 0:{key=0x3d;break;}case 1:{key=0x5a;break;}case 2:{key=0x28;break;}case 3:{key=0x2d;break;}default:{key=0x76;}}data[n]=(char)(data[n]^key);}return new String(data).intern();}
}
