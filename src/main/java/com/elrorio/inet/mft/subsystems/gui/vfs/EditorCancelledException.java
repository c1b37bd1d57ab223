package com.elrorio.inet.mft.subsystems.gui.vfs;

/**
 * <p/>
 * signals that {@link VirtualFileEditor} has been cancelled by user.
 *
 */
public class EditorCancelledException extends Exception {
}
