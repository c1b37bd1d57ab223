/*
 * Binary serializer for VirtualLocalFileDescriptor. It writes the path, the real path and the
 * access permissions in that order, and reads them back in the same order. The secured, denied and
 * createIfNotExists values are not written, so a read descriptor takes the no-argument
 * constructor's values.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.serialization.binary.BinarySerializerEntry;
import com.elrorio.util.serialization.binary.StringSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @see com.elrorio.inet.vfs.VirtualLocalFileDescriptor
 */
public final class VirtualLocalFileDescriptorSerializer
    implements BinarySerializerEntry {

    public VirtualLocalFileDescriptorSerializer() {
        super();
    }

    public Class getSupportedClass() {
        return VirtualLocalFileDescriptor.class;
    }

    public void serialize(Object src, OutputStream out)
            throws IOException {

        VirtualLocalFileDescriptor virtualLocalFileDescriptor =
            (VirtualLocalFileDescriptor)src;

        // This write order must match the read order in deserialize, or the fields will be
        // swapped.
        StringSerializer.
            serialize(virtualLocalFileDescriptor.getPath(), out);

        StringSerializer.
            serialize(virtualLocalFileDescriptor.getRealPath(), out);

        new AccessPermissionsSerializer().
            serialize(
                virtualLocalFileDescriptor.getAccessPermissions(),
                out
            );
    }

    public Object deserialize(InputStream in) throws IOException {

        // After reading, createIfNotExists is true and secured and denied are false, whatever the
        // values were when the descriptor was written.
        VirtualLocalFileDescriptor virtualLocalFileDescriptor =
            new VirtualLocalFileDescriptor();

        // Each setter asserts that its value is not null, so a null read here fails before the
        // descriptor is returned.
        virtualLocalFileDescriptor.
            setPath(StringSerializer.deserialize(in));

        virtualLocalFileDescriptor.
            setRealPath(StringSerializer.deserialize(in));

        virtualLocalFileDescriptor.
            setAccessPermissions(
                (AccessPermissions)new AccessPermissionsSerializer().deserialize(in)
            );

        return virtualLocalFileDescriptor;
    }

}
