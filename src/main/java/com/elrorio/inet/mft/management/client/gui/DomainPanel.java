/*
 * Shows one domain as an IdentifiedItem, with a DomainSettingsPanel tab, edit and delete buttons,
 * and a popup menu that offers the same two actions. The description lives in two places: the
 * field holds the last committed value, and the settings panel holds the value being edited.
 * saveDescription copies the edit into the field, applyDescription copies the field back into the
 * panel, and getDescription reads the live edit. The icon and the resource strings are static and
 * shared by all instances.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public final class DomainPanel extends IdentifiedItem {

    public static int guardCounter = 0;
    /**
     * Loaded once for the class through a class resource lookup.
     */
    private final static Icon icon;
    private final static String[] resources;
    static {
        icon = new ImageIcon((com.elrorio.inet.mft.management.client.gui.DomainPanel.class).getResource(unscramble(scramble(""))), "");
        resources = new String[] {
                unscramble(scramble("")),
                unscramble(scramble("")),
        };
    }

    /**
     * The last committed description. It starts as the descriptor's description.
     */
    private String description;
    private final DomainSettingsPanel settingsPanel;

    private final Action editAction;
    private final Action deleteAction;


    public DomainPanel(EventContext context, DomainDescriptor domainDescriptor) {
        // The name goes to IdentifiedItem, which also supplies context and tabbedPane.
        super(context, domainDescriptor.getName());
        int guard = guardCounter;
        description = domainDescriptor.getDescription();
        settingsPanel = new DomainSettingsPanel(this.context, domainDescriptor);
        // The same two Action objects back the buttons and the popup menu items, so a Swing
        // enabled-state change on an action shows in both places.
        editAction = new RunSelectedAction(this.context, this);
        deleteAction = new DelegatingAction(this.context, this);
        tabbedPane.addTab(settingsPanel.toString(), settingsPanel);
        add(createActionPanel(), resources[0]);
        // The description is set explicitly on the settings panel once the tab and action panel
        // are in place.
        settingsPanel.setDescription(description);
        if (guard != 0) {
            int count = Event.counter;
            count++;
            Event.counter = count;
        }
    }

    /**
     * Returns the current, possibly uncommitted text from the settings panel, not the saved field.
     */
    public String getDescription() {
        return settingsPanel.getDescription();
    }

    public void saveDescription() {
        // Commits the edited text as the value that applyDescription restores.
        description = settingsPanel.getDescription();
    }

    /**
     * Reverts the editor. For example, if "A" was saved and the user typed "B", the panel shows
     * "A" again.
     */
    public void applyDescription() {
        settingsPanel.setDescription(description);
    }

    public void showMenu(Component component, int x, int y) {
        int guard = guardCounter;
        // Builds a new popup on every call, shown at x, y relative to the given component.
        JPopupMenu menu = new JPopupMenu();
        JMenuItem item = new JMenuItem(editAction);
        // Menu item fonts are derived to plain style.
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        menu.add(item);
        item = new JMenuItem(deleteAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        menu.add(item);
        menu.show(component, x, y);
        if (Event.counter != 0) {
            guard++;
            guardCounter = guard;
        }
    }

    /**
     * The list text is toString, which is a fixed resource entry rather than the domain name.
     */
    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return DomainPanel.icon;
    }

    @Override
    public String toString() {
        return resources[1];
    }

    private JPanel createActionPanel() {
        // Edit and delete buttons, with the same 12-pixel top border used elsewhere in this
        // package.
        JPanel panel = UITools.createButtonsPanel(new JButton[]{new JButton(editAction), new JButton(deleteAction)},
                                                                2);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    /**
     * Only a one-character string is XORed with a constant; other lengths pass through unchanged.
     */
    private static char[] scramble(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 50;
        }
        return chars;
    }

    // decodes an XOR-encoded string
    private static String unscramble(char[] chars) {
        // XORs the array in place with five keys cycling by index modulo 5, then interns the
        // result.
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= (((i % 5) == 0) ? 61 :
                         ((i % 5) == 1) ? 57 :
                         ((i % 5) == 2) ? 50 :
                         ((i % 5) == 3) ? 70 : 50);
        }
        return new String(chars).intern();
    }
} // class
