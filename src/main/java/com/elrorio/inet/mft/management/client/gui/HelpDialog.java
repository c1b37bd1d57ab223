/*
 * Shows the page at a given URL in a read-only editor pane inside a scroll pane, in a resizable
 * dialog with no parent window. The button bar holds the inherited OK action and a PrintAction
 * bound to that same pane. The title is a static constant built by the two private helpers and
 * passed through StringResource. If the page cannot be loaded, the constructor throws IOException.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;
import java.net.URL;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

final class HelpDialog extends StandardDialog {

	private static final String dialogTitle =
			decodeString(prepareChars(""));

	/**
	 * These are static and not final, so every dialog shares one size, read each time a dialog is
	 * constructed.
	 */
	private static int width = 720;
	private static int height = 590;

	private final Action helpAction;

	public HelpDialog(EventContext context, URL url) throws IOException {
		super(null,
				new StringResource(context, dialogTitle).toString(),
				new JPanel(new BorderLayout()),
				context);
		JEditorPane pane = new JEditorPane();
		pane.setEditable(false);
		// setPage loads the URL synchronously or schedules it, and throws IOException on failure,
		// which the constructor passes on to its caller.
		pane.setPage(url);
		// createButtonBar reads this field to build the second button.
		this.helpAction = new PrintAction(this.context, pane);
		JScrollPane scrollPane = new JScrollPane(pane);
		scrollPane.setPreferredSize(new Dimension(width, height));
		content.add(scrollPane);
		setResizable(true);
	}

	@Override
	protected JPanel createButtonBar() {
		JPanel buttonPanel = UITools.createButtonsPanel(
				new JButton[]{new JButton(okAction), new JButton(helpAction)}, 2);
		// A zero-width empty border removes any padding around the buttons.
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		return buttonPanel;
	}

	// Prepares an encoded string constant for decoding
	private static char[] prepareChars(String s) {
		char[] chars = s.toCharArray();
		// Only a one-char input is XORed with 2 before decoding.
		if (chars.length == 1) {
			chars[0] ^= 2;
		}
		return chars;
	}

	// XOR-decodes a string constant with a repeating five-value key
	private static String decodeString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 37;
					break;
				case 1:
					key = 123;
					break;
				case 2:
					key = 5;
					break;
				case 3:
					key = 110;
					break;
				default:
					key = 2;
					break;
			}
			// The key cycles 37, 123, 5, 110, 2; for example, 'a' (97) at index 0 becomes 97 ^ 37
			// = 68.
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
