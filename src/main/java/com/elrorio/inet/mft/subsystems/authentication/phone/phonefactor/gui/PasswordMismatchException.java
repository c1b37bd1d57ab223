package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui;

/**
 * Thrown when saving the phone sign-in settings finds that the password and its confirmation differ.
 */
public class PasswordMismatchException extends Exception {

    /**
     * The message passes to Exception unchanged; there is no constructor taking a cause.
     */
    public PasswordMismatchException(String message) {
        super(message);
    }
}
