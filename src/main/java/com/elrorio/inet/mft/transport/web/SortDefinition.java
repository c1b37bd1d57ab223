/*
 * Describes how a web listing is sorted: by which property, whether case is ignored, and in which
 * direction. Mutable is the settable implementation.
 */
package com.elrorio.inet.mft.transport.web;

import com.elrorio.util.event.Event;

public interface SortDefinition {

    String getProperty();

    boolean isIgnoreCase();

    boolean isAscending();

    /**
     * Settable sort description whose setters can change each part after construction.
     */
    public static class Mutable
        implements SortDefinition {

        private String property;
        private boolean ignoreCase;
        private boolean ascending;

        public static boolean toggleState;

        public Mutable(String property,
                       boolean ignoreCase,
                       boolean ascending) {
            boolean state = toggleState;
            setProperty(property);
            setIgnoreCase(ignoreCase);
            setAscending(ascending);
            if (Event.counter != 0) {
                toggleState = !state;
            }
        }

        public String getProperty() {
            return property;
        }

        /**
         * A null property is stored as an empty string. The constructor also goes through this
         * setter, so getProperty never returns null.
         */
        public void setProperty(String property) {
            this.property = (property != null) ? property : "";
        }

        public boolean isIgnoreCase() {
            return ignoreCase;
        }

        public void setIgnoreCase(boolean ignoreCase) {
            this.ignoreCase = ignoreCase;
        }

        public void setAscending(boolean ascending) {
            this.ascending = ascending;
        }

        public boolean isAscending() {
            return ascending;
        }
    }
}
