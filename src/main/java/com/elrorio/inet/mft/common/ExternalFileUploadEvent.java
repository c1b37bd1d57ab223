package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A trigger's action moved a file to or from another server (FTP, SFTP, mail): the server's host
 * and port, the local file, the remote path, the size, and whether it was a mail attachment.
 */
public class ExternalFileUploadEvent extends AbstractDomainEvent {

    private final String serverIP;
    private final int serverPort;
    private final String localPath;
    private final String remotePath;
    private final long bytes;
    private final boolean attachment;

    /**
     * All values are kept as given; none of them is checked.
     */
    public ExternalFileUploadEvent(EventContext context, String serverIP, int serverPort, String localPath,
                                 String remotePath, long bytes, boolean attachment) {
        super(context);
        this.serverIP = serverIP;
        this.serverPort = serverPort;
        this.localPath = localPath;
        this.remotePath = remotePath;
        this.bytes = bytes;
        this.attachment = attachment;
    }

    public String getServerIP() {
        return serverIP;
    }

    public int getServerPort() {
        return serverPort;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public long getBytes() {
        return bytes;
    }

    public boolean isAttachment() {
        return attachment;
    }

    protected void accept(EventHandler handler) {
        // Two handler types are accepted. An ExternalFileUploadHandler is tried first; any other
        // handler is cast to ExternalFileUploadListener, and the cast throws if it is neither.
        if (handler instanceof ExternalFileUploadHandler) {
            ((ExternalFileUploadHandler) handler).handle(this);
        } else {
            ((ExternalFileUploadListener) handler).logExternalFileUpload(this);
        }
    }
}
