/*
 * Adapts a FileInfo for listing pages: its length becomes the size, its modification time a Date,
 * and the DIRECTORY type becomes isDirectory. The three comparators share a base that puts every
 * directory before every file. Only within each group do they order by case-insensitive name, by
 * size or by modification time.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;

import java.util.Comparator;
import java.util.Date;

/**
 * A file of a folder listing as the pages show it. The comparators sort folders before files.
 */
public class WebFileInfo {
    private final FileInfo info;

    public WebFileInfo(FileInfo info) {
        Assert.notNull(info);
        this.info = info;
    }

    public String getName() {
        return info.getName();
    }

    public long getSize() {
        return info.getLength();
    }

    public Date getDate() {
        // Builds a new Date on each call from the raw modification time.
        return new Date(info.getModificationTime());
    }

    public boolean isDirectory() {
        return info.getType() == FileInfo.DIRECTORY;
    }

    public boolean isReadable() {
        return info.isReadable();
    }

    public boolean isWritable() {
        return info.isWritable();
    }

    private abstract static class FoldersFirstComparator implements Comparator {
        /**
         * This is a raw Comparator, so elements other than WebFileInfo throw ClassCastException.
         */
        public int compare(Object o1, Object o2) {
            WebFileInfo f1 = (WebFileInfo) o1;
            WebFileInfo f2 = (WebFileInfo) o2;
            // For a mixed pair the directory always sorts first, e.g. a folder against a file
            // gives -1 whatever their names or sizes.
            if (f1.isDirectory() != f2.isDirectory()) {
                return f1.isDirectory() ? -1 : 1;
            }
            return compareFiles(f1, f2);
        }

        abstract int compareFiles(WebFileInfo f1, WebFileInfo f2);
    }

    public static class FilenameComparator extends FoldersFirstComparator {
        int compareFiles(WebFileInfo f1, WebFileInfo f2) {
            // Example: "b" against "A" is positive, so "A" is listed first.
            return f1.getName().compareToIgnoreCase(f2.getName());
        }
    }

    public static class FileSizeComparator extends FoldersFirstComparator {
        int compareFiles(WebFileInfo f1, WebFileInfo f2) {
            return Long.compare(f1.getSize(), f2.getSize());
        }
    }

    public static class FileDateComparator extends FoldersFirstComparator {
        int compareFiles(WebFileInfo f1, WebFileInfo f2) {
            return Long.compare(f1.info.getModificationTime(), f2.info.getModificationTime());
        }
    }
}
