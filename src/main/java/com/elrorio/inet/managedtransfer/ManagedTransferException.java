/*
 * General checked exception for managed transfer work, thrown by ServiceProvider.createDescriptor;
 * its four constructors pass message and cause straight to Exception.
 */
package com.elrorio.inet.managedtransfer;

public class ManagedTransferException extends Exception {

    public ManagedTransferException() {
        super();
    }

    public ManagedTransferException(String s) {
        super(s);
    }

    public ManagedTransferException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public ManagedTransferException(Throwable throwable) {
        super(throwable);
    }
}
