/*
 * Exposes a file as an InputStream that starts at a given byte offset, backed by one read-only
 * RandomAccessFile whose pointer every method reads and moves.
 */
package com.elrorio.inet.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Reads a file from an offset on.
 */
public class FileInputStream extends InputStream {

    private final RandomAccessFile file;

    public FileInputStream(File file, long offset) throws IOException {
        this.file = new RandomAccessFile(file, "r");
        // An offset past the end is allowed; reads then return -1.
        this.file.seek(offset);
    }

    @Override
    public int read() throws IOException {
        return file.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return file.read(b, off, len);
    }

    @Override
    public long skip(long n) throws IOException {
        // Clamps to the file end and treats negative n as 0: length 100, pointer 90, skip(50)
        // seeks to 100 and returns 10.
        long target = Math.min(file.length(), file.getFilePointer() + Math.max(0L, n));
        long skipped = target - file.getFilePointer();
        file.seek(target);
        return skipped;
    }

    @Override
    public int available() throws IOException {
        // Zero when the pointer lies past the end, and capped for files larger than an int.
        return (int) Math.min(Integer.MAX_VALUE, Math.max(0L, file.length() - file.getFilePointer()));
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
