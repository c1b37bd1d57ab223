package com.elrorio.util.serialization.streamcodec;

/**
 * Converts an object to its encoded form and back.
 */
public interface Converter {

    Object encode(Object obj) throws ConvertionException;

    Object decode(Object obj) throws ConvertionException;

    /**
     * Wraps whatever failure the conversion hit; the cause carries the details.
     */
    class ConvertionException extends Exception {

        public ConvertionException(Throwable cause) {
            super(cause);
        }
    }
}
