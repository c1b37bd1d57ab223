package com.elrorio.inet.mft.management.client.gui;

import java.util.Comparator;

/**
 * Orders event and action classes by their simple names, as the lists show them.
 */
final class EventClassComparator implements Comparator {
    /**
     * Classes with the same simple name in different packages compare equal, e.g. a.Foo and b.Foo.
     * Arguments that are not Class objects throw ClassCastException.
     */
    public int compare(Object o1, Object o2) {
        return simpleName((Class) o1).compareTo(simpleName((Class) o2));
    }

    private static String simpleName(Class cls) {
        String name = cls.getName();
        // For a class without a package, lastIndexOf gives -1 and the whole name is kept. Nested
        // classes keep the form Outer$Inner.
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
