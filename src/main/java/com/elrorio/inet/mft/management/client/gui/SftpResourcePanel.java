/*
 * A form for creating or editing an SFTP resource: name, host, port, timeout, a username and
 * password or stored credentials, an optional key, time-to-live, an optional log directory, and a
 * test-connection button. setResourceDescriptor copies a SftpResourceDescriptor into the widgets,
 * getResourceDescriptor builds a new descriptor from them, and isCorrect checks the required
 * fields before saving. Controllers link each checkbox to the fields it governs. Durations are
 * shown in minutes and stored in milliseconds.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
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

import net.miginfocom.swing.MigLayout;

final class SftpResourcePanel extends ContextPanel implements ResourceDescriptorHolder {

	private static final int defaultPort = 22;
	/**
	 * 60 seconds × 1000 milliseconds; used to convert the timeout and time-to-live in both
	 * directions.
	 */
	private static final long MILLIS_PER_MINUTE = 60000;

	private final JLabel nameLabel = new MarkedLabel();
	private final JTextField nameField = new JTextField();
	private final JLabel hostLabel;
	private final JTextField hostField;
	private final JLabel portLabel;
	private final PortSpinner portSpinner;
	private final JLabel usernameLabel;
	private final JTextField usernameField;
	private final JLabel passwordLabel;
	private final JPasswordField passwordField;
	private final JCheckBox keyCheckBox;
	private final JComboBox keyComboBox;
	private final JCheckBox credentialsCheckBox;
	private final JLabel timeoutLabel;
	private final IntegerSpinner timeoutSpinner;
	private final JLabel minutesLabel;
	private final JButton connectButton;
	private final JCheckBox logDirectoryCheckBox;
	private final JTextField logDirectoryField;
	private final JButton browseButton;
	private final JCheckBox timeToLiveCheckBox;
	private final IntegerSpinner timeToLiveSpinner;
	private final JLabel timeToLiveLabel;

	/**
	 * The entries are referenced by index throughout the class, as resource keys for labels and
	 * messages and as layout constraints, so their order must not change.
	 */
	private static final String[] textKeys = new String[] {
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
		xorDecode(toXorChars("")), xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")), xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars(""))
	};

	//- Init -//

	public SftpResourcePanel(EventContext context, String[] names, boolean isMacroAdvanced) {
		super(context);
		boolean b = AliasedEventPanel.flag;
		// The name can be edited only when isMacroAdvanced is true; the descriptor constructor
		// passes false, so an existing resource keeps its name.
		nameField.setEditable(isMacroAdvanced);
		hostLabel = new MarkedLabel();
		hostField = new JTextField(20);
		portLabel = new JLabel();
		// Port range 1–65535, starting at 22.
		portSpinner = new PortSpinner(1L, 65535L, defaultPort);
		keyCheckBox = new JCheckBox();
		keyComboBox = new JComboBox(names);

		// With no key names there is nothing to choose, so both key controls are disabled;
		// setResourceDescriptor checks this before it restores a key.
		if (names.length == 0) {
			keyCheckBox.setEnabled(false);
			keyComboBox.setEnabled(false);
		}

		usernameLabel = new MarkedLabel();
		usernameField = new JTextField(20);
		passwordLabel = new JLabel();
		passwordField = new JPasswordField(20);

		credentialsCheckBox = new JCheckBox();
		credentialsCheckBox.setSelected(false);

		timeoutLabel = new JLabel();
		// The timeout is counted in minutes and multiplied by MILLIS_PER_MINUTE when the
		// descriptor is built.
		timeoutSpinner = new IntegerSpinner(0L, 60L, 1L, 1L);
		minutesLabel = new JLabel();
		connectButton = new JButton(new TestConnectionAction2(this.context, this));
		logDirectoryCheckBox = new JCheckBox();
		logDirectoryField = new JTextField(10);
		// The browse action fills logDirectoryField from a directory chooser. It takes the first
		// character of a resource text, so that text must not be empty.
		browseButton = new JButton(new FileChooserAction(new StringResource(this.context, textKeys[27]).toString(), (new StringResource(this.context, textKeys[26])).toString().charAt(0), createFileChooser(), logDirectoryField));
		timeToLiveCheckBox = new JCheckBox();
		// Time-to-live in minutes, converted the same way as the timeout.
		timeToLiveSpinner = new IntegerSpinner(1L, 120L, 1L, 10L);
		timeToLiveLabel = new JLabel();
		new EnablingController(timeToLiveCheckBox, timeToLiveSpinner);

		// Labels are set first, then the controllers are linked, then the layout is built;
		// createFormPanel also selects the time-to-live checkbox.
		setLabelTexts();

		linkControllers();

		layoutComponents();
		if (Event.counter != 0) {
			AliasedEventPanel.flag = !b;
		}
	}

	public SftpResourcePanel(EventContext context, String[] names, SftpResourceDescriptor descriptor) {
		// Builds the form with the name read-only, then fills it from the descriptor, which
		// overrides the layout's defaults.
		this(context, names, false);
		setResourceDescriptor(descriptor);
	}

	//- Public -//

	public boolean accepts(ResourceDescriptor descriptor) {
		return descriptor instanceof SftpResourceDescriptor;
	}

	public ResourceDescriptor getResourceDescriptor() {
		// Unchecked options become null. For example, with stored credentials selected, the
		// username and password are null and the flag is true; a 5-minute timeout becomes 300000
		// ms; a checked time-to-live of 10 becomes 600000L.
		return new SftpResourceDescriptor(
			nameField.getText(), hostField.getText(), portSpinner.getIntValue(),
			credentialsCheckBox.isSelected() ? null : usernameField.getText(),
			credentialsCheckBox.isSelected() ? null : new String(passwordField.getPassword()),
			credentialsCheckBox.isSelected(),
			timeoutSpinner.getLongValue() * MILLIS_PER_MINUTE,
			keyCheckBox.isSelected() ? keyComboBox.getSelectedItem().toString() : null,
			logDirectoryCheckBox.isSelected() ? logDirectoryField.getText() : null,
			timeToLiveCheckBox.isSelected() ? new Long(timeToLiveSpinner.getLongValue() * MILLIS_PER_MINUTE) : null
		);
	}

	public void setResourceDescriptor(ResourceDescriptor descriptor) {
		// Any non-SFTP descriptor throws ClassCastException here, which is why accepts() exists.
		SftpResourceDescriptor sftpDescriptor = (SftpResourceDescriptor) descriptor;
		nameField.setText(sftpDescriptor.getName());
		hostField.setText(sftpDescriptor.getHost());
		portSpinner.setIntValue(sftpDescriptor.getPort());
		// The username and password are loaded and enabled only when the descriptor does not use
		// stored credentials; otherwise the fields keep their current text.
		if (!sftpDescriptor.getUsingCredentials()) {
			usernameField.setText(sftpDescriptor.getUsername());
			passwordField.setText(sftpDescriptor.getPassword());
			credentialsCheckBox.setSelected(false);
			usernameField.setEnabled(true);
			passwordField.setEnabled(true);
			if (AliasedEventPanel.flag) credentialsCheckBox.setSelected(true);
		} else {
			credentialsCheckBox.setSelected(true);
		}
		// Integer division truncates, so a timeout of 90000 ms shows as 1 minute.
		timeoutSpinner.setLongValue(sftpDescriptor.getTimeout() / MILLIS_PER_MINUTE);
		// A key is restored only if keys exist and the descriptor's key is a valid string;
		// otherwise the key checkbox keeps its previous state.
		if (keyCheckBox.isEnabled()) {
			if (StringTools.isValidString(sftpDescriptor.getKey())) {
				keyCheckBox.setSelected(true);
				keyComboBox.setSelectedItem(sftpDescriptor.getKey());
			}
		}

		String existingPath = sftpDescriptor.getLogDirectory();
		// The checkbox follows whether the path is a valid string, but the field text is set in
		// either case.
		logDirectoryCheckBox.setSelected(StringTools.isValidString(existingPath));
		logDirectoryField.setText(existingPath);

		timeToLiveCheckBox.setSelected(sftpDescriptor.getTimeToLive() != null);
		// Without a time-to-live the checkbox is cleared and the spinner falls back to 1 minute.
		timeToLiveSpinner.setLongValue(sftpDescriptor.getTimeToLive() != null ? sftpDescriptor.getTimeToLive() / MILLIS_PER_MINUTE : 1);

		revalidate();
	}

	public boolean isCorrect() {
		try {
			// The checks run in order and the first failure wins: its message is shown, its
			// component gets focus and false is returned. The username is required only without
			// stored credentials, and the log directory only when its checkbox is ticked.
			ComponentVerifier.notEmpty(nameField, textKeys[13]);
			ComponentVerifier.notEmpty(hostField, textKeys[14]);
			if (!credentialsCheckBox.isSelected()) {
				ComponentVerifier.notEmpty(usernameField, textKeys[12]);
			}

			if (logDirectoryCheckBox.isSelected()) {
				ComponentVerifier.notEmpty(logDirectoryField, textKeys[16]);
			}
		} catch (VerificationException e) {
			new Notification(context, textKeys[15], e.getMessage()).show();
			e.getComponent().requestFocus();
			return false;
		}
		return true;
	}

	//- Extended java.lang.Object -//

	@Override
	public String toString() {
		// Returns the raw entry rather than a resolved StringResource.
		return textKeys[28];
	}

	//- Private -//

	private JFileChooser createFileChooser() {
		JFileChooser fc = new JFileChooser();
		fc.setDialogTitle(new StringResource(context, textKeys[25]).toString());
		// Only directories can be picked, matching the log-directory field this chooser fills.
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		return fc;
	}

	private void setLabelTexts() {
		nameLabel.setText((new StringResource(context, textKeys[7])).toString());
		hostLabel.setText((new StringResource(context, textKeys[3])).toString());
		portLabel.setText((new StringResource(context, textKeys[10])).toString());
		usernameLabel.setText((new StringResource(context, textKeys[5])).toString());
		passwordLabel.setText((new StringResource(context, textKeys[4])).toString());
		timeoutLabel.setText((new StringResource(context, textKeys[11])).toString());
		minutesLabel.setText((new StringResource(context, textKeys[0])).toString());
		credentialsCheckBox.setText((new StringResource(context, textKeys[9])).toString());
		keyCheckBox.setText((new StringResource(context, textKeys[6])).toString());
		logDirectoryCheckBox.setText((new StringResource(context, textKeys[8])).toString());
		timeToLiveCheckBox.setText((new StringResource(context, textKeys[2])).toString());
		timeToLiveLabel.setText((new StringResource(context, textKeys[1])).toString());
	}

	private void linkControllers() {
		// The credentials checkbox governs the username, password and key combo together.
		new DisablingController(credentialsCheckBox, new JComponent[] { usernameField, passwordField, keyComboBox });
		new EnablingController(keyCheckBox, keyComboBox);
		new EnablingController(logDirectoryCheckBox, logDirectoryField, browseButton);
	}

	private void layoutComponents() {
		// The scrollable form and the button panel go into the regions named by textKeys[17] and
		// textKeys[18].
		setLayout(new BorderLayout());
		JScrollPane scrollPane = new JScrollPane(createFormPanel());
		add(scrollPane, textKeys[17]);
		add(createButtonPanel(), textKeys[18]);
	}

	private JPanel createFormPanel() {
		// The layout, column and row constraints come from the constructor arguments; textKeys
		// supplies the last two.
		JPanel panel = new JPanel(new MigLayout("",
			textKeys[22],
			textKeys[24]));
		panel.add(nameLabel);
		panel.add(nameField, textKeys[20]);
		panel.add(hostLabel);
		panel.add(hostField, textKeys[20]);
		panel.add(portLabel);
		panel.add(portSpinner, textKeys[21]);
		panel.add(timeoutLabel);
		panel.add(UITools.createPanel(new JComponent[] { timeoutSpinner, minutesLabel }), textKeys[19]);
		panel.add(usernameLabel);
		panel.add(usernameField, textKeys[20]);
		panel.add(passwordLabel);
		panel.add(passwordField, textKeys[20]);
		panel.add(keyCheckBox);
		panel.add(keyComboBox, textKeys[21]);

		// A fresh panel starts with time-to-live turned on; setResourceDescriptor replaces this
		// with the descriptor's value.
		timeToLiveCheckBox.setSelected(true);
		panel.add(timeToLiveCheckBox);
		panel.add(UITools.createPanel(new JComponent[] { timeToLiveSpinner, timeToLiveLabel }), textKeys[19]);
		panel.add(logDirectoryCheckBox);

		panel.add(logDirectoryField, textKeys[23]);
		panel.add(browseButton, textKeys[19]);
		panel.add(credentialsCheckBox);
		return panel;
	}

	private JPanel createButtonPanel() {
		JButton[] buttons = new JButton[1];
		buttons[0] = connectButton;
		// Only the connect button is placed in the panel; the 12-pixel top border separates it
		// from the form.
		JPanel panel = UITools.createButtonsPanel(buttons, 2);
		panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
		return panel;
	}

	/**
	 * A one-character string is XORed with a fixed constant; every other length passes through
	 * unchanged.
	 */
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) chars[0] ^= 98;
		return chars;
	}

	/**
	 * Each character is XORed in place with one of five constants chosen by index modulo 5, and
	 * the result is interned.
	 */
	private static String xorDecode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ (((int) (i % 5) == 0) ? 73 : (((int)(i % 5) == 1) ? 69 : (((int)(i % 5) == 2) ? 29 : (((int)(i % 5) == 3)? 109 : 98)))));
		}
		return new String(chars).intern();
	}

}
