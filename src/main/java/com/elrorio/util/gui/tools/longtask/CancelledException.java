package com.elrorio.util.gui.tools.longtask;

/**
 * The user cancelled a long task.
 */
public class CancelledException extends Exception {
}
