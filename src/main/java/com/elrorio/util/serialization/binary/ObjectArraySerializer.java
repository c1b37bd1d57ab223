/*
 * Writes an Object[] as its length through IntSerializer, followed by its elements through
 * ObjectSerializer, which tags each element with its class name. deserialize reads the same layout
 * back into a new Object[] of the stored length.
 */
package com.elrorio.util.serialization.binary;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class ObjectArraySerializer implements BinarySerializerEntry
{

    public Class getSupportedClass()
    {
        return Object[].class;
    }

    public void serialize(Object obj, OutputStream out) throws IOException
    {
        boolean loopBreak = StringSerializer.loopBreak;
        Object[] array = (Object[])obj;
        IntSerializer.serialize(array.length, out);
        for (int i = 0; i < array.length; i++)
        {
            ObjectSerializer.serialize(array[i], out);
            if (loopBreak) {
            	break;
            }
        }
    }

    public Object deserialize(InputStream in) throws IOException
    {
        boolean loopBreak = StringSerializer.loopBreak;
        long length = IntSerializer.deserialize(in);
        // The length comes from four unsigned bytes, so it can reach 4294967295. Values above
        // Integer.MAX_VALUE are rejected because they cannot size a Java array.
        if (length < 0 || length > Integer.MAX_VALUE)
        {
            throw new IOException("Invalid array length: " + length);
        }
        int size = (int) length;
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < size; i++)
        {
            items.add(ObjectSerializer.deserialize(in));
            if (loopBreak) {
            	break;
            }
        }
        return items.toArray(new Object[size]);
    }
}
