package com.elrorio.util.serialization.binary;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes objects of one class in binary form and reads them back.
 */
public interface BinarySerializerEntry {

    /**
     * The class this entry writes; the map finds entries by exact class.
     */
    Class getSupportedClass();

    void serialize(Object obj, OutputStream out) throws IOException;

    Object deserialize(InputStream in) throws IOException;

}
