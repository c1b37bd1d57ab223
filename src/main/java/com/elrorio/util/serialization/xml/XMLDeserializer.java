/*
 * Reads one object from an XMLDecoder stream and turns both errors reported by the decoder and
 * runtime failures into SerializationException.
 */
package com.elrorio.util.serialization.xml;

import com.elrorio.util.serialization.Deserializer;
import com.elrorio.util.serialization.SerializationException;

import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.io.InputStream;

/**
 * Reads back an object that {@link XMLSerializer} wrote.
 */
public class XMLDeserializer implements Deserializer {

    private final InputStream in;

    public XMLDeserializer(InputStream in) {
        this.in = in;
    }

    public Object deserialize() throws SerializationException {
        // A one-element array lets the anonymous listener record into it. XMLDecoder reports many
        // problems to the listener and carries on instead of throwing, and only the first problem
        // is kept.
        final Exception[] error = new Exception[1];
        XMLDecoder decoder = new XMLDecoder(in, null, new ExceptionListener() {
            public void exceptionThrown(Exception e) {
                if (error[0] == null) error[0] = e;
            }
        });
        try {
            Object result = decoder.readObject();
            // readObject may return normally after an error was reported, so the result is checked
            // against it.
            if (error[0] != null) {
                throw new SerializationException(error[0].toString(), error[0]);
            }
            return result;
        } catch (RuntimeException e) {
            // readObject throws ArrayIndexOutOfBoundsException when the stream holds no object.
            // The first listener error, if there is one, is kept as the cause in its place.
            throw new SerializationException(e.toString(), error[0] != null ? error[0] : e);
        } finally {
            // Closing the decoder closes the input stream as well, so each call reads one object
            // and leaves the stream closed.
            decoder.close();
        }
    }
}
