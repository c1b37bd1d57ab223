/*
 * Checks the checkbox controllers that keep other Swing components in step with a box. Each
 * controller reacts to setSelected calls made from code, with no click. EnablingController enables
 * its components while the box is checked, DisablingController does the reverse, and BoxController
 * keeps two groups of boxes from being checked at the same time.
 */
package com.elrorio.util.gui.tools;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class EnablingControllerTest {

    @Test
    void componentsFollowTheCheckBox() {
        JCheckBox box = new JCheckBox();
        JTextField field = new JTextField();
        JButton button = new JButton();
        // Creating the controller applies the box's current unchecked state straight away, so both
        // components are disabled before the box is ever touched.
        new EnablingController(box, field, button);
        assertFalse(field.isEnabled());
        assertFalse(button.isEnabled());

        box.setSelected(true);
        assertTrue(field.isEnabled());
        assertTrue(button.isEnabled());

        box.setSelected(false);
        assertFalse(field.isEnabled());
        assertFalse(button.isEnabled());
    }

    @Test
    void disablingControllerDoesTheOpposite() {
        JCheckBox anonymous = new JCheckBox();
        anonymous.setSelected(true);
        JTextField user = new JTextField();
        // The box is already checked when the controller is built, so the user field is disabled
        // on creation.
        new DisablingController(anonymous, user);
        assertFalse(user.isEnabled());

        anonymous.setSelected(false);
        assertTrue(user.isEnabled());
    }

    @Test
    void boxControllerClearsTheOtherGroup() {
        JCheckBox uploads = new JCheckBox();
        JCheckBox downloads = new JCheckBox();
        JCheckBox transfers = new JCheckBox();
        // The first array is one group and the second is the other; checking any box in one group
        // clears every box in the other.
        new BoxController(new JCheckBox[]{uploads, downloads}, new JCheckBox[]{transfers});

        uploads.setSelected(true);
        downloads.setSelected(true);
        // Checking the single box of the second group clears both boxes of the first, even though
        // both were checked a moment before.
        transfers.setSelected(true);
        assertFalse(uploads.isSelected());
        assertFalse(downloads.isSelected());

        // Checking a first-group box again clears the second group, which leaves the earlier
        // cleared box of the first group still unchecked.
        downloads.setSelected(true);
        assertFalse(transfers.isSelected());
        assertFalse(uploads.isSelected());
    }
}
