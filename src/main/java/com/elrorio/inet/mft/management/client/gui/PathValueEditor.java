/*
 * Property editor for a path-typed setting: a text field holds the path, and a browse button opens
 * a file chooser that can fill it. The value is read and written as the plain text of the field.
 * clear restores the default held by the descriptor's PathField type. The layout places the label
 * from addLabel, then puts the field and the button side by side on the next grid row.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.PathField;

import java.awt.GridBagConstraints;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

public final class PathValueEditor
    extends AbstractPropertyPanel
{
	/**
	 * Resolved through StringResource in the constructor; the first character of the resolved text
	 * becomes the browse button's mnemonic.
	 */
	private static final String mnemonicKey = decodeString(encodeChars(""));
    private static final int COLUMNS = 20;

    private final JTextField pathField;

    public PathValueEditor(EventContext context, PropertyDescriptor propertyDescriptor) {
        super(context, propertyDescriptor);
        pathField = new JTextField(COLUMNS);
        // Must run after pathField is created, because clear writes the default value into it.
        clear();
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, chooserTitle).toString());
        // Lets the user pick either a file or a directory.
        fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        JButton browseButton = new JButton(
            new FileChooserAction(new StringResource(context, browseLabel).toString(),
                                  new StringResource(context, mnemonicKey).toString().charAt(0), fileChooser, pathField)
        );
        addLabel(label);
        // Row 1, column 0, with weightX 1.0 and horizontal fill, so the field takes the spare
        // width while the button keeps its own size.
        add(pathField, new GBC().setGridX(0).setGridY(1).setWeightX(1.0).setInsets(5, 0, 0, 0).setFill(GridBagConstraints.HORIZONTAL).setAnchor(GridBagConstraints.WEST));
        add(browseButton, new GBC().setGridX(1).setGridY(1).setInsets(5, 5, 0, 0).setAnchor(GridBagConstraints.WEST));
    }

    @Override
    public String getValue() {
        return pathField.getText();
    }

    @Override
    public void setValue(String value) {
        pathField.setText(value);
    }

    @Override
    public void clear() {
        // The cast assumes the descriptor's field type is a PathField; any other type throws
        // ClassCastException.
        PathField type = (PathField)propertyDescriptor.getFieldType();
        pathField.setText(type.getDefaultValue());
    }


	/**
	 * These are static, so they are set during class initialization before any constructor reads
	 * them, even though they are declared below it.
	 */
	private static final String chooserTitle = decodeString(encodeChars(""));
	private static final String browseLabel = decodeString(encodeChars(""));

	/**
	 * Only a one-character input is changed, by XOR with a fixed constant; inputs of any other
	 * length pass through as they are.
	 */
	private static char[] encodeChars(String str) {
			char[] buf = str.toCharArray();
						if (buf.length == 1) {	
								buf[0] = (char)(89 ^ buf[0]);
				}
				return buf;
		}

		// Removes the repeating XOR mask from a stored string.
		private static String decodeString(char[] buf) {
				for (int i = 0, len; i < (len = buf.length); i++) {
					buf[i] = (char)(buf[i] ^ (i % 5 == 0 ? 116 : (i % 5 == 1 ? 75 : (i % 5 == 2 ? 66 : (i % 5 == 3 ? 10 : 89)))));
			}
			return (new String(buf)).intern();
		}

}
