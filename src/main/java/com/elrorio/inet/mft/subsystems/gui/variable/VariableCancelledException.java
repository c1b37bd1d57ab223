package com.elrorio.inet.mft.subsystems.gui.variable;

/**
 * <p/>
 * exception class for indicating that variable resolving process has been cancelled
 */
public class VariableCancelledException extends Exception {
}
