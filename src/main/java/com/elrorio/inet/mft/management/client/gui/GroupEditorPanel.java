/*
 * Form that shows a group: its name in a text field that cannot be edited and its resources in a
 * virtual file list panel placed below the name row. The constructor builds the labels, then the
 * layout, then fills both controls from the group, so the controls exist before populate writes to
 * them. getGroup assembles a new Group from the field text and the files the list panel holds at
 * that moment. Titles, labels and layout constraints are taken by index from the class's strings
 * table.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.subsystems.ReplacerFactory;
import com.elrorio.inet.mft.subsystems.gui.vfs.VirtualFileListPanel;
import com.elrorio.inet.mft.subsystems.gui.vfs.VfsEntryBrowser;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class GroupEditorPanel extends FormPanel {

    private final JLabel titleLabel = new JLabel();
    private final JTextField nameField = new JTextField();
    /**
     * Its browser is built from the resource paths passed to the constructor, using
     * ReplacerFactory.errorLabels.
     */
    private final VirtualFileListPanel resourceTree;


    public GroupEditorPanel(EventContext context, Group group, String[] resources) {
        super(context, new JPanel());
        resourceTree = new VirtualFileListPanel(new VfsEntryBrowser(resources, ReplacerFactory.errorLabels));
        buildLabels();
        buildPanel();
        // Runs last, after both controls have been added to the content panel.
        populate(group);
    }


    public String getTitleText() {
        return new StringResource(context, strings[1]).toString();
    }

    public Group getGroup() {
        // Builds a new Group on each call rather than returning the one passed to the constructor.
        return new Group(nameField.getText(), resourceTree.getFiles());
    }


    public boolean isCorrect() {
        // No input checks are made; the form always reports itself as correct.
        return true;
    }

    @Override
    public String toString() {
        return new StringResource(context, strings[0]).toString();
    }


    private void buildLabels() {
        titleLabel.setText(new StringResource(context, strings[7]).toString());
        // Registers this form's toString text and title text with the inherited note panel.
        notePanel.addContentLabel(toString(), getTitleText());
    }

    private void buildPanel() {
        // The name is shown for reference only and cannot be typed into.
        nameField.setEditable(false);

        contentPanel.setLayout(new BorderLayout(0, 0));
        // MigLayout takes layout, column and row constraints in that order, here an empty string,
        // strings[2] and strings[5].
        JPanel namePanel = new JPanel(new MigLayout("", strings[2], strings[5]));
        namePanel.add(titleLabel);
        namePanel.add(nameField, strings[6]);
        // The name row and the resource tree are placed in the content panel's BorderLayout using
        // constraints strings[4] and strings[3].
        contentPanel.add(namePanel, strings[4]);

        resourceTree.setBorder(BorderFactory.createEmptyBorder());
        contentPanel.add(resourceTree, strings[3]);
    }

    private void populate(Group group) {
        nameField.setText(group.getName());
        resourceTree.setFiles(group.getResources());
    }


    /**
     * Indices in use: 0 for toString, 1 for the title, 7 for the label, 2 and 5 for the MigLayout,
     * 6 for the name field, and 4 and 3 for BorderLayout positions; reordering entries changes all
     * of these.
     */
    private static final String[] strings = new String[] {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    // Decodes the obfuscated string constants of this class.
    private static char[] toXorChars(String text) {
        char[] buffer = text.toCharArray();
        // Only single-character input gets this extra XOR with 0x68, on top of the index-0 key
        // used in xorDecode.
        if( buffer.length == 1 ) {
            buffer[0] ^= 0x68;
        } // if
        return buffer;
    }

    private static String xorDecode(char[] buffer) {
        for( int index = 0, limit = buffer.length; index < limit; index++ ) {
            // The key is chosen by index modulo 5, for example index 5 gives 0 and so 0x2F.
            buffer[index] ^= ((index % 5) == 0 ? 0x2F :
                                     (index % 5) == 1 ? 0x1E :
                                     (index % 5) == 2 ? 0x09 :
                                     (index % 5) == 3 ? 0x11 : 0x68);
        } // for
        return new String(buffer).intern();
    }

}
