/*
 * Writes a VirtualRemoteFileDescriptor as path, name and access permissions, and reads them back
 * in the same order into a new descriptor. That order is the wire format, so serialize and
 * deserialize must always change together.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.AccessPermissionsSerializer;
import com.elrorio.util.serialization.binary.BinarySerializerEntry;
import com.elrorio.util.serialization.binary.StringSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class VirtualRemoteFileDescriptorSerializer implements BinarySerializerEntry {
    public VirtualRemoteFileDescriptorSerializer() {
    }

    /**
     * serialize casts its argument to this class, so passing any other type throws
     * ClassCastException.
     */
    public Class getSupportedClass() {
        return VirtualRemoteFileDescriptor.class;
    }

    public void serialize(Object o, OutputStream out) throws IOException {
        VirtualRemoteFileDescriptor descriptor = (VirtualRemoteFileDescriptor) o;
        StringSerializer.serialize(descriptor.getPath(), out);
        StringSerializer.serialize(descriptor.getName(), out);
        (new AccessPermissionsSerializer()).serialize(descriptor.getAccessPermissions(), out);
    }

    public Object deserialize(InputStream in) throws IOException {
        VirtualRemoteFileDescriptor descriptor = new VirtualRemoteFileDescriptor();
        descriptor.setPath(StringSerializer.deserialize(in));
        descriptor.setName(StringSerializer.deserialize(in));
        // Permissions are read last, after the two strings, matching the write order in serialize.
        descriptor.setAccessPermissions((AccessPermissions) (new AccessPermissionsSerializer()).deserialize(in));
        return descriptor;
    }
}
