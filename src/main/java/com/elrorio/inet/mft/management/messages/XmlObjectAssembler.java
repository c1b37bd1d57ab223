package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryData;
import com.elrorio.util.serialization.SerializationException;
import com.elrorio.util.serialization.xml.XMLDeserializer;
import com.elrorio.util.serialization.xml.XMLSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes an object (a descriptor, a configuration, an account...) into a message body as an XML
 * block with its length before it, and reads it back.
 */
public class XmlObjectAssembler {

    public static void store(Object object, OutputStream out) throws IOException {
        // Serialized into memory first, so that the length can be written before the XML.
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        try {
            new XMLSerializer(xml).serialize(object).close();
        } catch (SerializationException e) {
            // Serialization errors surface as IOException, so callers handle one failure type.
            throw new IOException(e);
        }
        BinaryData.writeBlock(xml.toByteArray(), out);
    }

    public static Object restore(InputStream in) throws IOException {
        // Reads back one block, as store wrote it with writeBlock.
        byte[] xml = BinaryData.readBlock(in);
        try {
            return new XMLDeserializer(new ByteArrayInputStream(xml)).deserialize();
        } catch (SerializationException e) {
            throw new IOException(e);
        }
    }
}
