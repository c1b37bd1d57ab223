package com.elrorio.util.serialization;

/**
 * Writes objects to the stream it was made for.
 */
public interface Serializer {

    /**
     * Writes one object; close ends the serializer when done.
     */
    Serializer serialize(Object obj) throws SerializationException;

    void close();

}
