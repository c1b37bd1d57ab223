package com.elrorio.inet.connection;

import com.elrorio.inet.AttributedRecord;
import com.elrorio.inet.AuthenticatedRequest;
import com.elrorio.inet.ProtocolClient4;
import com.elrorio.inet.SessionInfo;
import com.elrorio.inet.file.AccessMask;
import com.elrorio.inet.file.FileEntry;
import com.elrorio.inet.file.FileHandle;
import com.elrorio.inet.file.FileResource;
import com.elrorio.inet.file.OpenOptions;
import com.elrorio.inet.file.HandleInputStream;
import com.elrorio.inet.file.HandleOutputStream;
import com.elrorio.inet.file.ProtocolHandler;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A file or directory on the server of a {@link ProtocolClient}: its path, and the attributes
 * the server listed it with (fetched from the server when it was not listed). As a
 * {@link VirtualFile} it is what {@link RemoteFileClient} lists, reads, writes and deletes.
 */
public class RemoteFile2 extends VirtualFile implements FileResource, FileEntry {

    /** The file type bits of the permissions and the value of a directory. */
    private static final int TYPE_MASK = 0170000;
    /**
     * Mode 040755 & TYPE_MASK gives 040000, a directory; 0100644 gives 0100000, not a directory.
     */
    private static final int TYPE_DIRECTORY = 0040000;

    protected String path;
    protected final ProtocolHandler store;
    protected SessionInfo attributes;

    /**
     * The name is the whole path as given. Attributes stay null until they are listed or fetched.
     */
    public RemoteFile2(String name, ProtocolHandler store) {
        super(new VirtualFileDescriptor(name, new AccessPermissions(), false, false) {});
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

    /**
     * Parent "" gives "b"; parent "a" or "a/" gives "a/b".
     */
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
        // "a/b" gives "b"; a path with no slash, or ending in one such as "a/", is returned whole.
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

    /** @return false also when the server gives no attributes */
    public boolean isDirectory() {
        try {
            SessionInfo attrs = getAttributes();
            return attrs.getMetadata() != null
                    && (attrs.getMetadata().getValue() & TYPE_MASK) == TYPE_DIRECTORY;
        } catch (ClientException e) {
            return false;
        }
    }

    /**
     * Any ClientException counts as absent. Once attributes are cached, this is true without
     * asking the server.
     */
    public boolean exists() {
        try {
            getAttributes();
            return true;
        } catch (ClientException e) {
            return false;
        }
    }

    /** @return the size, 0 when the server gives none */
    public long getLength() {
        try {
            return getAttributes().getTimestamp();
        } catch (ClientException e) {
            return 0L;
        }
    }

    /** @return the time of the last change in milliseconds, 0 when the server gives none */
    public long getModificationTime() {
        try {
            // The server gives seconds: 5 becomes 5000 ms.
            return getAttributes().getModifiedAt() * 1000L;
        } catch (ClientException e) {
            return 0L;
        }
    }

    public void setModificationTime(long modified) throws IOException {
        SessionInfo attrs = new SessionInfo();
        // Milliseconds are cut to whole seconds: 1999 ms becomes 1 s.
        attrs.setCreatedAt(modified / 1000L);
        attrs.setModifiedAt(modified / 1000L);
        ((ProtocolClient) store).updateAttributes(path, attrs);
        // Dropped so that the next read fetches the new time from the server.
        attributes = null;
    }

    public VirtualFile createSuccessor(String name) {
        return (VirtualFile) ((ProtocolClient) store).openResource(PathUtils.resolve(path, name));
    }

    /** The protocol has no request for a file of a unique name. */
    public VirtualFile createUniqueFile(String prefix) throws IOException {
        throw new ClientException(prefix);
    }

    /** Deletes the file, or the empty directory; with drill, a directory's contents first. */
    public void delete(boolean drill) throws IOException {
        ProtocolClient client = (ProtocolClient) store;
        if (!isDirectory()) {
            client.delete(path);
            return;
        }
        if (drill) {
            VirtualFile[] files = listFiles();
            for (int i = 0; i < files.length; i++) {
                files[i].delete(true);
            }
        }
        client.remove(path);
        attributes = null;
    }

    public void createDirectory() throws IOException {
        ((ProtocolClient) store).setAttributes(path, new SessionInfo());
        // Dropped so that the next read fetches the new directory's attributes.
        attributes = null;
    }

    public void rename(VirtualFile target) throws IOException {
        renameTo((FileEntry) target);
    }

    /** The entries of the directory, but "." and "..". */
    public FileInfo[] list() throws IOException {
        ProtocolClient client = (ProtocolClient) store;
        byte[] handle = client.getHandle2(path);
        List infos = new ArrayList();
        try {
            AttributedRecord[] names = client.listNames(handle);
            while (names != null) {
                for (int i = 0; i < names.length; i++) {
                    // Names are decoded in the client's encoding.
                    String name = names[i].decodeKey(client.getEncoding());
                    if (!".".equals(name) && !"..".equals(name)) {
                        infos.add(asFileInfo(name, names[i].getAttributes()));
                    }
                }
                names = client.listNames(handle);
            }
        } finally {
            new ClientRequest(handle, client).close();
        }
        return (FileInfo[]) infos.toArray(new FileInfo[infos.size()]);
    }

    /**
     * Opens an existing file only, then moves to the offset before the first read.
     */
    public InputStream getInputStream(long offset) throws IOException {
        AccessMask mask = new AccessMask();
        mask.setReadData(true);
        OpenOptions options = new OpenOptions();
        options.setOpenExisting(true);
        FileHandle handle = open(mask, options);
        handle.seek(offset);
        return new HandleInputStream(handle);
    }

    public OutputStream getOutputStream(long offset) throws IOException {
        AccessMask mask = new AccessMask();
        mask.setWriteData(true);
        // The file is cut to length 0 only for a write from offset 0. A non-zero offset keeps the
        // existing bytes so writing resumes there.
        mask.setTruncate(offset == 0);
        OpenOptions options = new OpenOptions();
        options.setOpenOrCreate(true);
        FileHandle handle = open(mask, options);
        handle.seek(offset);
        return new HandleOutputStream(handle);
    }

    /**
     * When attributes cannot be read, the entry is built from an empty SessionInfo instead of
     * failing.
     */
    public FileInfo asFileInfo() {
        try {
            return asFileInfo(getName(), getAttributes());
        } catch (ClientException e) {
            return asFileInfo(getName(), new SessionInfo());
        }
    }

    private static FileInfo asFileInfo(String name, SessionInfo attrs) {
        FileInfo info = new FileInfo();
        info.setName(name);
        boolean dir = attrs.getMetadata() != null
                && (attrs.getMetadata().getValue() & TYPE_MASK) == TYPE_DIRECTORY;
        info.setType(dir ? FileInfo.DIRECTORY : FileInfo.REGULAR);
        info.setLength(attrs.getTimestamp());
        info.setModificationTime(attrs.getModifiedAt() * 1000L);
        return info;
    }

    public FileHandle open(AccessMask mask, OpenOptions options) throws IOException {
        ProtocolClient client = (ProtocolClient) store;
        // From protocol version 4 on, files open through AuthenticatedRequest. Older versions open
        // a plain handle with empty attributes.
        if (client.getMode() >= ProtocolClient4.PROTOCOL_VERSION) {
            return new AuthenticatedRequest(this, mask, options); // attributes of version 4
        }
        byte[] handle = client.openHandle(path, mask, options, new SessionInfo());
        return new ClientRequest(handle, client);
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
