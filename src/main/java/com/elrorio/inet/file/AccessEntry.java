package com.elrorio.inet.file;

/**
 * An entry of a remote file's access control list: its type (allow, deny, audit, alarm), its
 * flags, the access it names and whom it is for.
 */
public class AccessEntry {
    private final int type;
    private final int flags;
    private final int mask;
    private final String who;

    /**
     * All four values are kept as given. Type is not checked against the four kinds.
     */
    public AccessEntry(int type, int flags, int mask, String who) {
        this.type = type;
        this.flags = flags;
        this.mask = mask;
        this.who = who;
    }

    public int getType() {
        return type;
    }

    public int getFlags() {
        return flags;
    }

    public int getMask() {
        return mask;
    }

    public String getWho() {
        return who;
    }
}
