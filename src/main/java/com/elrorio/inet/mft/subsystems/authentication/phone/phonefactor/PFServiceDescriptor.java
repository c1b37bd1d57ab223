/*
 * Holds the settings for a PhoneFactor service: a license directory, a password and whether
 * international calls are allowed. equals and hashCode are value-based over all three fields.
 * PhoneFactorSubsystem reads these settings to initialise a PFAuth. toString builds a text form
 * from fixed labels and the raw field values, quoting the directory and password.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.Event;

public class PFServiceDescriptor implements ServiceDescriptor {
    private String licenseDirectory;
    private String password;
    private boolean internationalCallsAllowed;
    public static boolean toggled = false;

    private static final String[] strings = {
            toStrXor(toChars("")),
            toStrXor(toChars("")),
            toStrXor(toChars(""))
    };

    /**
     * Values are stored as given. Nulls are accepted here, but they make equals and hashCode throw
     * later.
     */
    public PFServiceDescriptor(String licenseDirectory, String password, boolean internationalCallsAllowed) {
        setLicenseDirectory(licenseDirectory);
        setPassword(password);
        setInternationalCallsAllowed(internationalCallsAllowed);
    }

    /**
     * Leaves both strings null and the flag false until the setters run. equals and hashCode need
     * both strings set first.
     */
    public PFServiceDescriptor() {
    }

    public String getLicenseDirectory() {
        return licenseDirectory;
    }

    public void setLicenseDirectory(String licenseDirectory) {
        this.licenseDirectory = licenseDirectory;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isInternationalCallsAllowed() {
        return internationalCallsAllowed;
    }

    public void setInternationalCallsAllowed(boolean internationalCallsAllowed) {
        this.internationalCallsAllowed = internationalCallsAllowed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses an exact class match rather than instanceof, so a subclass instance never equals a
        // PFServiceDescriptor.
        if (o == null || getClass() != o.getClass()) return false;

        PFServiceDescriptor that = (PFServiceDescriptor) o;

        // equals is called on this object's fields, so a null licenseDirectory or password here
        // throws NullPointerException. Nulls on the other object just compare unequal.
        return (internationalCallsAllowed == that.internationalCallsAllowed && licenseDirectory.equals(that.licenseDirectory) && password.equals(that.password));

    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, keeping equal objects hash-equal.
        // For directory hash h1, password hash h2 and flag true, the result is (31 * h1 + h2) * 31
        // + 1.
        int result = licenseDirectory.hashCode();
        result = 31 * result + password.hashCode();
        result = 31 * result + (internationalCallsAllowed ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        boolean toggled = PFServiceDescriptor.toggled;
        // Layout is strings[0], directory, quote, strings[2], password, quote, strings[1], flag,
        // closing brace. Note that strings[2] is used before strings[1].
        String str = strings[0] + licenseDirectory + '\'' + strings[2] + password + '\'' + strings[1] + internationalCallsAllowed + '}';
        if (toggled) {
            Event.counter++;
        }
        return str;
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toChars(String encoded) {
        // Only a one-character input is XORed here, with the fifth-slot key.
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'j';
        }
        return chars;
    }

    // Second step: position-keyed XOR, result is interned.
    private static String toStrXor(char[] decodedChars) {

        // Per-position XOR keyed by index modulo 5. For example, index 4 uses 'j'.
        for (int i = 0, end = decodedChars.length; i < end; i++) {
            switch (i % 5) {
                case 0:
                    decodedChars[i] ^= '9';
                    break;
                case 1:
                    decodedChars[i] ^= 'M';
                    break;
                case 2:
                    decodedChars[i] ^= '!';
                    break;
                case 3:
                    decodedChars[i] ^= '~';
                    break;
                default:
                    decodedChars[i] ^= 'j';
                    break;
            }
        }
        return new String(decodedChars).intern();
    }
}
