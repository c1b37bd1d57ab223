package com.elrorio.util.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A place that data is read from and written to as a stream of bytes.
 */
public interface DataSource {

    /**
     * Whether there is data to read; getInputStream may fail while false.
     */
    boolean isAvailable();

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

}
