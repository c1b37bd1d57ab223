/*
 * Hands out XML serializers and deserializers bound to the given streams, so code that uses the
 * general factory interface gets XML by being given this factory.
 */
package com.elrorio.util.serialization.xml;

import com.elrorio.util.serialization.Deserializer;
import com.elrorio.util.serialization.Serializer;
import com.elrorio.util.serialization.SerializerFactory;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes the XML serializer and deserializer.
 */
public class XMLSerializerFactory implements SerializerFactory {

    /**
     * Each call makes a new serializer over the stream passed in.
     */
    public Serializer getSerializer(OutputStream out) {
        return new XMLSerializer(out);
    }

    public Deserializer getDeserializer(InputStream in) {
        return new XMLDeserializer(in);
    }
}
