package com.elrorio.util.serialization.xml.sax;

import java.util.Map;

/**
 * Finds the builder of an element from its name and attributes.
 */
public interface BuilderFinder {

    /**
     * Throws FindException when no builder can be found for the element.
     */
    Builder find(String name, Map attributes) throws FindException;

    class FindException extends Exception {

        // shared state read by the control-flow checks
        public static boolean flowFlag;

        public FindException(String message) {
            super(message);
        }
    }
}
