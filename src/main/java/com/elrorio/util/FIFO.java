package com.elrorio.util;

import java.util.LinkedList;

/**
 * A first-in first-out queue that a consumer thread waits on.
 */
public class FIFO {

    private final LinkedList items = new LinkedList();

    public synchronized void add(Object item) {
        items.addLast(item);
        notifyAll();
    }

    /** Takes the oldest item, waiting until there is one. */
    public synchronized Object remove() throws InterruptedException {
        // A loop, not an if: after notifyAll another consumer may take the item first.
        while (items.isEmpty()) {
            wait();
        }
        return items.removeFirst();
    }

    public synchronized int getSize() {
        return items.size();
    }
}
