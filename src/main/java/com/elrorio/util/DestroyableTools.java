package com.elrorio.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Helpers for {@link Destroyable} objects.
 */
public final class DestroyableTools {

    private DestroyableTools() {
    }

    /** Destroys each {@link Destroyable} of the collection; the others are left. */
    public static void destroy(Collection objects) {
        // Iterates over a copy, so a destroy that removes the object from the collection does not
        // break the iteration.
        for (Iterator i = new ArrayList(objects).iterator(); i.hasNext(); ) {
            Object o = i.next();
            if (o instanceof Destroyable) {
                ((Destroyable) o).destroy();
            }
        }
    }
}
