package com.elrorio.inet.mft.monitor;

import com.elrorio.util.functor.BinaryPredicate;

/**
 * Matches two scanned entries of the same path, changed or not.
 */
class PathMatcher extends BinaryPredicate<FileEntry, FileEntry> {

    private PathMatcher() {
    }

    PathMatcher(DirectorySnapshot snapshot, SyntheticAccessTag tag) {
        this();
    }

    /**
     * Ignores time and length, unlike FileEntry.equals, so it pairs an entry with its changed
     * self.
     */
    public boolean evaluate(FileEntry first, FileEntry second) {
        return first.getPath().equals(second.getPath());
    }
}
