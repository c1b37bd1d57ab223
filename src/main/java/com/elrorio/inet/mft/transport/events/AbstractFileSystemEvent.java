/*
 * Base for events about one virtual file or directory acted on over a connection, holding the
 * acting account, the file and the outcome flag. Subclasses pass those three through the
 * constructor and reuse the getters here. Account getters return "" when no account is attached.
 * Path getters give a virtual parent directory and, for disk-backed files, a real path and its
 * parent.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.EventContext;

import java.io.File;

public abstract class AbstractFileSystemEvent extends AbstractTransportEvent {
    protected final Account account;
    protected final VirtualFile file;
    protected final boolean success;
    public static int fileEventCount;

    protected AbstractFileSystemEvent(EventContext context, Connection connection, Account account, VirtualFile file, boolean success) {
        super(context, connection);
        this.account = account;
        this.file = file;
        this.success = success;
    }

    public String getUsername() {
        return account != null ? account.getLogin() : "";
    }

    public String getUsernameEmail() {
        return account != null ? account.getEmailAddress() : "";
    }

    public String getUsernameName() {
        return account != null ? account.getUsername() : "";
    }

    public String getName() {
        // Returns the virtual path, whereas getCurrentDir works from the internal path; file must
        // be non-null for both.
        return file.getPath();
    }

    public String getCurrentDir() {
        return parent(file);
    }

    public String getLocalPath() {
        return localPath(file);
    }

    public String getLocalDir() {
        // java.io.File.getParent returns null when the path has no parent element; non-local files
        // give "".
        return isLocal() ? new File(getLocalPath()).getParent() : "";
    }

    public boolean isLocal() {
        // Any non-empty result of localPath counts as local, so every file that is not a
        // LocalVirtualFile gives false.
        return getLocalPath().length() > 0;
    }

    public boolean isSuccess() {
        return success;
    }

    protected String parent(VirtualFile file) {
        return PathUtils.parentOf(file.getInternalPath()) + PathUtils.separator();
    }

    protected String localPath(VirtualFile file) {
        return (file instanceof LocalVirtualFile) ? ((LocalVirtualFile) file).getRealPath() : "";
    }
}
