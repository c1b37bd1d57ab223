/*
 * Checked exception that carries only a message string.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

class VfsCancelledException extends Exception {
    VfsCancelledException(String message) {
        super(message);
    }
}
