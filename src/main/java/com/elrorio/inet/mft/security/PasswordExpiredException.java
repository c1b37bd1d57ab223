package com.elrorio.inet.mft.security;

/** Thrown when the account's password is older than the longest age allowed. */
class PasswordExpiredException extends Exception {
}
