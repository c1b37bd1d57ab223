package com.elrorio.inet.mft.security;

/** Thrown when the new password does not meet the composition rules (length, character classes). */
class PasswordCompositionException extends Exception {
}
