/*
 * Tracks a download's byte count and final error. On each progress callback it dispatches a read
 * request for the account and file with the bytes sent so far, and turns a permission refusal into
 * an unchecked SecurityException thrown back to the transfer.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.Session;
import com.elrorio.inet.protocol.Transfer;
import com.elrorio.inet.protocol.TransferListener;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileReadRequest;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.event.PermissionException;

/**
 * Follows a download to a web user: each part sent is checked against the account's read
 * permissions and quotas, which stop the transfer when they deny it.
 */
public class DownloadListener implements TransferListener {
    private final Session session;
    private final Account account;
    private final VirtualFile file;
    private long totalBytes;
    private Throwable error;

    public DownloadListener(Session session, Account account, VirtualFile file) {
        Assert.notNull(session);
        Assert.notNull(account);
        Assert.notNull(file);
        this.session = session;
        this.account = account;
        this.file = file;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public Throwable getError() {
        return error;
    }

    /**
     * The total is passed, not the delta, so the request checks the cumulative bytes sent. For
     * example, after parts of 4096 and 1000 bytes it carries 5096.
     */
    public void dataTransferred(Transfer transfer, long delta, long total) {
        this.totalBytes = total;
        try {
            new FileReadRequest(session, account, file, total).dispatch();
        } catch (PermissionException e) {
            // PermissionException is checked, so it is rethrown as an unchecked exception that
            // carries only its message; the cause is not attached.
            throw new SecurityException(e.getMessage());
        }
    }

    /**
     * The final total overwrites whatever the last progress callback recorded.
     */
    public void transferCompleted(Transfer transfer, long total, Throwable error) {
        this.totalBytes = total;
        this.error = error;
    }
}
