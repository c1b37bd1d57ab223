/*
 * Writes the given files flat into a zip archive, each entry named only by the file's own name;
 * addFile also writes the file entries of ZipUtility's directory zips, which pass a path-like
 * name.
 */
package com.elrorio.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes a list of files into one zip file, each under its own name.
 */
public class ZipWriter {

    public void write(File target, Vector files) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target));
        try {
            for (Iterator i = files.iterator(); i.hasNext();) {
                File file = (File) i.next();
                // The directory part of the path is dropped, so two files with the same name from
                // different folders give the same entry name, on which ZipOutputStream throws.
                addFile(out, file, file.getName());
            }
        } finally {
            out.close();
        }
    }

    static void addFile(ZipOutputStream out, File file, String name) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        // The entry keeps the file's modification time, which ZipUtility.unzip sets back on the
        // file it extracts.
        entry.setTime(file.lastModified());
        out.putNextEntry(entry);
        InputStream in = new FileInputStream(file);
        try {
            ZipUtility.copy(in, out);
        } finally {
            in.close();
        }
        out.closeEntry();
    }
}
