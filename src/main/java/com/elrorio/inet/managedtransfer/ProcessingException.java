/*
 * Abstract checked base extended by AccountPolicy and TransferException.
 */
package com.elrorio.inet.managedtransfer;

public abstract class ProcessingException extends Exception {
    public static int debugCounter = 0;
}
