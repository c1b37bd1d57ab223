/*
 * Shows its text in the bold form of the label's current font.
 */
package com.elrorio.util.gui.elements;

import java.awt.Font;

import javax.swing.JLabel;

/**
 * A label in bold.
 */
public class BoldLabel extends JLabel {

    public BoldLabel(String text) {
        super(text);
        setFont(getFont().deriveFont(Font.BOLD));
    }
}
