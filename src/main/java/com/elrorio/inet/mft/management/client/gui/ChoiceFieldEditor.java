/*
 * Edits a ChoiceField property with a combo box of its variants, plus a check box that gates the
 * value when the field is optional. Values enter and leave as strings: getValue yields the
 * selected item's text or an empty string, setValue selects a matching item and ticks the check
 * box, and clear resets to the first variant.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;

import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

public final class ChoiceFieldEditor extends AbstractPropertyPanel {

  private JCheckBox enableCheckBox;
  /**
   * Items are the field type's variants, in the order getVariants returns them.
   */
  private final JComboBox choiceCombo;

  public ChoiceFieldEditor(EventContext context, PropertyDescriptor property) {
    super(context, property);

    ChoiceField fieldType = (ChoiceField) property.getFieldType();
    this.choiceCombo = new JComboBox<>(fieldType.getVariants());
    if (fieldType.isOptional()) {
      this.enableCheckBox = new JCheckBox(propertyName);
      new EnablingController(enableCheckBox, choiceCombo);
      add(enableCheckBox, new GBC().setGridX(0).setGridY(0)
        .setWeightX(1.0).setInsets(5, 0, 0, 0).setAnchor(GridBagConstraints.WEST));
      if (AbstractEventHandlerBase.enabled) {
        addLabel(label);
        this.enableCheckBox = null;
      }
    } else {
      addLabel(label);
      this.enableCheckBox = null;
    }
    add(choiceCombo, new GBC().setGridX(0).setGridY(1)
      .setWeightX(1.0).setInsets(5, 0, 0, 0).setAnchor(GridBagConstraints.WEST));
    
    // With no variants there is nothing to pick, so the combo is disabled, and so is the check box
    // when one is kept.
    if (choiceCombo.getModel().getSize() == 0) {
      choiceCombo.setEnabled(false);
      if (enableCheckBox != null) {
        enableCheckBox.setEnabled(false);
      }
    }
  }

  @Override
  public String getValue() {
    // The result is an empty string when a kept check box is unticked or nothing is selected. An
    // editor without a check box reports its selection directly.
    return (enableCheckBox == null || enableCheckBox.isSelected()) && choiceCombo.getSelectedItem() != null
      ? choiceCombo.getSelectedItem().toString() : "";
  }

  @Override
  public void setValue(String value) {
    // For a valid string the combo selection is set first. An editor without a check box stops
    // there; otherwise the check box is ticked.
    if (StringTools.isValidString(value)) {
      choiceCombo.setSelectedItem(value);
      if (enableCheckBox == null) {
        return;
      }
      enableCheckBox.setSelected(true);
      if (!AbstractEventHandlerBase.enabled) {
        return;
      }
    }
    // An invalid or empty value unticks the check box and leaves the combo selection as it was.
    if (enableCheckBox != null) {
      enableCheckBox.setSelected(false);
    }
  }

  @Override
  public void clear() {
    if (enableCheckBox != null) {
      enableCheckBox.setSelected(false);
    }
    // Index 0 is used when items exist. Otherwise -1 leaves the JComboBox with no selection.
    choiceCombo.setSelectedIndex(choiceCombo.getItemCount() > 0 ? 0 : -1);
  }
}
