package com.elrorio.util.gui.elements;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

/**
 * A text that looks like a label and can be selected and copied.
 */
public class LabelField extends JTextField {

    public LabelField() {
        this("");
    }

    public LabelField(String text) {
        super(text);
        // Not editable, with no background or border, so it reads as a label while its text stays
        // selectable.
        setEditable(false);
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder());
    }
}
