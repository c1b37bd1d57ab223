package com.elrorio;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import com.elrorio.util.IOTools;

/**
 * The upload behind {@link WebdavStorage#openWrite}: puts what is written into the pipe to the
 * full remote path, reading the pipe's other end until the writer closes it; a failure goes to
 * the storage's log stream, and closing the pipe's end makes the writer's next write fail.
 */
class OutputWriterThread extends Thread {

    private final WebdavStorage storage;
    private final String fullName;
    private final InputStream input;

    OutputWriterThread(WebdavStorage storage, String fullName, InputStream input, long bytes) {
        this.storage = storage;
        this.fullName = fullName;
        this.input = input;
    }

    public void run() {
        try {
            // A false result becomes an IOException, so it is logged like any other failure.
            if (!WebdavStorage.resourceOf(storage).putMethod(fullName, input)) {
                throw new IOException(fullName);
            }
        } catch (Exception e) {
            PrintStream log = storage.getLogStream();
            // Falls back to System.err when the storage has no log stream.
            e.printStackTrace(log != null ? log : System.err);
        } finally {
            // Closed on every path, which is what makes the writer's next write fail after an
            // error.
            IOTools.close(input);
        }
    }
}
