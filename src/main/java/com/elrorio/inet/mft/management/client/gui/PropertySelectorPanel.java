package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.VariableExpression;

import java.awt.FlowLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

class PropertySelectorPanel extends JPanel {

	private final JComboBox propertyCombo;

	final EditorFactory2 owner;

	public PropertySelectorPanel(EditorFactory2 owner) {
		super(new FlowLayout(FlowLayout.LEFT));
		this.propertyCombo = new JComboBox();
		this.owner = owner;
		propertyCombo.addItemListener(new SelectionRefreshListener(this));
		add(propertyCombo);
		setVisible(true);
	}

	public void setProperties(ObjectProperty[] fields) {
		propertyCombo.setModel(new DefaultComboBoxModel(fields));
		EditorFactory2.updateEditor(owner);
	}

	public ObjectProperty getSelectedProperty() {
		return (ObjectProperty) propertyCombo.getSelectedItem();
	}

	/** Chooses no property: the editor then gives back its node's own expression. */
	public void clearSelection() {
		propertyCombo.setSelectedItem(null);
	}

	public void selectVariable(VariableExpression expression) {
		String name = expression.getVariableName();
		propertyCombo.setSelectedItem(
				EditorFactory2.findProperty(owner, name)
		);
		EditorFactory2.updateEditor(owner);
	}

	@Override
	public void setEnabled(boolean enabled) {
		propertyCombo.setEnabled(enabled);
		super.setEnabled(enabled);
	}
}
