/*
 * Holds one left-aligned combo box of ObjectProperty choices for its owning ConditionEditorPanel.
 * A SelectionRefreshListener reacts to item changes, and both setProperties and selectVariable ask
 * the owner to refresh its editor after changing the selection.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.VariableExpression;

import java.awt.FlowLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

class PropertySelectorPanel extends JPanel {

	private final JComboBox propertyCombo;

	final ConditionEditorPanel owner;

	public PropertySelectorPanel(ConditionEditorPanel owner) {
		super(new FlowLayout(FlowLayout.LEFT));
		this.propertyCombo = new JComboBox();
		this.owner = owner;
		propertyCombo.addItemListener(new SelectionRefreshListener(this));
		add(propertyCombo);
		setVisible(true);
	}

	public void setProperties(ObjectProperty[] fields) {
		propertyCombo.setModel(new DefaultComboBoxModel(fields));
		// The new model may change the selection, so the owner's editor is refreshed to match it.
		ConditionEditorPanel.updateEditor(owner);
	}

	public ObjectProperty getSelectedProperty() {
		// Returns null when nothing is selected.
		return (ObjectProperty) propertyCombo.getSelectedItem();
	}

	/** Chooses no property: the editor then gives back its node's own expression. */
	public void clearSelection() {
		propertyCombo.setSelectedItem(null);
	}

	public void selectVariable(VariableExpression expression) {
		String name = expression.getVariableName();
		// Looks the variable's name up through the owner, so the item chosen comes from its
		// property list.
		propertyCombo.setSelectedItem(
				ConditionEditorPanel.findProperty(owner, name)
		);
		ConditionEditorPanel.updateEditor(owner);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// JPanel.setEnabled does not cascade to child components, so the combo box is enabled or
		// disabled explicitly.
		propertyCombo.setEnabled(enabled);
		super.setEnabled(enabled);
	}
}
