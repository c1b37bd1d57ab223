package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui;

/**
 * Thrown when saving the phone sign-in settings finds that no licence directory was given.
 */
public class MissingLicenseDirectoryException extends Exception {

    /**
     * The message passes to Exception unchanged; there is no constructor taking a cause.
     */
    public MissingLicenseDirectoryException(String message) {
        super(message);
    }
}
