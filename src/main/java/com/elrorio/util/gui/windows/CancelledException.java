package com.elrorio.util.gui.windows;

/**
 * The user cancelled a dialog.
 */
public class CancelledException extends Exception {
}
