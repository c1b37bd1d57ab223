/*
 * Writes object graphs as XML through java.beans.XMLEncoder and applies a process-wide registry of
 * persistence delegates keyed by class. The static block registers the ByteArrayShell delegate at
 * class load. Each new serializer copies the registered delegates into its own encoder in the
 * constructor, so delegates registered later only reach serializers created afterwards. serialize
 * writes and flushes one object, and close ends the XML document.
 */
package com.elrorio.util.serialization.xml;

import com.elrorio.util.event.Event;
import com.elrorio.util.serialization.SerializationException;
import com.elrorio.util.serialization.Serializer;

import java.beans.XMLEncoder;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class XMLSerializer implements Serializer {

    /**
     * The map is static and shared by every serializer, so it is synchronized; keys are Class
     * objects and values are DelegateEntry instances.
     */
    private final static Map delegates = Collections.synchronizedMap(new HashMap());

    static {
        XMLSerializer.registerDelegate(new ByteArrayShell.Delegate());
    }

    public static void registerDelegate(DelegateEntry e) {
        // Registering the same class again replaces the earlier entry.
        delegates.put(e.getSupportedClass(), e);
    }

    /**
     * This is an instance method, yet it edits the shared static registry for all serializers.
     */
    public void unregisterDelegate(Class cls) {
        delegates.remove(cls);
    }

    private final XMLEncoder encoder;

    public XMLSerializer(OutputStream os) {
        int state = ByteArrayShell.flowState;
        encoder = new XMLEncoder(os);
        setupDelegates();
        if (Event.flowState != 0) {
            ByteArrayShell.flowState = state + 1;
        }
    }

    public Serializer serialize(Object obj) throws SerializationException {
        // Flushing after each write pushes the output to the stream, so callers see it before
        // close.
        encoder.writeObject(obj);
        encoder.flush();
        return this;
    }

    public void close() {
        encoder.close();
    }

    private void setupDelegates() {
        int state = ByteArrayShell.flowState;
        for (Iterator iterator = delegates.values().iterator(); iterator.hasNext(); ) {
            DelegateEntry entry = (DelegateEntry) iterator.next();
            encoder.setPersistenceDelegate(entry.getSupportedClass(), entry.getDelegate());
            if (state != 0) {
                break;
            }
        }
    }

}
