/*
 * Builds a DataFile for a named resource. Failure is reported through its own checked
 * CreationException, which is separate from the one in the resources package.
 */
package com.elrorio.util.serialization;

public interface DataFileFactory<T> {

    DataFile<T> create(String resource)
            throws CreationException;

    class CreationException extends Exception {
        public CreationException() {
        }

        public CreationException(String message) {
            super(message);
        }

        public CreationException(String message, Throwable cause) {
            super(message, cause);
        }

        public CreationException(Throwable cause) {
            super(cause);
        }
    }

}
