package com.elrorio.inet.util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Writes a file from an offset on (resuming an upload); from offset 0 the file is truncated.
 */
public class FileOutputStream extends OutputStream {

    private final RandomAccessFile file;

    public FileOutputStream(File file, long offset) throws IOException {
        this.file = new RandomAccessFile(file, "rw");
        // Cuts the file at the offset (to empty for 0) or extends it to there; a negative offset
        // counts as 0.
        this.file.setLength(Math.max(0L, offset));
        this.file.seek(Math.max(0L, offset));
    }

    @Override
    public void write(int b) throws IOException {
        file.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        file.write(b, off, len);
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
