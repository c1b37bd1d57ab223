/*
 * Wraps an IntegerSpinner as a ValueComponent whose bounds are the full long range, with a
 * starting value of 0 and a width of five columns. getValue and setValue pass straight through to
 * the spinner, and getComponent hands out the spinner itself. Only the package constructor taking
 * an OperatorFactoryImpl is reachable from outside, and it delegates to the private one.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.elements.IntegerSpinner;

import javax.swing.JComponent;

class IntegerSpinnerEditor implements ValueComponent {
   private final IntegerSpinner spinner;

   private IntegerSpinnerEditor() {
      this.spinner = new IntegerSpinner(-9223372036854775808L, 9223372036854775807L);
      this.spinner.setIntValue(0);
      this.spinner.setColumns(5);
   }

   public Object getValue() {
      return this.spinner.getValue();
   }

   public void setValue(Object value) {
      this.spinner.setValue(value);
   }

   public JComponent getComponent() {
      return this.spinner;
   }

   IntegerSpinnerEditor(OperatorFactoryImpl factory) {
      this();
   }
}
