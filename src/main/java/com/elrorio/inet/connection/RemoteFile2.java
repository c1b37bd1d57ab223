package com.elrorio.inet.connection;

import com.elrorio.inet.SessionInfo;
import com.elrorio.inet.file.AccessMask;
import com.elrorio.inet.file.FileEntry;
import com.elrorio.inet.file.FileHandle;
import com.elrorio.inet.file.FileResource;
import com.elrorio.inet.file.OpenOptions;
import com.elrorio.inet.file.ProtocolHandler;
import com.elrorio.util.Assert;

import java.io.IOException;

/**
 * A file or directory on the server of a {@link ProtocolClient}: its path, and the attributes
 * the server listed it with (fetched from the server when it was not listed).
 */
public class RemoteFile2 implements FileResource, FileEntry {

    /** The file type bits of the permissions and the value of a directory. */
    private static final int TYPE_MASK = 0170000;
    private static final int TYPE_DIRECTORY = 0040000;

    protected String path;
    protected final ProtocolHandler store;
    protected SessionInfo attributes;

    public RemoteFile2(String name, ProtocolHandler store) {
        Assert.notNull(name);
        Assert.notNull(store);
        this.path = name;
        this.store = store;
    }

    public RemoteFile2(RemoteFile2 parent, String name, ProtocolHandler store) {
        this(childPath(parent, name), store);
    }

    protected RemoteFile2(RemoteFile2 parent, String name, SessionInfo attributes, ProtocolHandler store) {
        this(parent, name, store);
        this.attributes = attributes;
    }

    private static String childPath(RemoteFile2 parent, String name) {
        Assert.notNull(parent);
        String parentPath = parent.getPath();
        if (parentPath.length() == 0) {
            return name;
        }
        return parentPath.endsWith("/") ? parentPath + name : parentPath + '/' + name;
    }

    public String getPath() {
        return path;
    }

    /** The last part of the path. */
    public String getName() {
        int slash = path.lastIndexOf('/');
        return (slash >= 0 && slash < path.length() - 1) ? path.substring(slash + 1) : path;
    }

    public String getFilename() {
        return getName();
    }

    public ProtocolHandler getClient() {
        return store;
    }

    /** The attributes the file was listed with, else those the server gives now. */
    public SessionInfo getAttributes() throws ClientException {
        if (attributes == null) {
            attributes = ((ProtocolClient) store).getAttributes(path);
        }
        return attributes;
    }

    public boolean isDirectory() throws ClientException {
        SessionInfo attrs = getAttributes();
        return attrs.getMetadata() != null
                && (attrs.getMetadata().getValue() & TYPE_MASK) == TYPE_DIRECTORY;
    }

    public FileHandle open(AccessMask mask, OpenOptions options) throws IOException {
        ProtocolClient client = (ProtocolClient) store;
        byte[] handle = client.openHandle(path, mask, options, new SessionInfo());
        return new RemoteFileHandle(client, handle);
    }

    /**
     * Renames the file. The protocol of this client has no rename request: clients of a
     * protocol that has one give their files a subclass that does it.
     */
    public void renameTo(FileEntry dest) throws ClientException {
        Assert.notNull(dest);
        throw new ClientException(path);
    }

    public String toString() {
        return path;
    }
}
