/*
 * A settings form for the SFTP service: connection timeout, socket buffer sizes, software version,
 * startup and authentication banners, and SSH algorithm lists. The constructor picks an
 * SftpConfiguration from the given array, or loads one, then builds the widgets, sets their
 * labels, lays them out and fills them from that configuration. buildConfiguration turns the
 * widgets into a new configuration without touching the held one, applyChanges stores that result,
 * and populateFields copies the held one back into the widgets. The timeout is stored as the
 * spinner value times 60000, and buffer sizes as the spinner value times 1024.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.SftpConfiguration;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class SftpConfigurationPanel extends ContextPanel {

//==================================================================================================
// CONSTANTS

    private static final String[] strings = {
        // 0
        unscramble(scramble("")),
        // 1
        unscramble(scramble("")),
        // 2
        unscramble(scramble("")),
        // 3
        unscramble(scramble("")),
        // 4
        unscramble(scramble("")),
        // 5
        unscramble(scramble("")),
        // 6
        unscramble(scramble("")),
        // 7
        unscramble(scramble("")),
        // 8
        unscramble(scramble("")),
        // 9
        unscramble(scramble("")),
        // 10
        unscramble(scramble("")),
        // 11
        unscramble(scramble("")),
        // 12
        unscramble(scramble("")),
        // 13
        unscramble(scramble("")),
        // 14
        unscramble(scramble("")),
        // 15
        unscramble(scramble("")),
        // 16
        unscramble(scramble("")),
        // 17
        unscramble(scramble("")),
        // 18
        unscramble(scramble("")),
    };

    /**
     * Column width shared by the version field and both banner areas.
     */
    private static final int TEXT_COLUMNS = 20;
    /**
     * Row count for both banner areas.
     */
    private static final int TEXT_ROWS    = 3;

//==================================================================================================
// FIELDS

    private final int bufferUnit = 1024;
    /**
     * The held configuration. applyChanges replaces it and populateFields reads it;
     * buildConfiguration ignores it.
     */
    private SftpConfiguration configuration;

    private final JLabel softwareVersionLabel;
    private final JTextField softwareVersionField;
    private final JLabel startupBannerLabel;
    private final JTextArea startupBannerArea;
    private final JLabel authBannerLabel;
    private final JTextArea authBannerArea;
    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;
    private final JLabel timeoutUnitLabel;
    private final SshAlgorithmsPanel algorithmsPanel;
    private final JCheckBox receiveBufferCheckBox;
    private final IntegerSpinner receiveBufferSpinner;
    private final JLabel receiveBufferUnitLabel;
    private final JCheckBox sendBufferCheckBox;
    private final IntegerSpinner sendBufferSpinner;
    private final JLabel sendBufferUnitLabel;

//==================================================================================================
// CONSTRUCTORS

    public SftpConfigurationPanel(EventContext context, Configuration[] configurations) throws Throwable {
        super(context);
        // Must run first, because populateFields at the end of the constructor reads it. If no
        // configuration can be found it throws, and construction is aborted.
        configuration = selectConfiguration(configurations);
        softwareVersionLabel = new JLabel();
        softwareVersionField = new JTextField(TEXT_COLUMNS);
        startupBannerLabel = new JLabel();
        startupBannerArea = new JTextArea(TEXT_ROWS, TEXT_COLUMNS);
        authBannerLabel = new JLabel();
        authBannerArea = new JTextArea(TEXT_ROWS, TEXT_COLUMNS);
        timeoutLabel = new JLabel();
        timeoutSpinner = new IntegerSpinner(0L, 60L, 1L, 5L);
        timeoutUnitLabel = new JLabel();
        algorithmsPanel = new SshAlgorithmsPanel(this.context);
        receiveBufferCheckBox = new JCheckBox();
        // Buffer spinners work in units of bufferUnit, so a value of 64 is saved as 64 * 1024 =
        // 65536.
        receiveBufferSpinner = new IntegerSpinner(64L, 1024L, 64L);
        receiveBufferUnitLabel = new JLabel();
        new EnablingController(receiveBufferCheckBox, receiveBufferSpinner);
        sendBufferCheckBox = new JCheckBox();
        sendBufferSpinner = new IntegerSpinner(64L, 1024L, 64L);
        sendBufferUnitLabel = new JLabel();
        new EnablingController(sendBufferCheckBox, sendBufferSpinner);
        // This order matters: labels and layout need the widgets created above, and
        // populateFields, running last, replaces the spinners' starting values with the
        // configuration's values.
        setLabelTexts();
        layoutPanel();
        populateFields();
    }

//==================================================================================================
// PUBLIC METHODS

    public SftpConfiguration buildConfiguration() {
        SftpConfiguration configuration = new SftpConfiguration();
        // The spinner value times 60000 gives milliseconds, so 5 minutes is stored as 300000.
        configuration.setConnectionTimeout(((long)timeoutSpinner.getLongValue()) * 60000L);
        configuration.setSoftwareVersion(softwareVersionField.getText());
        configuration.setStartupBanner(startupBannerArea.getText());
        configuration.setAuthBanner(authBannerArea.getText());
        configuration.setSupportedKexes(algorithmsPanel.getKexList());
        configuration.setSupportedCiphers(algorithmsPanel.getCipherList());
        configuration.setSupportedMacs(algorithmsPanel.getMacList());
        configuration.setSupportedCompressions(algorithmsPanel.getCompressionList());
        // An unticked box stores null, leaving the size unset. A ticked box multiplies by
        // bufferUnit, so a spinner value of 128 is stored as 131072.
        configuration.setReceiveBufferSize(
            receiveBufferCheckBox.isSelected() ? new Integer(receiveBufferSpinner.getIntValue() * bufferUnit) : null);
        configuration.setSendBufferSize(
            sendBufferCheckBox.isSelected() ? new Integer(sendBufferSpinner.getIntValue() * bufferUnit) : null);
        return configuration;
    }

    public void applyChanges() {
        configuration = buildConfiguration();
    }

    public void populateFields() {
        // Integer division truncates, so a stored timeout of 90000 shows as 1 and would be saved
        // back as 60000.
        timeoutSpinner.setLongValue(configuration.getConnectionTimeout() / 60000L);
        String softwareVersion = configuration.getSoftwareVersion();
        // A null string is shown as empty text, so the text components are never given null.
        softwareVersionField.setText((softwareVersion != null) ? softwareVersion : "");
        String startupBanner = configuration.getStartupBanner();
        startupBannerArea.setText((startupBanner != null) ? startupBanner : "");
        String authBanner = configuration.getAuthBanner();
        authBannerArea.setText((authBanner != null) ? authBanner : "");
        algorithmsPanel.setKexList(configuration.getSupportedKexes());
        algorithmsPanel.setCipherList(configuration.getSupportedCiphers());
        algorithmsPanel.setMacList(configuration.getSupportedMacs());
        algorithmsPanel.setCompressionList(configuration.getSupportedCompressions());
        // The box shows whether a size is set. When no size is set, the spinner shows 64, which is
        // saved only if the user ticks the box. A size that is not a multiple of 1024 is rounded
        // down, so 100000 shows as 97 and would be saved back as 99328.
        receiveBufferCheckBox.setSelected(configuration.getReceiveBufferSize() != null);
        receiveBufferSpinner.setIntValue((configuration.getReceiveBufferSize() != null) ? configuration.getReceiveBufferSize().intValue() / bufferUnit : 64);
        sendBufferCheckBox.setSelected(configuration.getSendBufferSize() != null);
        // Same handling as for the receive buffer.
        sendBufferSpinner.setIntValue((configuration.getSendBufferSize() != null) ? configuration.getSendBufferSize().intValue() / bufferUnit  : 64);
    }

    /**
     * Only the software version field is checked. On failure, a notification shows the error
     * message, focus moves to the offending component and false is returned.
     */
    public boolean validateFields() {
        try {
            ComponentVerifier.notEmpty(softwareVersionField, strings[8]);
        } catch (VerificationException e) {
            new Notification(context, strings[9], e.getMessage(), 0).show();
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }

//--------------------------------------------------------------------------------------------------
// Object Methods

    @Override
    public String toString() {
        // The title is looked up through StringResource with the key at index 0 of the string
        // table.
        return new StringResource(context, strings[0]).toString();
    }

//==================================================================================================
// PRIVATE METHODS

    private SftpConfiguration selectConfiguration(Configuration[] configurations) throws Throwable {
        // The given array is searched first; only if it holds no SftpConfiguration is one loaded
        // through ConfigurationLoadTask. If that also yields none, an Exception is thrown with the
        // message at index 2.
        SftpConfiguration configuration =
            (SftpConfiguration)Algorithms.find(configurations, new Instance(SftpConfiguration.class));
        if  (configuration == null)
            configuration = (SftpConfiguration)new ConfigurationLoadTask(context).load().findConfiguration(SftpConfiguration.class);
        if  (configuration == null)
            throw new Exception(strings[2]);
        return configuration;
    }

    private void setLabelTexts() {
        // Each label text is looked up through StringResource using a key from the string table;
        // the indexes do not follow the order of the widgets.
        softwareVersionLabel.setText(new StringResource(context, strings[12]).toString());
        startupBannerLabel.setText(new StringResource(context, strings[15]).toString());
        authBannerLabel.setText(new StringResource(context, strings[14]).toString());
        timeoutLabel.setText(new StringResource(context, strings[10]).toString());
        timeoutUnitLabel.setText(new StringResource(context, strings[11]).toString());
        receiveBufferCheckBox.setText(new StringResource(context, strings[13]).toString());
        receiveBufferUnitLabel.setText(new StringResource(context, strings[16]).toString());
        sendBufferCheckBox.setText(new StringResource(context, strings[18]).toString());
        sendBufferUnitLabel.setText(new StringResource(context, strings[17]).toString());
    }

    private void layoutPanel() {
        setLayout(new BorderLayout());
        // The settings panel sits in a scroll pane, so all of it can still be reached when the
        // area is smaller than the form.
        add(new JScrollPane(createSettingsPanel()), strings[1]);
        setBorder(UITools.createRecommendedBorder());
    }

    private JPanel createSettingsPanel() {
        // Components appear in the order they are added: each label comes first and is followed by
        // its control, which is placed using a constraint from the string table.
        JPanel settingsPanel = new JPanel(new MigLayout("", strings[7], strings[4]));
        settingsPanel.add(timeoutLabel);
        settingsPanel.add(UITools.createPanel(
            new JComponent[] {timeoutSpinner, timeoutUnitLabel}), strings[6]);
        settingsPanel.add(sendBufferCheckBox);
        settingsPanel.add(UITools.createPanel(new JComponent[] {sendBufferSpinner, sendBufferUnitLabel}), strings[6]);
        settingsPanel.add(receiveBufferCheckBox);
        settingsPanel.add(UITools.createPanel(new JComponent[] {receiveBufferSpinner, receiveBufferUnitLabel}), strings[6]);
        settingsPanel.add(softwareVersionLabel);
        settingsPanel.add(softwareVersionField, strings[5]);
        settingsPanel.add(startupBannerLabel);
        settingsPanel.add(new JScrollPane(startupBannerArea), strings[5]);
        settingsPanel.add(authBannerLabel);
        settingsPanel.add(new JScrollPane(authBannerArea), strings[5]);
        // The algorithm lists are added last, with a constraint of their own.
        settingsPanel.add(algorithmsPanel, strings[3]);
        return settingsPanel;
    }

    /**
     * Changes the input only when it is exactly one character long.
     */
    private static char[] scramble(String s) {
        char[] cs = s.toCharArray();
        if  (cs.length == 1)
            cs[0] ^= 0x53;
        return cs;
    }

    /**
     * XORs each char in place with one of five keys, picked by position modulo 5, and interns the
     * result.
     */
    private static String unscramble(char[] cs) {
        int i = 0;
        for (int l = cs.length; i < l; i++) {
            int r = i % 5;
            cs[i] ^=
                r == 0 ? 0x16 :
                r == 1 ? 0x7C :
                r == 2 ? 0x01 :
                r == 3 ? 0x1A :
                0x53;
        }
        return new String(cs).intern();
    }
}
