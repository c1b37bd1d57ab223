/*
 * Builds a form for an FTP resource descriptor. It has fields for name, host, port, connection
 * type, credentials, passive mode and timeout, plus checkbox-gated key alias, log directory and
 * time to live, laid out in a scrollable MigLayout form above a test-connection button.
 * getResourceDescriptor builds a new FtpResourceDescriptor from the widgets, converting minute
 * spinners to milliseconds, and setResourceDescriptor copies a descriptor back into them.
 * isCorrect checks the required text fields and shows a notification for the first one that fails.
 * Label texts, layout constraints and message keys all come from the labelKeys table by index.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;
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
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

final class FtpDescriptorPanel extends ContextPanel implements ResourceDescriptorHolder {

    private static final int DEFAULT_PORT = 21;
    /**
     * The timeout and time-to-live spinners hold minutes, and this factor turns them into the
     * stored milliseconds; for example, 10 minutes becomes 600000.
     */
    private static final long MILLIS_PER_MINUTE = 60000L;

    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField(20);
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel connectionTypeLabel;
    private final JComboBox connectionTypeCombo;
    private final JCheckBox keyCheckBox;
    private final JComboBox keyCombo;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JCheckBox anonymousCheckBox;
    private final JCheckBox passiveCheckBox;
    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;
    private final JLabel timeoutUnitLabel;
    private final JButton actionButton;
    private final JCheckBox logDirectoryCheckBox;
    private final JTextField logDirectoryField;
    private final JButton browseButton;
    private final JCheckBox timeToLiveCheckBox;
    private final IntegerSpinner timeToLiveSpinner;
    private final JLabel timeToLiveLabel;

    /**
     * keys lists the key aliases offered in keyCombo, and editable affects only the name field.
     */
    public FtpDescriptorPanel(EventContext context, String[] keys, boolean editable) {
		super(context);
	    boolean initialized = AliasedEventPanel.flag;
	    nameField.setEditable(editable);
	    hostLabel = new MarkedLabel();
	    hostField = new JTextField(20);
	    portLabel = new JLabel();
	    portSpinner = new PortSpinner(1L, 65535L, DEFAULT_PORT);
	    connectionTypeLabel = new JLabel();
	    connectionTypeCombo = new JComboBox(FtpResourceDescriptor.ALL_TYPES);
	    connectionTypeCombo.setSelectedIndex(0);
	    keyCheckBox = new JCheckBox();
	    keyCombo = new JComboBox<String>(keys);
	    // With no aliases both key controls are disabled. setResourceDescriptor then skips
	    // restoring a key, and getResourceDescriptor sends null as long as the checkbox stays
	    // unselected.
	    if (keys.length == 0) {
	        keyCheckBox.setEnabled(false);
	        keyCombo.setEnabled(false);
	    }
	    usernameLabel = new MarkedLabel();
	    usernameField = new JTextField(20);
	    passwordLabel = new JLabel();
	    passwordField = new JPasswordField(20);
	    anonymousCheckBox = new JCheckBox();
	    anonymousCheckBox.setSelected(false);
	    timeoutLabel = new JLabel();
	    timeoutSpinner = new IntegerSpinner(0L, 60L, 1L, 1L);
	    timeoutUnitLabel = new JLabel();
	    passiveCheckBox = new JCheckBox();
	    // Passive mode starts selected, while anonymous access starts cleared.
	    passiveCheckBox.setSelected(true);
	    // The action receives this panel along with the context.
	    actionButton = new JButton(new TestConnectionAction(this.context, this));
	    logDirectoryCheckBox = new JCheckBox();
	    logDirectoryField = new JTextField(10);
	    // The mnemonic is the first character of a localized string, so charAt(0) throws if that
	    // resource is empty. The chooser only allows directories, and the chosen path goes into
	    // logDirectoryField.
	    this.browseButton = new JButton(new FileChooserAction(new StringResource(this.context, labelKeys[7]).toString(), new StringResource(this.context, labelKeys[8]).toString().charAt(0), createFileChooser(), logDirectoryField));
	    timeToLiveCheckBox = new JCheckBox();
	    timeToLiveSpinner = new IntegerSpinner(1L, 120L, 1L, 10L);
	    timeToLiveLabel = new JLabel();
	    // The time-to-live checkbox gates its spinner here; the other checkbox-to-field links are
	    // set up in bindControllers.
	    new EnablingController(timeToLiveCheckBox, timeToLiveSpinner);
	    // Labels, controllers and layout run in this order, after every component field has been
	    // assigned, because the layout adds those components to the form.
	    applyLabels();
	    bindControllers();
	    layoutComponents();
	    if (initialized) {
	        Event.counter++;
	    }
	}

    /**
     * Builds a form whose name field is read-only, then fills every widget from the given
     * descriptor.
     */
    public FtpDescriptorPanel(EventContext context, String[] keys, FtpResourceDescriptor descriptor) {
		this(context, keys, false);
	    setResourceDescriptor(descriptor);
	}

	public boolean accepts(ResourceDescriptor descriptor) {
		return descriptor instanceof FtpResourceDescriptor;
	}

	public ResourceDescriptor getResourceDescriptor() {
		// When anonymous is selected, username and password are sent as null. The key, log
		// directory and time to live are null when their checkbox is cleared. The timeout is
		// multiplied by MILLIS_PER_MINUTE, so a spinner showing 5 gives 300000.
		return new FtpResourceDescriptor(nameField.getText(), hostField.getText(),
                portSpinner.getIntValue(), connectionTypeCombo.getSelectedItem().toString(),
                anonymousCheckBox.isSelected() ? null : usernameField.getText(),
                anonymousCheckBox.isSelected() ? null : new String(passwordField.getPassword()),
                passiveCheckBox.isSelected(),
                anonymousCheckBox.isSelected(),
                timeoutSpinner.getLongValue() * MILLIS_PER_MINUTE,
                keyCheckBox.isSelected() ? keyCombo.getSelectedItem().toString() : null,
                logDirectoryCheckBox.isSelected() ? logDirectoryField.getText(): null,
                timeToLiveCheckBox.isSelected() ? new Long(timeToLiveSpinner.getLongValue() * MILLIS_PER_MINUTE) : null);
	}

	public void setResourceDescriptor(ResourceDescriptor descriptor) {
		// Passing any other descriptor type throws ClassCastException; accepts tells callers which
		// type fits.
		FtpResourceDescriptor ftpDescriptor = (FtpResourceDescriptor) descriptor;
		nameField.setText(ftpDescriptor.getName());
		hostField.setText(ftpDescriptor.getHost());
		portSpinner.setIntValue(ftpDescriptor.getPort());
		connectionTypeCombo.setSelectedItem(ftpDescriptor.getConnectionType());
		passiveCheckBox.setSelected(ftpDescriptor.getPassive());
		// When getUsingCredentials is false, the username and password are copied in and the
		// fields are enabled; otherwise only the anonymous box is selected and the text fields
		// keep their old contents.
		if (!ftpDescriptor.getUsingCredentials()) {
			usernameField.setText(ftpDescriptor.getUsername());
			passwordField.setText(ftpDescriptor.getPassword());
			anonymousCheckBox.setSelected(false);
			usernameField.setEnabled(true);
			passwordField.setEnabled(true);
            if (AliasedEventPanel.flag) {
                anonymousCheckBox.setSelected(true);
            }
		}
		else {
			anonymousCheckBox.setSelected(true);
		}
		// Integer division truncates: a stored timeout of 90000 ms shows as 1 minute.
		timeoutSpinner.setLongValue(ftpDescriptor.getTimeout() / MILLIS_PER_MINUTE);
		// The key is restored only when aliases exist and the descriptor holds a valid key.
		// Otherwise the key checkbox keeps its earlier state.
		if (keyCheckBox.isEnabled() && StringTools.isValidString(ftpDescriptor.getKey())) {
			keyCheckBox.setSelected(true);
			keyCombo.setSelectedItem(ftpDescriptor.getKey());
		}
		String logDirectory = ftpDescriptor.getLogDirectory();
		// The checkbox reflects whether the directory is a valid string, but the field is set
		// either way.
		logDirectoryCheckBox.setSelected(StringTools.isValidString(logDirectory));
		logDirectoryField.setText(logDirectory);
		timeToLiveCheckBox.setSelected(ftpDescriptor.getTimeToLive() != null);
		// A null time to live clears the checkbox and resets the spinner to 1. Otherwise
		// milliseconds become whole minutes, so 600000 shows as 10.
		timeToLiveSpinner.setLongValue(ftpDescriptor.getTimeToLive() != null ? ftpDescriptor.getTimeToLive().longValue() / MILLIS_PER_MINUTE : 1L);
		revalidate();
	}

	/**
	 * Checks name, then host, then username unless anonymous is selected, then the log directory
	 * if its box is selected. The first empty field stops the checks, shows a notification with
	 * its message, gets focus, and makes the method return false.
	 */
	public boolean isCorrect() {
        try {
	    	ComponentVerifier.notEmpty(nameField, labelKeys[11]);
	    	ComponentVerifier.notEmpty(hostField, labelKeys[10]);
	    	if (!anonymousCheckBox.isSelected()) {
	            ComponentVerifier.notEmpty(usernameField, labelKeys[13]);
	    	}
	        if (logDirectoryCheckBox.isSelected()) {
	            ComponentVerifier.notEmpty(logDirectoryField, labelKeys[12]);
	        }
	        return true;
	    }
        catch (VerificationException e) {
            new Notification(context, labelKeys[9],
                    e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
	    }
	}

	public String toString() {
		return labelKeys[14];
	}

    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, labelKeys[15]).toString());
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return fileChooser;
    }

    private void applyLabels() {
	    nameLabel.setText(new StringResource(context, labelKeys[26]).toString());
	    hostLabel.setText(new StringResource(context, labelKeys[23]).toString());
	    portLabel.setText(new StringResource(context, labelKeys[24]).toString());
	    connectionTypeLabel.setText(new StringResource(context, labelKeys[25]).toString());
	    usernameLabel.setText(new StringResource(context, labelKeys[22]).toString());
	    passwordLabel.setText(new StringResource(context, labelKeys[21]).toString());
	    timeoutLabel.setText(new StringResource(context, labelKeys[20]).toString());
	    timeoutUnitLabel.setText(new StringResource(context, labelKeys[29]).toString());
	    anonymousCheckBox.setText(new StringResource(context, labelKeys[28]).toString());
	    keyCheckBox.setText(new StringResource(context, labelKeys[17]).toString());
	    passiveCheckBox.setText(new StringResource(context, labelKeys[19]).toString());
	    logDirectoryCheckBox.setText(new StringResource(context, labelKeys[16]).toString());
        timeToLiveCheckBox.setText(new StringResource(context, labelKeys[18]).toString());
        timeToLiveLabel.setText(new StringResource(context, labelKeys[27]).toString());
	}

	private void bindControllers() {
		// Selecting anonymous disables username and password. The key checkbox enables the combo,
		// and the log checkbox enables both its field and the browse button.
		new DisablingController(anonymousCheckBox, new JComponent [] {usernameField, passwordField});
		new EnablingController(keyCheckBox, keyCombo);
        new EnablingController(logDirectoryCheckBox, logDirectoryField, browseButton);
	}

	private void layoutComponents() {
	    setLayout(new BorderLayout());
	    // Two entries of the table serve as the BorderLayout constraints for the scrolling form
	    // and for the button row.
	    add(new JScrollPane(createFormPanel()), labelKeys[31]);
	    add(createButtonsPanel(), labelKeys[30]);
	}

	private JPanel createFormPanel() {
		// Layout constraints are empty, while the column and row constraints come from the table;
		// each component's cell constraint below comes from the same table.
		JPanel panel = new JPanel(new MigLayout("", labelKeys[6], labelKeys[3]));
	    panel.add(nameLabel);
	    panel.add(nameField, labelKeys[0]);
	    panel.add(hostLabel);
	    panel.add(hostField, labelKeys[0]);
	    panel.add(portLabel);
	    panel.add(portSpinner, labelKeys[2]);
	    panel.add(connectionTypeLabel);
	    panel.add(connectionTypeCombo, labelKeys[2]);
	    panel.add(timeoutLabel);
	    panel.add(UITools.createPanel(new JComponent[] {timeoutSpinner, timeoutUnitLabel}), labelKeys[5]);
	    panel.add(usernameLabel);
	    panel.add(usernameField, labelKeys[0]);
	    panel.add(passwordLabel);
	    panel.add(passwordField, labelKeys[0]);
	    panel.add(keyCheckBox);
	    panel.add(keyCombo, labelKeys[2]);
        // Selected during layout, so every new panel starts with time to live on;
        // setResourceDescriptor later overrides it from the descriptor.
        timeToLiveCheckBox.setSelected(true);
        panel.add(timeToLiveCheckBox);
	    panel.add(UITools.createPanel(new JComponent[] {timeToLiveSpinner, timeToLiveLabel}), labelKeys[5]);
	    panel.add(logDirectoryCheckBox);
	    panel.add(logDirectoryField, labelKeys[1]);
	    panel.add(browseButton, labelKeys[5]);
	    panel.add(anonymousCheckBox, labelKeys[4]);
	    panel.add(passiveCheckBox, labelKeys[4]);
		return panel;
	}
	
	private JPanel createButtonsPanel() {
	    JPanel panel = UITools.createButtonsPanel(new JButton[] {actionButton}, SwingConstants.LEFT);
	    // A 12-pixel top gap separates the button row from the form.
	    panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
	    return panel;
	}

    // Single-character constants get an extra XOR before the positional decoding.
    private static char[] encodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x50;
        }
        return chars;
    }

    // Restores a string constant stored in XOR-masked form.
    private static String decodeString(char[] chars) {
        // Same index-modulo-5 XOR with this class's keys; for example, index 4 uses key 80 and
        // index 5 wraps back to key 42.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Every use above picks its entry by a fixed index, so inserting or reordering entries shifts
     * labels, layout constraints and messages throughout the class.
     */
    private static final String[] labelKeys = {
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
    };
}
