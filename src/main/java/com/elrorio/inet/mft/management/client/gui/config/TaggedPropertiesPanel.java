/*
 * Panel for editing a set of tagged property profiles together with an image. The original
 * profiles array is kept for reset, and setProfiles fills the combo with sorted entries built from
 * it. The selected profile drives the detail table through updateDetails, and getProfiles reads
 * the combo's current entries back. Image bytes arrive through a LoadDataAction and
 * ImageDataHolder, are shown as an icon, and are returned by getImageData. Other classes in the
 * package reach the private state through the static accessors at the end.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.gui.AddLocaleAction;
import com.elrorio.inet.mft.management.client.gui.PropertiesTableModel;
import com.elrorio.inet.mft.management.client.gui.TaggedPropertiesRenderer;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.ImageFileChooser;
import com.elrorio.util.gui.tools.LoadDataAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import net.miginfocom.swing.MigLayout;

final class TaggedPropertiesPanel extends ContextPanel {
    /**
     * Same value as the viewport height set in configureTable.
     */
    private static final int VIEWPORT_HEIGHT = 250;
    /**
     * The array passed to the constructor. Only entries built from it go into the combo, so
     * ResetAction can rebuild from it later.
     */
    private final TaggedProperties[] profiles;
    private final JLabel nameLabel;
    private final JComboBox profileCombo;
    private final JButton removeButton;
    private final JButton resetButton;
    private final PropertiesTableModel detailModel;
    private final JTable table;
    /**
     * Replaced by setImage each time image data is loaded.
     */
    private byte[] imageData;
    private final JLabel sourceLabel;
    private final JLabel imageLabel;
    private final JButton loadButton;
    private static final String[] strings = new String[]{
            decode(xorEncode("")),
            decode(xorEncode("")),
            decode(xorEncode("")),
            decode(xorEncode("")),
            decode(xorEncode("")),
            decode(xorEncode("")),
            decode(xorEncode("")),
            decode(xorEncode("")),
            decode(xorEncode("")),
            decode(xorEncode("")),
            decode(xorEncode("")),
            decode(xorEncode("")),
            decode(xorEncode("")),
            decode(xorEncode(""))
    };

    /**
     * Components are created first because configureTable, setLabelTexts and layoutComponents use
     * them. Profiles and image are applied last. A null profiles array leaves the combo empty.
     */
    public TaggedPropertiesPanel(EventContext eventContext, TaggedProperties[] profiles, byte[] imageData) {
        super(eventContext);
        this.profiles = profiles;
        this.nameLabel = new JLabel();
        this.profileCombo = new JComboBox();
        this.profileCombo.setRenderer(new TaggedPropertiesRenderer(this.context));
        this.profileCombo.addItemListener(new ProfileItemListener(this));
        this.removeButton = new JButton(new AddLocaleAction(this.context, this.profileCombo));
        // Starts disabled; updateRemoveEnabled turns it on once the combo has entries.
        this.removeButton.setEnabled(false);
        this.resetButton = new JButton(new ResetAction(this.context, this));
        this.detailModel = new PropertiesTableModel(this.context);
        this.table = new JTable(this.detailModel);
        this.sourceLabel = new JLabel();
        this.imageLabel = new JLabel();
        this.loadButton = new JButton(this.createLoadAction());
        this.configureTable();
        this.setLabelTexts();
        this.layoutComponents();
        this.setProfiles(profiles);
        this.setImage(imageData);
    }

    /**
     * Reads the entries in combo order, which is tag order after setProfiles. The cast relies on
     * the combo holding a DefaultComboBoxModel.
     */
    public TaggedProperties[] getProfiles() {
        boolean bool = SettingsNavigationPane.loopGuard;
        List list = new ArrayList();
        DefaultComboBoxModel model = (DefaultComboBoxModel)this.profileCombo.getModel();
        int i = 0;

        while(i < model.getSize()) {
            TaggedProperties element = (TaggedProperties)model.getElementAt(i);
            list.add(element);
            ++i;
            if (bool) {
                break;
            }
        }

        return (TaggedProperties[])((TaggedProperties[])list.toArray(new TaggedProperties[list.size()]));
    }

    public byte[] getImageData() {
        return this.imageData;
    }

    public String toString() {
        return (new StringResource(this.context, strings[4])).toString();
    }

    /**
     * Selection mode 0 is ListSelectionModel.SINGLE_SELECTION. The width settings for columns 0
     * and 1 need the detail model to report at least two columns, or getColumn throws. The
     * viewport width is read from the table's preferred width after the columns are sized, so the
     * column widths must be set first.
     */
    private void configureTable() {
        this.table.putClientProperty(strings[2], Boolean.TRUE);
        this.table.getSelectionModel().setSelectionMode(0);
        this.table.setIntercellSpacing(new Dimension(0, 0));
        this.table.getTableHeader().setReorderingAllowed(false);
        this.table.getColumnModel().getColumn(0).setMinWidth(5);
        this.table.getColumnModel().getColumn(0).setPreferredWidth(5);
        this.table.getColumnModel().getColumn(1).setMinWidth(5);
        this.table.getColumnModel().getColumn(1).setPreferredWidth(15);
        int minWidth = this.table.getPreferredSize().width;
        this.table.setPreferredScrollableViewportSize(new Dimension(minWidth, 250));
    }

    /**
     * ImageDataHolder receives the bytes LoadDataAction loads and passes them to setImage on this
     * panel.
     */
    private LoadDataAction createLoadAction() {
        LoadDataAction.DataHolder holder = new ImageDataHolder(this);
        Notification notification = new Notification(this.context, strings[12], strings[11], 0);
        return new LoadDataAction(this.context, strings[13], holder, this.createFileChooser(), notification);
    }

    private JFileChooser createFileChooser() {
        return new ImageFileChooser((new StringResource(this.context, strings[9])).toString());
    }

    private void setLabelTexts() {
        this.nameLabel.setText((new StringResource(this.context, strings[0])).toString());
        this.sourceLabel.setText((new StringResource(this.context, strings[1])).toString());
    }

    private void layoutComponents() {
        this.setLayout(new BorderLayout(0, 0));
        // Both BorderLayout positions come from decoded constants. The table panel uses the same
        // constraint inside createTablePanel.
        this.add(this.createTopPanel(), strings[10]);
        this.add(this.createTablePanel(), strings[3]);
    }

    private JPanel createTopPanel() {
        // The MigLayout column constraints come from strings[8] and the row constraints from
        // strings[5]. Components are placed in the order they are added, with the image scroll
        // pane's preferred size fixed at 150 by 70.
        JPanel panel = new JPanel(new MigLayout("", strings[8], strings[5]));
        panel.add(this.sourceLabel);
        JScrollPane scroll = new JScrollPane(this.imageLabel);
        scroll.setPreferredSize(new Dimension(150, 70));
        panel.add(scroll);
        panel.add(this.loadButton, strings[6]);
        panel.add(this.nameLabel);
        panel.add(this.profileCombo, strings[7]);
        panel.add(this.removeButton, strings[7]);
        panel.add(this.resetButton, strings[6]);
        return panel;
    }

    private JPanel createTablePanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(new JScrollPane(this.table), strings[3]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void setProfiles(TaggedProperties[] profiles) {
        boolean bool = SettingsNavigationPane.loopGuard;

        try {
            // A null array returns at once, but the finally block still updates the remove button.
            if (profiles == null) {
                return;
            }

            // A new TaggedProperties is built from each original, and those new objects are sorted
            // with TagComparator. The caller's array keeps its order.
            TaggedProperties[] profilesCopy = new TaggedProperties[profiles.length];
            int i = 0;

            while(i < profilesCopy.length) {
                profilesCopy[i] = new TaggedProperties(profiles[i]);
                ++i;
                if (bool) {
                    break;
                }
            }

            Arrays.sort(profilesCopy, new TaggedProperties.TagComparator());
            DefaultComboBoxModel comboModel = new DefaultComboBoxModel(profilesCopy);
            this.profileCombo.setModel(comboModel);
            // Loads the detail table for the entry the new model selects.
            this.updateDetails();
        } finally {
            this.updateRemoveEnabled();
        }

    }

    private void updateRemoveEnabled() {
        // True exactly when the combo holds at least one profile.
        this.removeButton.setEnabled(this.profileCombo.getModel().getSize() > 0);
    }

    /**
     * The same array that is displayed is stored, so getImageData returns the caller's reference.
     */
    private void setImage(byte[] imageData) {
        this.imageLabel.setIcon(new ImageIcon(imageData));
        this.imageData = imageData;
    }

    private void updateDetails() {
        // getSelectedItem is null when the combo is empty, and that value goes straight to the
        // detail model.
        TaggedProperties selected = (TaggedProperties)this.profileCombo.getSelectedItem();
        this.detailModel.setProperties(selected);
    }

    /**
     * Static accessors that let ImageDataHolder, ResetAction and other classes in the package
     * reach this panel's private members.
     */
    static void setImage(TaggedPropertiesPanel panel, byte[] image) {
        panel.setImage(image);
    }

    static void updateDetails(TaggedPropertiesPanel panel) {
        panel.updateDetails();
    }

    static TaggedProperties[] profilesOf(TaggedPropertiesPanel panel) {
        return panel.profiles;
    }

    static void setProfiles(TaggedPropertiesPanel panel, TaggedProperties[] profiles) {
        panel.setProfiles(profiles);
    }

    /**
     * A one-character input is XORed with 14 before decode runs; other lengths pass through.
     */
    private static char[] xorEncode(String text) {
        char[] buffer = text.toCharArray();
        if (buffer.length == 1) {
            buffer[0] ^= 14;
        }
        return buffer;
    }

    // Unmasks a string constant with a repeating five-value XOR key.
    private static String decode(char[] buffer) {
        int n = buffer.length;

        for(int i = 0; n > i; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 14;
            }

            buffer[i] = (char)(buffer[i] ^ (char)key);
        }

        return (new String(buffer)).intern();
    }
}
