package com.elrorio.compression;

import com.elrorio.util.IOTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Compresses a file with gzip and decompresses a gzip file into a directory.
 */
public class GzipCompressor {

    static final String EXTENSION = ".gz";

    /**
     * Compresses a file into a file beside it, named after it with ".gz".
     */
    public void compress(File source) throws IOException {
        // The path is made absolute first so that a bare name like "a.txt" still has a parent
        // directory; "a.txt" becomes "a.txt.gz" beside it.
        compressTo(source, new File(source.getAbsoluteFile().getParentFile(), source.getName() + EXTENSION));
    }

    /**
     * Compresses a file into the target file.
     */
    public void compressTo(File source, File target) throws IOException {
        if (!source.isFile()) {
            throw new IOException("Not a file: " + source.getAbsolutePath());
        }
        InputStream in = new FileInputStream(source);
        try {
            // The gzip stream is closed before the input, and closing it writes the gzip trailer.
            // If the target cannot be opened, the input is still closed.
            OutputStream out = new GZIPOutputStream(new FileOutputStream(target));
            try {
                IOTools.copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Decompresses a gzip file into the directory, under the file's name less ".gz".
     */
    public void decompress(File source, File directory) throws IOException {
        String name = source.getName();
        // The suffix check ignores case, so "A.GZ" becomes "A". A file named only ".gz" keeps its
        // name.
        if (name.toLowerCase().endsWith(EXTENSION) && name.length() > EXTENSION.length()) {
            name = name.substring(0, name.length() - EXTENSION.length());
        }
        // Missing directories are created here. If that fails, opening the target fails instead.
        directory.mkdirs();
        File target = new File(directory, name);
        // Without the suffix the target can be the source itself, and opening it for writing would
        // empty it before it is read.
        if (target.getAbsoluteFile().equals(source.getAbsoluteFile())) {
            throw new IOException("The file would replace itself: " + source.getAbsolutePath());
        }
        InputStream in = new GZIPInputStream(new FileInputStream(source));
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                IOTools.copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
