package com.elrorio.util.serialization;

/**
 * Reads back the objects that a {@link Serializer} wrote.
 */
public interface Deserializer {

    /**
     * Returns the next object, in the order the objects were serialized.
     */
    Object deserialize() throws SerializationException;

}
