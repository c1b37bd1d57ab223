package com.elrorio.inet.connection;

import com.elrorio.inet.file.FileResource;
import com.elrorio.inet.vfs.VirtualFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * How a {@link RemoteFileClient} moves a file's data between this machine and the server (its
 * transfer mode): the subclass copies the data, this class opens the two ends.
 */
abstract class AbstractTransfer {

    /** {@link #state} while the data goes to the server. */
    protected static final int UPLOAD = 0;
    /** {@link #state} while the data comes from the server. */
    protected static final int DOWNLOAD = 1;

    protected final RemoteFileClient client;
    private final int mode;
    /** {@link #UPLOAD} or {@link #DOWNLOAD}: the direction of the running transfer. */
    protected int state = UPLOAD;
    protected long bytesTransferred;
    protected long startTime;
    protected long endTime;

    /**
     * The mode is only stored for getMode. The subclass decides how the data is copied.
     */
    protected AbstractTransfer(RemoteFileClient client, int mode) {
        this.client = client;
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /** Copies the data from one end to the other, in the buffer given. */
    protected abstract void transferBuffer(InputStream in, OutputStream out, byte[] buffer)
            throws ClientException;

    /** Hook for a subclass to report the bytes transferred so far; the client has no progress event. */
    protected void reportProgress() {
    }

    /**
     * The resource must be a VirtualFile, or a ClassCastException follows. Subclasses may override
     * this to open the source another way.
     */
    protected InputStream openSource(FileResource resource, long offset) throws IOException {
        return ((VirtualFile) resource).getInputStream(offset);
    }

    /**
     * Same rule as openSource: a VirtualFile is required, and subclasses may override.
     */
    protected OutputStream openSink(FileResource resource, long offset) throws IOException {
        return ((VirtualFile) resource).getOutputStream(offset);
    }

    /** Reads the remote file from the offset into the stream. */
    synchronized void download(VirtualFile remote, OutputStream out, long offset) throws ClientException {
        // Set under the lock. download and upload are synchronized, so one instance runs one
        // transfer at a time.
        state = DOWNLOAD;
        // The source is closed even when the copy fails. An IOException from the copy or the close
        // becomes a ClientException.
        try (InputStream in = openSource((FileResource) remote, offset)) {
            // Downloads copy through the client's read buffer, uploads through its write buffer.
            transferBuffer(in, out, RemoteFileClient.readBufferOf(client));
        } catch (IOException e) {
            throw clientError(e);
        }
    }

    /** Writes the stream into the remote file from the offset on. */
    synchronized void upload(InputStream in, VirtualFile remote, long offset) throws ClientException {
        state = UPLOAD;
        try (OutputStream out = openSink((FileResource) remote, offset)) {
            transferBuffer(in, out, RemoteFileClient.writeBufferOf(client));
        } catch (IOException e) {
            throw clientError(e);
        }
    }

    /** Resumes a download: the remote file from the offset into the local file from the offset. */
    void copy(VirtualFile remote, VirtualFile local, long offset) throws ClientException {
        // The local stream opens first and closes after download returns. The same offset on both
        // sides continues where the copy stopped.
        try (OutputStream out = local.getOutputStream(offset)) {
            download(remote, out, offset);
        } catch (IOException e) {
            throw clientError(e);
        }
    }

    /** Resumes an upload: the local file from the offset into the remote file from the offset. */
    void copyBack(VirtualFile local, VirtualFile remote, long offset) throws ClientException {
        // The local stream opens first and closes after upload returns, with the same offset on
        // both sides.
        try (InputStream in = local.getInputStream(offset)) {
            upload(in, remote, offset);
        } catch (IOException e) {
            throw clientError(e);
        }
    }

    /**
     * A ClientException passes through unchanged, so subclasses such as
     * CredentialsRefusedException keep their type.
     */
    private static ClientException clientError(IOException e) {
        return e instanceof ClientException ? (ClientException) e : new ClientException(e.getMessage(), e);
    }
}
