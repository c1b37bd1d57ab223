/*
 * Converts objects to and from XML bytes with the package's XMLSerializer and XMLDeserializer over
 * in-memory streams. encode writes an object graph to a byte array and decode reads one back, and
 * SerializationException is wrapped as ConvertionException. Both methods also read and update
 * public static flowState counters shared with Event.
 */
package com.elrorio.util.serialization.streamcodec.converters;

import com.elrorio.util.event.Event;
import com.elrorio.util.serialization.SerializationException;
import com.elrorio.util.serialization.streamcodec.Converter;
import com.elrorio.util.serialization.streamcodec.Converter.ConvertionException;
import com.elrorio.util.serialization.xml.XMLDeserializer;
import com.elrorio.util.serialization.xml.XMLSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class XmlConverter implements Converter {

    // shared state read by the control-flow checks
    public static int flowState;

    public Object encode(Object obj) throws Converter.ConvertionException {
        int state = XmlConverter.flowState;
        byte[] bytes;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // serialize returns the serializer, so close can be chained onto it; closing before
            // toByteArray makes XMLEncoder write its closing output into baos first.
            new XMLSerializer(baos).serialize(obj).close();
            bytes = baos.toByteArray();
        } catch (SerializationException e) {
            throw new Converter.ConvertionException(e);
        }
        if (state != 0) {
            Event.flowState++;
        }
        return bytes;
    }

    public Object decode(Object obj) throws Converter.ConvertionException {
        int state = XmlConverter.flowState;
        Object result;
        try {
            // The cast needs a byte[]; other types throw ClassCastException, which passes through
            // here because the catch takes only SerializationException.
            result = new XMLDeserializer(new ByteArrayInputStream((byte[]) obj)).deserialize();
        } catch (SerializationException e) {
            throw new Converter.ConvertionException(e);
        }
        if (Event.flowState != 0) {
            XmlConverter.flowState = state + 1;
        }
        return result;
    }

}
