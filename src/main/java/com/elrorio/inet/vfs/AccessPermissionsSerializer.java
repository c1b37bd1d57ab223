/*
 * Writes and reads an AccessPermissions object as a fixed sequence of nine booleans through
 * BooleanSerializer, as an entry of the binary serialization framework. serialize and deserialize
 * must visit the flags in the same order, because the stream carries no field names. Adding,
 * removing or reordering a flag changes the format and makes data written earlier read into the
 * wrong flags.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.serialization.binary.BinarySerializerEntry;
import com.elrorio.util.serialization.binary.BooleanSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AccessPermissionsSerializer implements BinarySerializerEntry {

    /**
     * Reports AccessPermissions as the type this entry handles; serialize casts to it without a
     * type check.
     */
    public Class getSupportedClass() {
        return AccessPermissions.class;
    }

    /**
     * A non-AccessPermissions argument fails with ClassCastException before anything is written.
     * Flags go out in this order: upload, download, append, file delete, file list, make
     * directory, directory delete, directory list, subdirectory browse.
     */
    public void serialize(Object object, OutputStream outputStream) throws IOException {
        AccessPermissions permissions = (AccessPermissions) object;
        BooleanSerializer.serialize(permissions.isFileUploadingAllowed(), outputStream);
        BooleanSerializer.serialize(permissions.isFileDownloadingAllowed(), outputStream);
        BooleanSerializer.serialize(permissions.isFileAppendingAllowed(), outputStream);
        BooleanSerializer.serialize(permissions.isFileDeletionAllowed(), outputStream);
        BooleanSerializer.serialize(permissions.isFileListingAllowed(), outputStream);
        BooleanSerializer.serialize(permissions.isDirectoryMakingAllowed(), outputStream);
        BooleanSerializer.serialize(permissions.isDirectoryDeletionAllowed(), outputStream);
        BooleanSerializer.serialize(permissions.isDirectoriesListingAllowed(), outputStream);
        BooleanSerializer.serialize(permissions.isSubdirectoriesBrowsingAllowed(), outputStream);
    }

    /**
     * Starts from a new AccessPermissions and sets every flag from the next boolean in the stream,
     * in the order serialize wrote them, so the constructor's defaults are all overwritten.
     */
    public Object deserialize(InputStream inputStream) throws IOException {
        AccessPermissions permissions = new AccessPermissions();
        permissions.setFileUploadingAllowed(BooleanSerializer.deserialize(inputStream));
        permissions.setFileDownloadingAllowed(BooleanSerializer.deserialize(inputStream));
        permissions.setFileAppendingAllowed(BooleanSerializer.deserialize(inputStream));
        permissions.setFileDeletionAllowed(BooleanSerializer.deserialize(inputStream));
        permissions.setFileListingAllowed(BooleanSerializer.deserialize(inputStream));
        permissions.setDirectoryMakingAllowed(BooleanSerializer.deserialize(inputStream));
        permissions.setDirectoryDeletionAllowed(BooleanSerializer.deserialize(inputStream));
        permissions.setDirectoriesListingAllowed(BooleanSerializer.deserialize(inputStream));
        permissions.setSubdirectoriesBrowsingAllowed
                (BooleanSerializer.deserialize(inputStream));
        return permissions;
    }
}
