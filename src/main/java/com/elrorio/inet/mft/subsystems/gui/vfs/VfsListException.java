/*
 * Checked exception holding a message, built only inside this package.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

class VfsListException extends Exception {
    VfsListException(String message) {
        super(message);
    }
}
