/*
 * Copies a list of FileInfo2 entries between a local folder and the profile's remote folder, over
 * one connection made by the profile. run() first calls prepare(), which applies the engine's
 * ASCII setting and opens the connection through client.disconnect(). It then calls process(),
 * which transfers the entries in order and closes the connection in a finally block. Each entry is
 * retried inside transfer(); the first entry that still fails stops the rest.
 */
package com.elrorio;

import java.io.File;
import java.util.Vector;

/**
 * Moves the files that a {@link FileSyncThread} found to differ: direction 0 uploads them from
 * the local folder into the profile's remote folder, direction 1 downloads them. Each file is tried
 * up to the engine's retry count, reconnecting between tries.
 */
public class FileTransferThread extends WorkerThread {

    protected TransferEngine context;
    protected ConnectionProfile profile;
    protected File localFile;
    protected Vector files;
    protected int direction;
    protected RemoteFileSystem client;

    public FileTransferThread(ThreadGroup group, String name, ConnectionProfile profile, File localFile,
            Vector files, int direction, TransferEngine context) throws NestedException {
        super(group, name);
        this.profile = profile;
        this.localFile = localFile;
        // A null list becomes empty, so process() then transfers nothing.
        this.files = files == null ? new Vector() : files;
        this.direction = direction;
        this.context = context;
        client = profile.createConnection();
    }

    /** Connects. */
    public void prepare() throws GeneralException {
        try {
            client.setAsciiMode(context.getEnabled());
            client.disconnect();
        } catch (NestedException e) {
            throw new GeneralException(e.getMessage(), e);
        }
    }

    /** Transfers the files, then disconnects. */
    public void process() throws GeneralException {
        try {
            for (int i = 0; i < files.size(); i++) {
                // Checked before each entry, both the calling thread's flag and this thread's;
                // they are the same flag when run() drives the work.
                if (Thread.currentThread().isInterrupted() || isInterrupted()) {
                    throw new GeneralException(new InterruptedException());
                }
                transfer((FileInfo2) files.elementAt(i));
            }
        } finally {
            try {
                // A NestedException while closing is only logged, so it doesn't replace the
                // exception that ended the loop.
                client.refresh();
            } catch (NestedException e) {
                context.log(e.getMessage());
            }
        }
    }

    private void transfer(FileInfo2 file) throws GeneralException {
        // Joined by plain concatenation, so any separator between the two parts must come from the
        // values themselves.
        String remoteDir = profile.getPath() + file.getPath();
        File localDir = new File(localFile, file.getPath());
        // The try counter starts at 1. With getMaxRetries() of 3 the entry is tried three times
        // and fails after the third; a maximum of 1 or less allows one try.
        for (int retry = 1; ; retry++) {
            try {
                if (direction == 1) {
                    if (file.isDirectory()) {
                        new File(localDir, file.getName()).mkdirs();
                    } else {
                        // The local folder is made first because SftpClient's uploadFile(File)
                        // asserts that the folder exists before making it the local directory.
                        localDir.mkdirs();
                        client.uploadFile(localDir);
                        client.setLocale(remoteDir);
                        client.getLocalFile(file.getName());
                    }
                } else {
                    if (file.isDirectory()) {
                        client.touchFile(remoteDir + file.getName());
                    } else {
                        // Makes any missing remote folders of the path before entering it.
                        client.touchFile(remoteDir);
                        client.setLocale(remoteDir);
                        client.uploadAs(new File(localDir, file.getName()), file.getName());
                    }
                }
                context.fireTransferResult(new ChannelInfo(file.getName(), file.getPath(), direction));
                return;
            } catch (NestedException e) {
                if (retry >= context.getMaxRetries()) {
                    context.fireError(new TransferInfo(file.getName(), file.getPath(), file.getSize(),
                        file.getModified() == null ? 0L : file.getModified().getTime(), direction));
                    throw new GeneralException(e.getMessage(), e);
                }
                // Drops and remakes the connection before the next try; a failure here is only
                // logged, and the next try then reports its own error.
                try {
                    client.refresh();
                    client.disconnect();
                } catch (NestedException again) {
                    context.log(again.getMessage());
                }
            }
        }
    }

    public void run() {
        try {
            prepare();
            process();
        } catch (Exception ex) {
            getThreadGroup().uncaughtException(this, ex);
        }
    }
}
