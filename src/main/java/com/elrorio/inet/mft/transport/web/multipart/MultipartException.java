package com.elrorio.inet.mft.transport.web.multipart;

/**
 * A multipart request that could not be read, or that is larger than allowed.
 */
public class MultipartException extends Exception {

    /**
     * The message is the only detail; no cause is kept.
     */
    public MultipartException(String message) {
        super(message);
    }
}
