package com.elrorio.inet.file;

/**
 * How a client opens a remote file: an existing file only, or creating it if
 * missing; writing at its end.
 */
public class OpenOptions {

    /**
     * All three flags start false and are independent; nothing here keeps openExisting and
     * openOrCreate from both being set, so the reader of these options decides.
     */
    private boolean openExisting;
    private boolean openOrCreate;
    private boolean append;

    public boolean isOpenExisting() {
        return openExisting;
    }

    public void setOpenExisting(boolean openExisting) {
        this.openExisting = openExisting;
    }

    public boolean isOpenOrCreate() {
        return openOrCreate;
    }

    public void setOpenOrCreate(boolean openOrCreate) {
        this.openOrCreate = openOrCreate;
    }

    public boolean isAppend() {
        return append;
    }

    public void setAppend(boolean append) {
        this.append = append;
    }
}
