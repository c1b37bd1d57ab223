package com.elrorio.inet.model;

import com.elrorio.inet.file.FileMode;
import com.elrorio.util.Assert;

/**
 * A permission mode given as its owner, group and others digits.
 */
public class PermissionMode extends FileMode {

    /**
     * Creates the mode.
     * @param kind how the mode is given
     * @param owner the owner's digit
     * @param group the group's digit
     * @param others the others' digit
     */
    public PermissionMode(PermissionModeKind kind, PermissionDigit owner, PermissionDigit group, PermissionDigit others) {
        // Owner takes bits 6-8, group 3-5 and others 0-2: digits 7, 5, 5 give octal 0755, which is
        // 493.
        super(owner.getValue() << 6 | group.getValue() << 3 | others.getValue());
        // kind must not be null.
        Assert.notNull(kind);
    }
}
