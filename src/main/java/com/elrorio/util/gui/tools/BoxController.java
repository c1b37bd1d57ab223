/*
 * Makes two groups of check boxes mutually exclusive through one item listener per direction: when
 * any box of one group becomes checked, every box of the other group is cleared.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

/**
 * Keeps two groups of check boxes exclusive: checking a box of one group clears the other group.
 */
public class BoxController {

    public BoxController(JCheckBox[] first, JCheckBox[] second) {
        Assert.notNull(first);
        Assert.notNull(second);
        link(first, second);
        // Linking both ways makes the rule symmetric; each group's boxes share one listener that
        // clears the other group.
        link(second, first);
    }

    private static void link(JCheckBox[] group, final JCheckBox[] others) {
        ItemListener listener = new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
                // Only a change to checked acts, so the deselect events from clearing the other
                // group do nothing and cannot loop back.
                if (event.getStateChange() == ItemEvent.SELECTED) {
                    for (JCheckBox other : others) {
                        other.setSelected(false);
                    }
                }
            }
        };
        for (JCheckBox box : group) {
            box.addItemListener(listener);
        }
    }
}
