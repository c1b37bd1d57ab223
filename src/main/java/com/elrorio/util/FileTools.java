package com.elrorio.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * File and directory helpers.
 */
public final class FileTools {

    private FileTools() {
    }

    /** Creates the directory and its parents if they don't exist. */
    public static void createDirectory(String path) throws IOException {
        File dir = new File(path);
        // isDirectory is checked again after mkdirs fails, since another process may have created
        // the directory meanwhile.
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException(dir.getAbsolutePath());
        }
    }

    /**
     * Deletes the file or directory.
     * @param recursive whether a directory's content is deleted first
     * @return whether it is gone
     */
    public static boolean delete(File file, boolean recursive) {
        if (recursive && file.isDirectory()) {
            clearDirectory(file);
        }
        // A file already gone counts as deleted.
        return file.delete() || !file.exists();
    }

    /** Deletes all that the directory holds, leaving the directory. */
    public static void clearDirectory(File dir) {
        File[] files = dir.listFiles();
        // null when it is not a directory or cannot be listed; nothing is deleted then.
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            delete(files[i], true);
        }
    }

    /** The last name of a path: the part after its last separator, trailing separators left out. */
    public static String getDirectoryName(String path) {
        int end = path.length();
        // Trailing separators are skipped, e.g. "a/b/" gives "b"; a path of only separators gives
        // an empty name.
        while (end > 0 && isSeparator(path.charAt(end - 1))) {
            end--;
        }
        int start = end;
        while (start > 0 && !isSeparator(path.charAt(start - 1))) {
            start--;
        }
        return path.substring(start, end);
    }

    private static boolean isSeparator(char c) {
        // Both separators are accepted whatever the platform.
        return c == '/' || c == '\\' || c == File.separatorChar;
    }

    /**
     * The path of the file's directory relative to the base directory, with
     * '/' between its names; empty when the file lies right in the base.
     */
    public static String getRelativePath(File base, File file) throws IOException {
        return getRelativePath(base, file, true);
    }

    /**
     * The path relative to the base directory, with '/' between its names.
     * @param parentOnly whether the path of the file's directory is given
     *          rather than that of the file itself
     * @throws IOException if the file does not lie under the base
     */
    public static String getRelativePath(File base, File file, boolean parentOnly) throws IOException {
        // Canonical forms, so that "." and ".." parts do not keep the walk from meeting the base.
        File target = file.getCanonicalFile();
        if (parentOnly) {
            target = target.getParentFile();
        }
        File root = base.getCanonicalFile();
        StringBuilder path = new StringBuilder();
        for (File f = target; !root.equals(f); f = f.getParentFile()) {
            // The walk reached the top without meeting the base: the file lies outside it.
            if (f == null) {
                throw new IOException(file + " / " + base);
            }
            // Built from the end; e.g. base /a and file /a/b/c/f with parentOnly give "b/c".
            path.insert(0, path.length() == 0 ? f.getName() : f.getName() + '/');
        }
        return path.toString();
    }

    /** The paths of all the files under the directory, at any depth. */
    public static Vector listFiles(File dir) {
        Vector result = new Vector();
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    result.addAll(listFiles(files[i]));
                } else {
                    result.add(files[i].getAbsolutePath());
                }
            }
        }
        return result;
    }

    /** The paths of the empty directories under the directory, at any depth. */
    public static Vector getEmptyDirList(File dir) {
        Vector result = new Vector();
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    // A directory that cannot be listed (content null) is descended into, where it
                    // yields nothing.
                    String[] content = files[i].list();
                    if (content != null && content.length == 0) {
                        result.add(files[i].getAbsolutePath());
                    } else {
                        result.addAll(getEmptyDirList(files[i]));
                    }
                }
            }
        }
        return result;
    }

    /**
     * The last records of the file, each record ending with the separator
     * (the last one may lack it).
     * @param count how many records
     */
    public static byte[] getTail(String fileName, int count, byte[] separator) throws IOException {
        RandomAccessFile file = new RandomAccessFile(fileName, "r");
        try {
            long length = file.length();
            long end = length;
            // a separator that ends the file ends the last record
            if (endsWithAt(file, end, separator)) {
                end -= separator.length;
            }
            long start = end;
            int found = 0;
            while (start > 0) {
                // Each separator met walking back ends one record; the count-th one found marks
                // where the tail starts.
                if (separator.length > 0 && endsWithAt(file, start, separator)) {
                    if (++found == count) {
                        break;
                    }
                    // Steps over the whole separator so its bytes are not matched again.
                    start -= separator.length;
                } else {
                    start--;
                }
            }
            // E.g. "a\nb\nc\n" with separator "\n" and count 2 gives "b\nc\n"; with fewer records
            // than count, or count 0 or less, the whole file is returned.
            byte[] tail = new byte[(int) (length - start)];
            file.seek(start);
            file.readFully(tail);
            return tail;
        } finally {
            file.close();
        }
    }

    private static boolean endsWithAt(RandomAccessFile file, long end, byte[] separator) throws IOException {
        // An empty separator never matches, so the whole file is returned.
        if (separator.length == 0 || end < separator.length) {
            return false;
        }
        byte[] bytes = new byte[separator.length];
        file.seek(end - separator.length);
        file.readFully(bytes);
        return java.util.Arrays.equals(bytes, separator);
    }
}
