/*
 * Never reports the quota as exceeded, although the inherited running total still accumulates.
 */
package com.elrorio.inet.mft.monitor;

class UnlimitedDirectoryQuota extends DirectoryQuota {

    private UnlimitedDirectoryQuota() {
    }

    @Override
    public boolean isExceeded() {
        return false;
    }

    /**
     * The tag is ignored; this lets DirectorySnapshot create one.
     */
    UnlimitedDirectoryQuota(SyntheticAccessTag tag) {
        this();
    }
}
