/*
 * Lets the controller read and fill the PhoneFactor form and show its errors. It has no Swing
 * types, so PhoneFactorController can work with any implementation.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui;

import com.elrorio.util.gui.windows.CancelledException;

public interface PhoneFactorView {
    String getLicenseDirectory();

    void setLicenseDirectory(String directory);

    String getPassword();

    void setPassword(String password);

    String getConfirmPassword();

    void setConfirmPassword(String password);

    boolean isInternationalCallsAllowed();

    void setInternationalCallsAllowed(boolean allowed);

    String getTitle();

    void showLicenseDirectoryError();

    void showPasswordError();

    void showConfirmPasswordError();

    /**
     * Throws CancelledException when the user dismisses the chooser, and the controller then keeps
     * the current directory.
     */
    String browseLicenseDirectory() throws CancelledException;
}
