package com.elrorio.inet.mft.management.client.gui;

import java.awt.FlowLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * The operator chooser of an {@link ConditionEditorPanel}: a list of operators whose change
 * ({@link ItemStateHandler}) loads the editor's value field anew.
 */
class ItemSelectionPanel extends JPanel {

    private final JComboBox itemCombo;

    /**
     * Package visible so that ItemStateHandler can reach the editor.
     */
    final ConditionEditorPanel target;

    ItemSelectionPanel(ConditionEditorPanel target, Object[] items) {
        super(new FlowLayout(FlowLayout.LEFT));
        this.target = target;
        itemCombo = new JComboBox(new DefaultComboBoxModel(items));
        itemCombo.addItemListener(new ItemStateHandler(this));
        add(itemCombo);
    }

    Object getSelectedItem() {
        return itemCombo.getSelectedItem();
    }

    /** Selects the item of the given class. */
    void selectItemOf(Class type) {
        for (int i = 0; i < itemCombo.getItemCount(); i++) {
            if (itemCombo.getItemAt(i).getClass() == type) {
                // Changing the selection fires the item listener, which loads the value field
                // anew.
                itemCombo.setSelectedIndex(i);
                return;
            }
        }
    }
}
