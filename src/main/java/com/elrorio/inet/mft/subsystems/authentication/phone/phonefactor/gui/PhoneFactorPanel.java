package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui;

import com.elrorio.inet.managedtransfer.ManagedTransferException;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.phone.gui.PhoneCardPanelProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.browser.CompoundBrowserFactory;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.CancelledException;
import com.elrorio.util.gui.windows.FileSelectionDialog;
import com.elrorio.util.gui.windows.MessageDialog;

import java.awt.BorderLayout;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;

import net.miginfocom.swing.MigLayout;

public class PhoneFactorPanel extends JPanel implements PhoneFactorView, PhoneCardPanelProvider {

    private static final Icon warningIcon;
    private final PhoneFactorHandler handler;
    private final Resources resources;
    private final JLabel licenseDirectoryLabel;
    private final JTextField licenseDirectoryField;
    private final JButton browseButton;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmPasswordLabel;
    private final JPasswordField confirmPasswordField;
    private final JCheckBox internationalCheckBox;
    private final JLabel statusLabel;
    private final JTextPane helpPane;

    private static final String[] strings = {decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    static {
        warningIcon = new ImageIcon(PhoneFactorPanel.class.getClassLoader()
                .getResource(decodeString(decodeChars(""))),
                "");
    }

    public PhoneFactorPanel(PhoneFactorHandler handler) {
        super();
        boolean controllerBusy = PhoneFactorController.busy;
        Assert.notNull(handler);
        this.handler = handler;
        resources = new Resources(strings[1]);
        licenseDirectoryLabel = new JLabel();
        licenseDirectoryField = new JTextField();
        browseButton = new JButton();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        confirmPasswordLabel = new JLabel();
        confirmPasswordField = new JPasswordField();
        internationalCheckBox = new JCheckBox();
        statusLabel = new JLabel(warningIcon, 11);
        helpPane = new JTextPane();
        setName(strings[0]);
        buildLayout();
        if (controllerBusy) {
            int counter = Event.counter;
            counter++;
            Event.counter = counter;
        }
    }

    public String getLicenseDirectory() {
        return licenseDirectoryField.getText();
    }

    public void setLicenseDirectory(String directory) {
        licenseDirectoryField.setText(directory);
    }

    public String getPassword() {
        return new String(passwordField.getPassword());
    }

    public void setPassword(String password) {
        passwordField.setText(password);
    }

    public String getConfirmPassword() {
        return new String(confirmPasswordField.getPassword());
    }

    public void setConfirmPassword(String password) {
        confirmPasswordField.setText(password);
    }

    public boolean isInternationalCallsAllowed() {
        return internationalCheckBox.isSelected();
    }

    public void setInternationalCallsAllowed(boolean value) {
        internationalCheckBox.setSelected(value);
    }

    public String getTitle() {
        return resources.getString(strings[12]);
    }

    public void showLicenseDirectoryError() {
        MessageDialog.showError(resources.getString(strings[4]), resources.getString(strings[5]));
        licenseDirectoryField.requestFocus();
    }

    public void showPasswordError() {
        MessageDialog.showError(resources.getString(strings[4]), resources.getString(strings[6]));
        passwordField.requestFocus();
    }

    public void showConfirmPasswordError() {
        MessageDialog.showError(resources.getString(strings[4]), resources.getString(strings[7]));
        confirmPasswordField.requestFocus();
    }

    public String browseLicenseDirectory() throws CancelledException {
        return FileSelectionDialog.getDirectory(resources.getString(strings[8]), resources.getString(strings[9])).getAbsolutePath();
    }

    public boolean supports(ServiceDescriptor serviceDescriptor) {
        return handler.loadDescriptor(this, serviceDescriptor);
    }

    public ServiceDescriptor createDescriptor(EventContext context, String implementor, ServiceDescriptor currentDescriptor) throws ManagedTransferException {
        try {
            return handler.saveDescriptor(this, context, implementor, currentDescriptor);
        } catch (Exception exception) {
            throw new ManagedTransferException(exception);
        }
    }

    public JComponent getComponent() {
        return this;
    }

    private void buildLayout() {
        browseButton.addActionListener(new BrowseButtonListener(this));
        setLayout(new BorderLayout(0, 0));
        JPanel centerPanel = new JPanel(new MigLayout("", strings[14], strings[13]));
        centerPanel.add(licenseDirectoryLabel);
        centerPanel.add(licenseDirectoryField);
        centerPanel.add(browseButton, strings[18]);
        centerPanel.add(passwordLabel);
        centerPanel.add(passwordField, strings[19]);
        centerPanel.add(confirmPasswordLabel);
        centerPanel.add(confirmPasswordField, strings[19]);
        centerPanel.add(internationalCheckBox, strings[17]);
        helpPane.setEditable(false);
        helpPane.setOpaque(false);
        helpPane.addHyperlinkListener(new HelpLinkListener(this));
        centerPanel.add(helpPane, strings[15]);
        add(centerPanel, strings[16]);
        setBorder(UITools.createRecommendedBorder());
        refreshLabels();
    }

    private void openLink(HyperlinkEvent event) {
        if (event.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
            return;
        }
        try {
            CompoundBrowserFactory.defaultFactory().create().display(event.getURL());
        } catch (Exception e) {
            MessageDialog.showError(this, resources.getString(strings[11]), resources.getString(strings[10], String.valueOf(event.getURL()), e.toString()));
        }
    }

    private void refreshLabels() {
        licenseDirectoryLabel.setText(resources.getString(strings[22]));
        browseButton.setText(resources.getString(strings[21]));
        browseButton.setMnemonic(resources.getChar(strings[24]));
        passwordLabel.setText(resources.getString(strings[23]));
        confirmPasswordLabel.setText(resources.getString(strings[20]));
        internationalCheckBox.setText(resources.getString(strings[25]));
        statusLabel.setText(resources.getString(strings[2]));
        loadHelpPage();
    }

    private void loadHelpPage() {
        try {
            helpPane.setPage(getClass().getResource(strings[3]));
        } catch (IOException e) {
            helpPane.setText(resources.getString(strings[2]));
        }
    }

    private void requestDirectory() {
        handler.chooseLicenseDirectory(this);
    }

    static void browseFromPanel(PhoneFactorPanel panel) {
        panel.requestDirectory();
    }

    static void handleHyperlink(PhoneFactorPanel panel, HyperlinkEvent event) {
        panel.openLink(event);
    }

    // Decodes an entry of the encoded string table.
    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'q');
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int i = 0;
        int length = chars.length;
        char[] decoded = chars;
        while (length > i) {
            decoded[i] = (char) (decoded[i] ^ (i % 5 == 0 ? ')' : i % 5 == 1 ? '\u0002' : i % 5 == 2 ? '(' : i % 5 == 3 ? '\u001f' : 'q'));
            i++;
        }
        return new String(decoded).intern();
    }
}
