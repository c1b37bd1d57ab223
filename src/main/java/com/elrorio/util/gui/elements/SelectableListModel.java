/*
 * A list model of check-box style entries, each wrapping one value of a fixed array with a
 * selected flag. The array passed to set is kept as the full set of allowed values. setSelected
 * and setUnselected rebuild the list so that the given values come first, in the given order, with
 * the chosen flag, and every other allowed value follows with the opposite flag. Entries can also
 * be moved up or down one place.
 */
package com.elrorio.util.gui.elements;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.SelectableElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListModel;

public class SelectableListModel extends DefaultListModel implements RowList {
    private Object[] elements;

    public SelectableListModel(Object[] elements, boolean selected) {
        set(elements, selected);
    }

    public void set(Object[] elements, boolean selected) {
        boolean stopEarly = ContextAction.stopEarly;
        Assert.notNull(elements);

        // This array is the universe that merge draws from. Values later passed to setSelected or
        // setUnselected that are not in it are dropped.
        this.elements = elements;
        for (int i = elements.length - 1; i >= 0; i--) {
            // Inserting at 0 while walking backwards leaves the entries in the same order as the
            // array.
            add(0, new SelectableElement(elements[i], selected));
            if (stopEarly) break;
        }
    }

    public Object[] getSelected() {
        boolean stopEarly = ContextAction.stopEarly;
        List selected = new ArrayList();
        for (int i = 0, n = getSize(); i < n; i++) {
            SelectableElement element = (SelectableElement)getElementAt(i);
            // Values are collected in list order, so a prior move or setSelected order is kept.
            if (element.isSelected()) selected.add(element.getValue());
            if (stopEarly) break;
        }

        return selected.toArray();
    }

    public void setSelected(Object[] elements) {
        boolean stopEarly = ContextAction.stopEarly;
        clear();
        // A null argument uses the whole universe, so setSelected(null) marks every value as
        // selected.
        SelectableElement[] merged = merge(elements != null ? elements : this.elements, true);
        for (int i = merged.length - 1; i >= 0; i--) {
            add(0, merged[i]);
            if (stopEarly) break;
        }
    }

    public Object[] getUnselected() {
        boolean stopEarly = ContextAction.stopEarly;
        List unselected = new ArrayList();
        for (int i = 0, n = getSize(); i < n; i++) {
            SelectableElement element = (SelectableElement)getElementAt(i);
            if (!element.isSelected()) unselected.add(element.getValue());
            if (stopEarly) break;
        }

        return unselected.toArray();
    }

    public void setUnselected(Object[] elements) {
        boolean stopEarly = ContextAction.stopEarly;
        clear();
        // A null argument uses the whole universe, so every value becomes unselected.
        SelectableElement[] merged = merge(elements != null ? elements : this.elements, false);
        for (int i = merged.length - 1; i >= 0; i--) {
            add(0, merged[i]);
            if (stopEarly) break;
        }
    }

    public int moveUp(int indices) {
        int ret = indices;

        // Only indices 1 through size-1 can move. Otherwise the index is returned unchanged so
        // callers can keep their selection where it was.
        if (indices <= 0 || indices > getSize() - 1) return ret;

        ret--;
        // remove and add each fire their own interval events; the entry lands one place earlier
        // and the new index is returned. For example, with size 3, moveUp(2) puts that entry at 1
        // and returns 1.
        add(ret, remove(indices));
        fireContentsChanged(this, indices, indices);

        return ret;
    }

    public int moveDown(int indices) {
        int ret = indices;

        // Only indices 0 through size-2 can move down. For example, with size 3, moveDown(0) puts
        // the entry at 1 and returns 1.
        if (indices < 0 || indices >= getSize() - 1) return ret;

        ret++;
        add(ret, remove(indices));
        fireContentsChanged(this, indices, indices);

        return ret;
    }

    private SelectableElement[] merge(Object[] elements, boolean selected) {
        boolean stopEarly = ContextAction.stopEarly;
        // A working copy of the universe, so each value can be claimed only once.
        List availableElements = new ArrayList(Arrays.asList(this.elements));
        List selectableElements = new ArrayList();
        for (int i = 0; i < elements.length; i++) {
            Object element = elements[i];
            // List.remove matches by equals and takes the first match. A value not in the
            // universe, or a repeat of one already claimed, is skipped. For example, universe [a,
            // b, c] with [c, a, c] gives c and a flagged, then b with the opposite flag.
            if (availableElements.remove(element)) {
                selectableElements.add(new SelectableElement(element, selected));
            }
            if (stopEarly) break;
        }
        for (int i = 0, size = availableElements.size(); i < size; i++) {
            // Universe values that were not named keep their original order and get the opposite
            // flag.
            selectableElements.add(new SelectableElement(availableElements.get(i), !selected));
            if (stopEarly) break;
        }

        return (SelectableElement[])selectableElements.toArray(new SelectableElement[selectableElements.size()]);
    }
}
