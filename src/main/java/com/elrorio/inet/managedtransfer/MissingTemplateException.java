package com.elrorio.inet.managedtransfer;

/**
 * Raised when template cannot be found
 */
public final class MissingTemplateException extends Exception {
}
