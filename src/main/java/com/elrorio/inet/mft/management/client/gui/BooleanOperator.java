/*
 * Edits a Boolean value with a pair of mutually exclusive true/false radio buttons in one panel,
 * and exposes it through the ValueComponent get/set methods.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class BooleanOperator implements ValueComponent {
   
   private final JPanel panel;
   private final JRadioButton trueButton;
   private final JRadioButton falseButton;
   
   private BooleanOperator() {
      panel = new JPanel();
      trueButton = new JRadioButton(Boolean.TRUE.toString());
      falseButton = new JRadioButton(Boolean.FALSE.toString());
      
      // The button group clears one button when the other is selected; before any selection,
      // neither is chosen.
      ButtonGroup bq = new ButtonGroup();
      bq.add(trueButton);
      bq.add(falseButton);
      
      panel.add(trueButton);
      panel.add(falseButton);
   }

   BooleanOperator(OperatorFactoryImpl factory) {
      this();
   }

   public Object getValue() {
      // Any state other than the true button being selected, including no selection at all, reads
      // as FALSE.
      return trueButton.isSelected() ? Boolean.TRUE : Boolean.FALSE;
   }
   
   public void setValue(Object value) {
      // Unboxes the argument, so it must be a non-null Boolean.
      if ((Boolean)value) {
         trueButton.setSelected(true);
      } else {
         falseButton.setSelected(true);
      }
   }
   
   public JComponent getComponent() {
      return panel;
   }
   
}
