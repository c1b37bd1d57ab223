package com.elrorio;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import com.elrorio.util.IOTools;

/**
 * The upload behind {@link WebdavStorage#openWrite}: puts what is written into the pipe to the
 * full remote path, reading the pipe's other end until the writer closes it. A WebDAV PUT writes
 * the whole resource, so only a write from position 0 is sent; a failure goes to the storage's
 * log stream, and closing the pipe's end makes the writer's next write fail.
 */
class OutputWriterThread extends Thread {

    private final WebdavStorage storage;
    private final String fullName;
    private final InputStream input;
    private final long position;

    OutputWriterThread(WebdavStorage storage, String fullName, InputStream input, long position) {
        super("WebDAV upload " + fullName);
        this.storage = storage;
        this.fullName = fullName;
        this.input = input;
        this.position = position;
    }

    public void run() {
        try {
            if (position != 0) {
                throw new IOException("WebDAV upload from position " + position + ": " + fullName);
            }
            if (!WebdavStorage.resourceOf(storage).putMethod(fullName, input)) {
                throw new IOException("WebDAV upload failed: " + fullName);
            }
        } catch (Exception e) {
            PrintStream log = storage.getLogStream();
            e.printStackTrace(log != null ? log : System.err);
        } finally {
            IOTools.close(input);
        }
    }
}
