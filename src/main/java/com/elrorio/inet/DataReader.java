package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;

/**
 * A {@link LengthPrefixedReader} of key data.
 */
public class DataReader extends LengthPrefixedReader {

    public DataReader(InputStream source) {
        super(source);
    }

    /** A length-prefixed byte array. */
    public byte[] readByteArray() throws IOException {
        // The same bytes as readBytes; this class only names them as key data.
        return readBytes();
    }
}
