/*
 * Lists elements as check boxes whose checked state lives in each SelectableElement of a
 * SelectableListModel, separate from the list's own selection. The checked or unchecked elements
 * are read and set through that model, onSelect toggles a single element, and one shared check box
 * draws every cell.
 */
package com.elrorio.util.gui.elements;

import com.elrorio.util.gui.tools.SelectableElement;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * A list of check boxes: each element is checked or not.
 */
public class SelectableList extends JList {

    public SelectableList() {
        this(new Object[0], false);
    }

    public SelectableList(Object[] elements, boolean selected) {
        super(new SelectableListModel(elements, selected));
        setCellRenderer(new CheckBoxRenderer());
    }

    public Object[] getSelected() {
        return getSelectableModel().getSelected();
    }

    public void setSelected(Object[] elements) {
        getSelectableModel().setSelected(elements);
    }

    public Object[] getUnselected() {
        return getSelectableModel().getUnselected();
    }

    public void setUnselected(Object[] elements) {
        getSelectableModel().setUnselected(elements);
    }

    /**
     * Checks the element at the index if it is not checked, and clears it if it is.
     */
    public void onSelect(int index) {
        // An index outside the list, such as -1 when nothing is selected, is ignored.
        if (index < 0 || index >= getModel().getSize()) {
            return;
        }
        // Every element of the model must be a SelectableElement, or this cast fails.
        SelectableElement element = (SelectableElement) getModel().getElementAt(index);
        element.setSelected(!element.isSelected());
        // Only the toggled cell is repainted so the renderer draws its new checked state.
        repaint(getCellBounds(index, index));
    }

    private SelectableListModel getSelectableModel() {
        return (SelectableListModel) getModel();
    }

    /**
     * One check box draws every cell in turn, so each call must set every property it shows, or
     * one cell's state would carry over to the next.
     */
    private static final class CheckBoxRenderer extends JCheckBox implements ListCellRenderer {

        public Component getListCellRendererComponent(JList list, Object value, int index,
                                                      boolean isSelected, boolean cellHasFocus) {
            SelectableElement element = (SelectableElement) value;
            setText(element.toString());
            setSelected(element.isSelected());
            setEnabled(list.isEnabled());
            setFont(list.getFont());
            // The list's selection colours mark the highlighted row; they are unrelated to whether
            // the box is checked.
            setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
            setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
            return this;
        }
    }
}
