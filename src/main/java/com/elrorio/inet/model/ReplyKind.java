package com.elrorio.inet.model;

/**
 * How a permission mode is given.
 */
public final class ReplyKind {

    /** A mode given as three octal digits: owner, group and others. */
    public static final ReplyKind NUMERIC = new ReplyKind();

    private ReplyKind() {
    }
}
