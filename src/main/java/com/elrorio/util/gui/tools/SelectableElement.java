package com.elrorio.util.gui.tools;

/**
 * A value of a check list and whether it is checked.
 */
public class SelectableElement {

    private final Object value;

    private boolean selected;

    public SelectableElement(Object value, boolean selected) {
        this.value = value;
        this.selected = selected;
    }

    public Object getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
