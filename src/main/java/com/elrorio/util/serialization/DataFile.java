/*
 * Contract for writing a value of type T and reading it back.
 */
package com.elrorio.util.serialization;

import java.io.IOException;

public interface DataFile<T> {

    boolean isAvailable();

    void write(T data) throws IOException;

    T read() throws IOException;

}
