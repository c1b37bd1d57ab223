package com.elrorio.inet;

import java.io.IOException;

/**
 * A zlib stream failed: the message says in which direction and why.
 */
public class CodecException extends IOException {

    /**
     * The message should say the direction and the cause.
     */
    public CodecException(String message) {
        super(message);
    }
}
