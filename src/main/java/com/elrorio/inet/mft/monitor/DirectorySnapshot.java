/*
 * Records which files a directory holds across two scans, so callers can ask what appeared,
 * disappeared or changed, and totals file sizes against a quota. Each refresh moves the current
 * list to previous, resets the quota total to 0 and rescans; the difference methods then compare
 * the two lists. The constructor already scans once, so until the first explicit refresh previous
 * is empty and every kept file counts as added. Public methods other than isInDirectory are
 * synchronized, so a refresh cannot interleave with a difference query or addBytes.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.Equal;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;
import java.util.Iterator;

final class DirectorySnapshot {

    private final File directory;
    private final boolean recursive;
    private final Long maxAge;
    private final DirectoryQuota quota;
    private Collection<FileEntry> currentFiles;
    private Collection<FileEntry> previousFiles;

    public DirectorySnapshot(File directory, DirectoryQuota quota, boolean recursive, Long maxAge) {
        Assert.notNull(directory);
        this.directory = directory;
        // A null quota becomes an UnlimitedDirectoryQuota, so later quota calls need no null
        // checks and isQuotaExceeded returns false.
        this.quota = quota != null ? quota : new UnlimitedDirectoryQuota(null);
        this.recursive = recursive;
        // Nullable; OldFileFilter treats null as an age of 0.
        this.maxAge = maxAge;
        previousFiles = CollectionTools.newLinkedList();
        currentFiles = CollectionTools.newLinkedList();
        refresh();
    }

    /**
     * Adds to the running total kept since the last refresh; the next refresh discards it.
     */
    public synchronized void addBytes(long bytesCount) {
        quota.updateCurrentValue(bytesCount);
    }

    public synchronized boolean isQuotaExceeded() {
        return quota.isExceeded();
    }

    public synchronized DirectorySnapshot refresh() {
        quota.setCurrentValue(0L);
        previousFiles = currentFiles;
        currentFiles = CollectionTools.newLinkedList();
        scan(directory);
        return this;
    }

    /**
     * Entries in the current scan that have no PathMatcher match in the previous scan.
     */
    public synchronized String[] getAddedPaths() {
        return toPathArray(Algorithms.difference(currentFiles, previousFiles, new PathMatcher(this, null)));
    }

    public synchronized String[] getRemovedPaths() {
        return toPathArray(Algorithms.difference(previousFiles, currentFiles, new PathMatcher(this, null)));
    }

    /**
     * Like getRemovedPaths but matches with Equal, so a previous entry is reported whenever no
     * current entry is equal to it.
     */
    public synchronized String[] getChangedOrRemovedPaths() {
        return toPathArray(Algorithms.difference(previousFiles, currentFiles, new Equal()));
    }

    /**
     * Non-recursive: the parent must equal the directory's absolute path. Recursive, with
     * directory /data: /data/a/b.txt has parent /data/a, which is longer and starts with /data/,
     * so true; /database/x.txt has parent /database, which fails the /data/ prefix, so false.
     */
    public boolean isInDirectory(String pathname) {
        String parent = new File(pathname).getParent();
        String checkName = directory.getAbsolutePath();
        return recursive && parent.length() > checkName.length() ? parent.startsWith(checkName + File.separatorChar) : parent.equals(checkName);
    }

    private void scan(File file) {
        // listFiles returns null for a non-directory or an I/O error, which ends this branch.
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        // Built per scan call, so the age cutoff is read from the clock at each directory visited.
        FileFilter filter = new OldFileFilter(maxAge, null);
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            // Every listed entry's size counts toward the quota, even a file the age filter leaves
            // out; directories add 0.
            quota.updateCurrentValue(f.isFile() ? f.length() : 0L);
            // Directories are always kept; files are kept only when older than the cutoff.
            if (filter.accept(f) || f.isDirectory()) {
                currentFiles.add(new FileEntry(f));
            }
            if (file.isDirectory() && recursive) {
                scan(f);
            }
        }
    }

    /**
     * Copies each entry's path into an array in the collection's iteration order.
     */
    private String[] toPathArray(Collection<FileEntry> files) {
        String[] array = new String[files.size()];
        int i = 0;
        for (Iterator<FileEntry> it = files.iterator(); it.hasNext(); ) {
            array[i++] = it.next().getPath();
        }
        return array;
    }
}
