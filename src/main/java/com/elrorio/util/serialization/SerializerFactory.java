package com.elrorio.util.serialization;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes the serializer and deserializer of one format.
 */
public interface SerializerFactory {

    /**
     * Both sides of one format, so what one writes the other reads.
     */
    Serializer getSerializer(OutputStream out);

    Deserializer getDeserializer(InputStream in);

}
