/*
 * Checked exception with a message, package-private like its constructor.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

class VfsTransferException extends Exception {
    VfsTransferException(String message) {
        super(message);
    }
}
