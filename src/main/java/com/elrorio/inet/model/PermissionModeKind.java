package com.elrorio.inet.model;

/**
 * How a permission mode is given.
 */
public final class PermissionModeKind {

    /** A mode given as three octal digits: owner, group and others. */
    public static final PermissionModeKind NUMERIC = new PermissionModeKind();

    /**
     * Private, so NUMERIC stays the only instance and identity comparison is enough.
     */
    private PermissionModeKind() {
    }
}
