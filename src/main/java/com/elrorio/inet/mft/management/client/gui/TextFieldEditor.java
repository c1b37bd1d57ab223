/*
 * Exposes a 15-column JTextField as a value component whose value is the field's current text.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.JComponent;
import javax.swing.JTextField;

class TextFieldEditor implements ValueComponent {

	private final JTextField textField;

	private TextFieldEditor() {
		textField = new JTextField(15);
	}

	public Object getValue() {
		return textField.getText();
	}

	public void setValue(Object value) {
		// value must not be null, since calling toString() on null throws.
		textField.setText(value.toString());
	}

	public JComponent getComponent() {
		return textField;
	}

    // Package-level entry to the private constructor.
    TextFieldEditor(OperatorFactoryImpl factory) {
        // The factory argument is not used.
        this();
    }
}
