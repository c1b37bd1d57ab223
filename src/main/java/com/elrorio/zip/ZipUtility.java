package com.elrorio.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Compresses a file or a directory tree into a zip file and decompresses a zip
 * file into a directory.
 */
public class ZipUtility {

    static final String EXTENSION = ".zip";

    /**
     * Zips a file or directory into a file beside it, named after it with ".zip".
     */
    public void zip(File source) throws IOException {
        // getAbsoluteFile is needed because a relative name such as "data" has no parent; the
        // result is data.zip in the working directory.
        zip(source, new File(source.getAbsoluteFile().getParentFile(), source.getName() + EXTENSION));
    }

    /**
     * Zips a file, or a directory with all it holds, into the target file. The
     * entries are named from the source's own name down.
     */
    public void zip(File source, File target) throws IOException {
        if (!source.exists()) {
            throw new IOException("Not found: " + source.getAbsolutePath());
        }
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target));
        try {
            add(out, source, source.getName());
        } finally {
            out.close();
        }
    }

    /**
     * Unzips the zip file into the directory, which is made when missing.
     */
    public void unzip(File source, File directory) throws IOException {
        directory.mkdirs();
        // The separator is appended so that a directory /out does not also accept /out2/x.
        String root = directory.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new FileInputStream(source));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(directory, entry.getName());
                // Canonical paths resolve "..", so an entry that climbs out of the directory is
                // refused before anything is written.
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Entry outside the target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // The parent is never null here, because the check above keeps the file under the
                // directory.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    // ZipInputStream returns -1 at the end of the current entry, not the end of
                    // the file, so copy takes one entry only.
                    copy(in, out);
                } finally {
                    out.close();
                }
                // -1 means the entry stores no time; the file then keeps the time of its writing.
                if (entry.getTime() != -1) {
                    file.setLastModified(entry.getTime());
                }
            }
        } finally {
            in.close();
        }
    }

    private void add(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            // The trailing "/" marks a directory entry; it is what isDirectory tests when
            // unzipping.
            ZipEntry entry = new ZipEntry(name + "/");
            entry.setTime(file.lastModified());
            out.putNextEntry(entry);
            out.closeEntry();
            File[] children = file.listFiles();
            // listFiles returns null when the directory cannot be read; only its own entry is
            // written then.
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    // Entry names always use "/", whatever the platform separator is. For example,
                    // docs with a/b.txt gives docs/a/b.txt.
                    add(out, children[i], name + "/" + children[i].getName());
                }
            }
            return;
        }
        ZipWriter.addFile(out, file, name);
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
