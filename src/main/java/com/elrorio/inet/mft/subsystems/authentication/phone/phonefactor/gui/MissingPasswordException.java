package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui;

/**
 * Thrown when saving the phone sign-in settings finds that no password was given.
 */
public class MissingPasswordException extends Exception {

    /**
     * The message passes to Exception unchanged; there is no constructor taking a cause.
     */
    public MissingPasswordException(String message) {
        super(message);
    }
}
