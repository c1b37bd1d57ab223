/*
 * Swing panel that edits the FTP server settings of an FtpConfiguration. The constructor finds the
 * configuration to edit, builds every widget, lays them out and copies the configuration into them
 * through populateFields. toConfiguration reads the widgets back into a new FtpConfiguration,
 * converting minutes to milliseconds and KiB to bytes. reloadConfiguration stores that result as
 * the panel's own state. validateFields checks the redirection IP and the port range and reports
 * the first problem. All visible texts and layout constraints come from the labels array, so the
 * position of each entry is fixed.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.FtpConfiguration;
import com.elrorio.util.net.PortRange;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.ListPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.SelectableListListener;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class FtpConfigurationPanel extends ContextPanel {

    private final int bufferUnit = 1024;

    /**
     * Regular expression that a non-empty redirection IP must match in full in validateFields.
     */
    private static final String ipPattern;
    /**
     * This key and welcomeFooterKey are resolved and joined by a space to form the welcome area's
     * first text.
     */
    private static final String welcomeHeadingKey;
    private static final String welcomeFooterKey;
    /**
     * Size of the welcome area; the constructor passes the same 3 rows and 20 columns as literals.
     */
    private static final int welcomeColumns = 20;
    private static final int welcomeRows = 3;
    /**
     * The configuration the fields are filled from; reloadConfiguration replaces it with the
     * panel's current values.
     */
    private FtpConfiguration configuration;
    private final JLabel commandTimeoutLabel;
    private final IntegerSpinner commandTimeoutSpinner;
    private final JLabel commandTimeoutUnitLabel;
    private final JLabel dataTimeoutLabel;
    private final IntegerSpinner dataTimeoutSpinner;
    private final JLabel dataTimeoutUnitLabel;
    private final JLabel redirectionIpLabel;
    private final JTextField redirectionIpField;
    private final JLabel portRangeLabel;
    private final PortSpinner lowerPortSpinner;
    private final JLabel portRangeSeparatorLabel;
    private final PortSpinner upperPortSpinner;
    private final JLabel welcomeMessageLabel;
    private final JTextArea welcomeMessageArea;
    private final JLabel cipherSuitesLabel;
    private final ListPanel cipherSuitesList;
    private final JCheckBox commandClientAuthBox;
    private final JCheckBox dataClientAuthBox;
    private final JCheckBox blockBounceBox;
    private final JCheckBox blockPasvBox;
    private final JCheckBox shutdownSslBox;
    private final JCheckBox shutdownDataSslBox;
    private final JCheckBox receiveBufferBox;
    private final IntegerSpinner receiveBufferSpinner;
    private final JLabel receiveBufferUnitLabel;
    private final JCheckBox sendBufferBox;
    private final IntegerSpinner sendBufferSpinner;
    private final JLabel sendBufferUnitLabel;
    private final JCheckBox forceDataEncryptionBox;
    /**
     * Each index has a fixed role: 0 is the toString text, 1 the failure message, 3 to 5
     * validation texts, 2 and 6 to 11 layout constraints, and 12 to 31 resource keys for widget
     * texts, so reordering breaks every labels[n] use.
     */
    private static final String[] labels;

    /**
     * Throws if no FtpConfiguration is found either in the array or by loading.
     */
    public FtpConfigurationPanel(final EventContext context, final Configuration[] configurations) throws Throwable {
        super(context);
        final int flag = ServiceEvent.count;
        this.configuration = findConfiguration(configurations);
        // A second load, made even when the array already supplied a configuration; its cipher
        // suites become the choices offered, while the edited configuration only decides which of
        // them are selected.
        final FtpConfiguration template = (FtpConfiguration) new ConfigurationLoadTask(this.context).load().findConfiguration(FtpConfiguration.class);
        this.commandTimeoutLabel = new JLabel();
        // Timeout spinners count minutes; toConfiguration multiplies by 60000 to get milliseconds.
        this.commandTimeoutSpinner = new IntegerSpinner(0L, 60L, 1L, 5L);
        this.commandTimeoutUnitLabel = new JLabel();
        this.dataTimeoutLabel = new JLabel();
        this.dataTimeoutSpinner = new IntegerSpinner(0L, 60L, 1L, 1L);
        this.dataTimeoutUnitLabel = new JLabel();
        this.redirectionIpLabel = new JLabel();
        this.redirectionIpField = new JTextField();
        this.portRangeLabel = new JLabel();
        // Both port spinners start at 0; a lower bound of 0 means no port range in
        // toConfiguration.
        this.lowerPortSpinner = new PortSpinner(0L, 65535L, 0);
        this.portRangeSeparatorLabel = new JLabel();
        this.upperPortSpinner = new PortSpinner(0L, 65535L, 0);
        this.welcomeMessageLabel = new JLabel();
        // This joined text is only provisional: populateFields, run at the end of the constructor,
        // replaces it with the configuration's welcome message.
        this.welcomeMessageArea = new JTextArea(new StringResource(this.context, welcomeHeadingKey).toString() + " " + new StringResource(this.context, welcomeFooterKey).toString(), 3, 20);
        this.cipherSuitesLabel = new JLabel();
        this.cipherSuitesList = new ListPanel(this.context, template.getCipherSuites());
        // The listener object is not stored, so whatever it does to the list must be set up by its
        // constructor.
        new SelectableListListener(this.cipherSuitesList.getList());
        this.commandClientAuthBox = new JCheckBox();
        this.dataClientAuthBox = new JCheckBox();
        this.blockBounceBox = new JCheckBox();
        this.blockPasvBox = new JCheckBox();
        // Built selected, but populateFields then sets its state from the configuration.
        this.shutdownSslBox = new JCheckBox("", true);
        this.shutdownDataSslBox = new JCheckBox();
        this.receiveBufferBox = new JCheckBox();
        // Buffer spinners count KiB; toConfiguration multiplies by 1024 to get bytes.
        this.receiveBufferSpinner = new IntegerSpinner(64L, 1024L, 64L);
        this.receiveBufferUnitLabel = new JLabel();
        // Like the list listener, this controller is not stored; its effect on the checkbox and
        // spinner comes from its constructor alone.
        new EnablingController(this.receiveBufferBox, this.receiveBufferSpinner);
        this.sendBufferBox = new JCheckBox();
        this.sendBufferSpinner = new IntegerSpinner(64L, 1024L, 64L);
        this.sendBufferUnitLabel = new JLabel();
        new EnablingController(this.sendBufferBox, this.sendBufferSpinner);
        this.forceDataEncryptionBox = new JCheckBox();
        // Layout, which also sets all widget texts, comes before populateFields; both need the
        // widgets built above, and populateFields also needs the configuration found at the top.
        this.initLayout();
        this.populateFields();
        if (flag != 0) {
            ++Event.counter;
        }
    }

    /**
     * Builds a fresh FtpConfiguration from widget state only, so properties this panel does not
     * show keep the values a new FtpConfiguration starts with, not those of the edited
     * configuration.
     */
    public FtpConfiguration toConfiguration() {
        final FtpConfiguration toReturn = new FtpConfiguration();
        toReturn.setWelcomeMessage(this.welcomeMessageArea.getText());
        toReturn.setRedirectionIp(this.redirectionIpField.getText());
        // Minutes to milliseconds: 5 becomes 300000.
        toReturn.setCommandConnectionTimeout(this.commandTimeoutSpinner.getLongValue() * 60000L);
        toReturn.setDataConnectionTimeout(this.dataTimeoutSpinner.getLongValue() * 60000L);
        // A lower port of 0 leaves the range unset whatever the upper spinner holds: 0 and 5000
        // give no range, while 2000 and 5000 give a 2000 to 5000 range.
        if (this.lowerPortSpinner.getIntValue() != 0) {
            toReturn.setPortRange(new PortRange(this.lowerPortSpinner.getIntValue(), this.upperPortSpinner.getIntValue()));
        }
        toReturn.setShutdownSsl(this.shutdownSslBox.isSelected());
        toReturn.setShutdownDataSsl(this.shutdownDataSslBox.isSelected());
        toReturn.setCommandNeedClientAuth(this.commandClientAuthBox.isSelected());
        toReturn.setDataNeedClientAuth(this.dataClientAuthBox.isSelected());
        toReturn.setBlockBounceAttack(this.blockBounceBox.isSelected());
        toReturn.setBlockPasvAttack(this.blockPasvBox.isSelected());
        toReturn.setCipherSuites(this.cipherSuitesList.getSelectedElements());
        // An unticked box stores null instead of a size; a ticked box with 64 KiB stores 65536
        // bytes.
        toReturn.setReceiveBufferSize(this.receiveBufferBox.isSelected() ? new Integer(this.receiveBufferSpinner.getIntValue() * 1024) : null);
        toReturn.setSendBufferSize(this.sendBufferBox.isSelected() ? new Integer(this.sendBufferSpinner.getIntValue() * 1024) : null);
        toReturn.setForceDataChannelEncryption(this.forceDataEncryptionBox.isSelected());
        return toReturn;
    }

    /**
     * Snapshots the current widget values as the panel's configuration, so a later populateFields
     * restores these values instead of the ones first loaded.
     */
    public void reloadConfiguration() {
        this.configuration = this.toConfiguration();
    }

    public void populateFields() {
        // Integer division drops partial minutes: 90000 ms shows as 1.
        this.commandTimeoutSpinner.setLongValue(this.configuration.getCommandConnectionTimeout() / 60000L);
        this.dataTimeoutSpinner.setLongValue(this.configuration.getDataConnectionTimeout() / 60000L);
        this.redirectionIpField.setText(this.configuration.getRedirectionIp());
        final PortRange range = this.configuration.getPortRange();
        // With no stored range both spinners show 0, which toConfiguration reads back as no range.
        this.lowerPortSpinner.setIntValue((range != null) ? range.getLowerBound() : 0);
        this.upperPortSpinner.setIntValue((range != null) ? range.getUpperBound() : 0);
        this.welcomeMessageArea.setText(this.configuration.getWelcomeMessage());
        this.commandClientAuthBox.setSelected(this.configuration.getCommandNeedClientAuth());
        this.dataClientAuthBox.setSelected(this.configuration.getDataNeedClientAuth());
        this.blockBounceBox.setSelected(this.configuration.getBlockBounceAttack());
        this.blockPasvBox.setSelected(this.configuration.getBlockPasvAttack());
        this.shutdownSslBox.setSelected(this.configuration.getShutdownSsl());
        this.shutdownDataSslBox.setSelected(this.configuration.getShutdownDataSsl());
        this.cipherSuitesList.setSelectedElements(this.configuration.getCipherSuites());
        // A null size unticks the box and sets the spinner to 64; otherwise bytes become KiB with
        // truncation, so 100000 shows as 97.
        this.receiveBufferBox.setSelected(this.configuration.getReceiveBufferSize() != null);
        this.receiveBufferSpinner.setIntValue((this.configuration.getReceiveBufferSize() != null) ? (this.configuration.getReceiveBufferSize() / 1024) : 64);
        this.sendBufferBox.setSelected(this.configuration.getSendBufferSize() != null);
        this.sendBufferSpinner.setIntValue((this.configuration.getSendBufferSize() != null) ? (this.configuration.getSendBufferSize() / 1024) : 64);
        this.forceDataEncryptionBox.setSelected(this.configuration.isForceDataChannelEncryption());
    }

    /**
     * Checks run in order and stop at the first failure, which is shown in a Notification built
     * from labels[5] and the exception message; focus then moves to the component the exception
     * names, and the method returns false.
     */
    public boolean validateFields() {
        final String ip = this.redirectionIpField.getText();
        try {
            // An empty IP is allowed and skips the pattern; any other text must match ipPattern in
            // full, because matches() checks the whole string.
            if (ip.length() > 0) {
                ComponentVerifier.isTrue(Pattern.compile(ipPattern).matcher(ip).matches(), this.redirectionIpField, FtpConfigurationPanel.labels[3]);
            }
            // The lower port must not exceed the upper one; 0 and 0 pass, which toConfiguration
            // treats as no range.
            ComponentVerifier.isTrue(this.lowerPortSpinner.getIntValue() <= this.upperPortSpinner.getIntValue(), this.lowerPortSpinner, FtpConfigurationPanel.labels[4]);
        } catch (VerificationException e) {
            new Notification(this.context, FtpConfigurationPanel.labels[5], e.getMessage(), 0).show();
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Returns labels[0] as it stands, without resolving it through StringResource as the widget
     * texts are.
     */
    @Override
    public String toString() {
        return FtpConfigurationPanel.labels[0];
    }

    /**
     * Takes the element that Algorithms.find picks from the array with an Instance of
     * FtpConfiguration.class. If that is null it falls back to a fresh load. If both give null it
     * throws an Exception carrying labels[1].
     */
    private FtpConfiguration findConfiguration(final Configuration[] configurations) throws Throwable {
        FtpConfiguration toReturn = (FtpConfiguration) Algorithms.find(configurations, new Instance(FtpConfiguration.class));
        if (toReturn == null) {
            toReturn = (FtpConfiguration) new ConfigurationLoadTask(this.context).load().findConfiguration(FtpConfiguration.class);
        }
        if (toReturn == null) {
            throw new Exception(FtpConfigurationPanel.labels[1]);
        }
        return toReturn;
    }

    /**
     * Resolves each widget text through StringResource with the panel's context; the port
     * separator also gets a trailing space.
     */
    private void updateLabels() {
        this.commandTimeoutLabel.setText(new StringResource(this.context, FtpConfigurationPanel.labels[17]).toString());
        this.commandTimeoutUnitLabel.setText(new StringResource(this.context, FtpConfigurationPanel.labels[16]).toString());
        this.dataTimeoutLabel.setText(new StringResource(this.context, FtpConfigurationPanel.labels[18]).toString());
        this.dataTimeoutUnitLabel.setText(new StringResource(this.context, FtpConfigurationPanel.labels[22]).toString());
        this.redirectionIpLabel.setText(new StringResource(this.context, FtpConfigurationPanel.labels[21]).toString());
        this.portRangeLabel.setText(new StringResource(this.context, FtpConfigurationPanel.labels[19]).toString());
        this.portRangeSeparatorLabel.setText(new StringResource(this.context, FtpConfigurationPanel.labels[23]).toString() + " ");
        this.welcomeMessageLabel.setText(new StringResource(this.context, FtpConfigurationPanel.labels[28]).toString());
        this.commandClientAuthBox.setText(new StringResource(this.context, FtpConfigurationPanel.labels[24]).toString());
        this.dataClientAuthBox.setText(new StringResource(this.context, FtpConfigurationPanel.labels[30]).toString());
        this.blockBounceBox.setText(new StringResource(this.context, FtpConfigurationPanel.labels[25]).toString());
        this.blockPasvBox.setText(new StringResource(this.context, FtpConfigurationPanel.labels[26]).toString());
        this.shutdownSslBox.setText(new StringResource(this.context, FtpConfigurationPanel.labels[15]).toString());
        this.shutdownDataSslBox.setText(new StringResource(this.context, FtpConfigurationPanel.labels[31]).toString());
        this.cipherSuitesLabel.setText(new StringResource(this.context, FtpConfigurationPanel.labels[13]).toString());
        this.receiveBufferBox.setText(new StringResource(this.context, FtpConfigurationPanel.labels[20]).toString());
        this.receiveBufferUnitLabel.setText(new StringResource(this.context, FtpConfigurationPanel.labels[27]).toString());
        this.sendBufferBox.setText(new StringResource(this.context, FtpConfigurationPanel.labels[14]).toString());
        this.sendBufferUnitLabel.setText(new StringResource(this.context, FtpConfigurationPanel.labels[12]).toString());
        this.forceDataEncryptionBox.setText(new StringResource(this.context, FtpConfigurationPanel.labels[29]).toString());
    }

    /**
     * The field panel goes into a scroll pane placed with the constraint labels[2]; the texts are
     * set after the widgets are in place.
     */
    private void initLayout() {
        this.setLayout(new BorderLayout());
        this.add(new JScrollPane(this.buildFieldPanel()), FtpConfigurationPanel.labels[2]);
        this.setBorder(UITools.createRecommendedBorder());
        this.updateLabels();
    }

    private JPanel buildFieldPanel() {
        // MigLayout takes layout, column and row constraints in that order; the layout constraints
        // are empty here.
        final JPanel toReturn = new JPanel(new MigLayout("", FtpConfigurationPanel.labels[9], FtpConfigurationPanel.labels[7]));
        // Components are added as a caption followed by its control, and the add order fixes the
        // order on screen.
        toReturn.add(this.commandTimeoutLabel);
        toReturn.add(UITools.createPanel(new JComponent[]{this.commandTimeoutSpinner, this.commandTimeoutUnitLabel}), FtpConfigurationPanel.labels[8]);
        toReturn.add(this.dataTimeoutLabel);
        toReturn.add(UITools.createPanel(new JComponent[]{this.dataTimeoutSpinner, this.dataTimeoutUnitLabel}), FtpConfigurationPanel.labels[8]);
        toReturn.add(this.sendBufferBox);
        toReturn.add(UITools.createPanel(new JComponent[]{this.sendBufferSpinner, this.sendBufferUnitLabel}), FtpConfigurationPanel.labels[8]);
        toReturn.add(this.receiveBufferBox);
        toReturn.add(UITools.createPanel(new JComponent[]{this.receiveBufferSpinner, this.receiveBufferUnitLabel}), FtpConfigurationPanel.labels[8]);
        toReturn.add(this.redirectionIpLabel);
        toReturn.add(this.redirectionIpField, FtpConfigurationPanel.labels[11]);
        toReturn.add(this.portRangeLabel);
        toReturn.add(UITools.createPanel(new JComponent[]{this.lowerPortSpinner, this.portRangeSeparatorLabel, this.upperPortSpinner}), FtpConfigurationPanel.labels[8]);
        toReturn.add(this.welcomeMessageLabel);
        toReturn.add(new JScrollPane(this.welcomeMessageArea), FtpConfigurationPanel.labels[11]);
        toReturn.add(this.cipherSuitesLabel, FtpConfigurationPanel.labels[8]);
        // The list's own border is removed before it is placed.
        this.cipherSuitesList.setBorder(null);
        toReturn.add(this.cipherSuitesList, FtpConfigurationPanel.labels[10]);
        // The checkboxes are added last, each with the constraint labels[6].
        toReturn.add(this.forceDataEncryptionBox, FtpConfigurationPanel.labels[6]);
        toReturn.add(this.commandClientAuthBox, FtpConfigurationPanel.labels[6]);
        toReturn.add(this.dataClientAuthBox, FtpConfigurationPanel.labels[6]);
        toReturn.add(this.blockBounceBox, FtpConfigurationPanel.labels[6]);
        toReturn.add(this.blockPasvBox, FtpConfigurationPanel.labels[6]);
        toReturn.add(this.shutdownSslBox, FtpConfigurationPanel.labels[6]);
        toReturn.add(this.shutdownDataSslBox, FtpConfigurationPanel.labels[6]);
        return toReturn;
    }

    // First step of decoding an encoded string constant.
    private static char[] toXorChars(final String s) {
        // Only a one-character string gets the extra XOR with 0x79; strings of any other length
        // reach fromXorChars unchanged.
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x79;
        }
        return chars;
    }

    // Second step: XORs the characters with a repeating five-value key.
    private static String fromXorChars(final char[] chars) {
        // Key position is i % 5, so index 6 uses the second key, 83; repeating the XOR with the
        // same key restores the character.
        for (int i = 0; i < chars.length; ++i) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning lets equal decoded constants share one String.
        return new String(chars).intern();
    }

    static {
        // Runs once at class load, before any instance exists, so every constructor and method
        // sees the decoded values.
        ipPattern = fromXorChars(toXorChars(""));
        welcomeHeadingKey = fromXorChars(toXorChars(""));
        welcomeFooterKey = fromXorChars(toXorChars(""));
        labels = new String[]{fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars(""))};
    }
}
