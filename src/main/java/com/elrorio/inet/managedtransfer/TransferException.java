package com.elrorio.inet.managedtransfer;

/**
 * Concrete ProcessingException with no extra state, usable with PasswordCheckEvent.setError.
 */
public class TransferException extends ProcessingException {
}
