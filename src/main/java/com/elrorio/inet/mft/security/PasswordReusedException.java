package com.elrorio.inet.mft.security;

/** Thrown when the new password is one of the account's recent passwords. */
class PasswordReusedException extends Exception {
}
