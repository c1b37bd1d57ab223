package com.elrorio.util.serialization.xml.sax;

import java.util.Map;

/**
 * Builds an object from the start, data and end events of a document's elements.
 */
public interface Builder {

    /**
     * Called at the start of each element, with its attributes by name.
     */
    void dataStart(String name, Map attributes) throws InvalidDataException;

    void data(String data) throws InvalidDataException;

    void dataEnd(String name) throws InvalidDataException;

    boolean isCompleted();

    Object getResult();

    /**
     * Thrown when the events do not make up a valid object.
     */
    class InvalidDataException extends Exception {

        public InvalidDataException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
