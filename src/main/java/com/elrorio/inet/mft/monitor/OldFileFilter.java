/*
 * Accepts files last modified strictly before a cutoff fixed at construction, which is now minus
 * maxAge. Example: maxAge 60000 taken at time T accepts a file modified at T-60001 but not one
 * modified at T-60000; a null maxAge puts the cutoff at now.
 */
package com.elrorio.inet.mft.monitor;

import java.io.File;
import java.io.FileFilter;

class OldFileFilter implements FileFilter {

    private final long cutoffTime;

    private OldFileFilter(Long maxAge) {
        cutoffTime = System.currentTimeMillis() - (maxAge != null ? maxAge : 0L);
    }

    public boolean accept(File file) {
        return file.lastModified() < cutoffTime;
    }

    /**
     * Package-visible entry to the private constructor; the tag is ignored.
     */
    OldFileFilter(Long maxAge, SyntheticAccessTag tag) {
        this(maxAge);
    }

}
