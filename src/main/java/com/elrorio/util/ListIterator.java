package com.elrorio.util;

import java.util.List;
import java.util.NoSuchElementException;

/**
 * A cursor over a list that can be set to any position.
 */
public class ListIterator {

    private final List list;
    /**
     * -1 is before the first element; next() moves first, then reads.
     */
    private int position = -1;

    public ListIterator(List list) {
        Assert.notNull(list);
        this.list = list;
    }

    /** Sets the cursor before the first element. */
    public void reset() {
        position = -1;
    }

    public boolean hasNext() {
        return position + 1 < list.size();
    }

    /** Moves the cursor to the next element and returns it. */
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return list.get(++position);
    }

    /** Sets the cursor on the element at the index. */
    public void setPosition(int position) {
        // Not checked here: value() throws for a position out of range, and next() goes on from
        // position + 1; -1 is the same as reset().
        this.position = position;
    }

    /** The element under the cursor. */
    public Object value() {
        // The list may have shrunk since the cursor was set, so the bounds are checked on each
        // call.
        if (position < 0 || position >= list.size()) {
            throw new NoSuchElementException(Integer.toString(position));
        }
        return list.get(position);
    }
}
