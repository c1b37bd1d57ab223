/*
 * Abstract checked base for the errors that CredentialCheckEvent stores and rethrows.
 */
package com.elrorio.inet.managedtransfer;

public abstract class CodedException extends Exception {
}
