/*
 * Turns a PFServiceDescriptor into a PhoneFactorAuthenticator. The constructor passes a fixed name
 * and the file, directory and factory settings to AbstractSubsystem, logs, then calls bindEvents.
 * create casts the descriptor and initialises a PFAuth with the license directory and password. It
 * then applies the international-calls flag and wraps the PFAuth in an authenticator. isSupported
 * admits only descriptors whose class is exactly PFServiceDescriptor.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor;

import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.AbstractSubsystem;
import com.elrorio.inet.mft.subsystems.SubsystemException;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFileFactory;

import java.io.File;
import java.util.logging.Level;

import net.phonefactor.pfsdk.PFAuth;

public class PhoneFactorSubsystem extends AbstractSubsystem {

    private static final String[] strings = {
            toStrXor(toChars("")),
            toStrXor(toChars(""))
    };

    public PhoneFactorSubsystem(EventContext context, String servicesXmlFileName, String dataDirectory, DataFileFactory dataFileFactory) {
        // strings[1] is the name handed to the base class. The inherited logger is used only after
        // super returns.
        super(context, strings[1], servicesXmlFileName, dataDirectory, dataFileFactory);
        logger.log(Level.INFO, strings[0]);
        // Binding runs last, after base setup and logging.
        bindEvents();
    }

    public Startable create(EventContext context, ServiceDescriptor oldDescriptor, Configuration config) throws SubsystemException {
        boolean toggled = PFServiceDescriptor.toggled;
        PhoneFactorAuthenticator pfa;
        try {
            // Any failure in this block is wrapped in SubsystemException. That includes a
            // ClassCastException for another descriptor type, a NullPointerException for a null
            // descriptor or directory, and a PFAuth initialisation error.
            PFServiceDescriptor descriptor = (PFServiceDescriptor) oldDescriptor;
            PFAuth pfAuth = new PFAuth();
            // The directory is normalised to end with a separator before it is passed to
            // initialize.
            pfAuth.initialize(withTrailingSeparator(descriptor.getLicenseDirectory()), descriptor.getPassword());
            pfAuth.setAllowInternationalCalls(descriptor.isInternationalCallsAllowed());
            pfa = new PhoneFactorAuthenticator(pfAuth);
        } catch (Exception e) {
            throw new SubsystemException(e);
        }
        if (Event.counter != 0)
            PFServiceDescriptor.toggled = !toggled;
        return pfa;
    }

    @Override
    protected boolean isSupported(ServiceDescriptor descriptor) {
        // Exact class comparison, so subclasses are rejected and a null descriptor throws
        // NullPointerException.
        return PFServiceDescriptor.class == descriptor.getClass();
    }

    private String withTrailingSeparator(String licenseDirectory) {
        // Appends the platform separator only when it is missing. With '/' as the separator, "lic"
        // becomes "lic/" and "lic/" is kept.
        return licenseDirectory.endsWith("" + File.separatorChar) ? licenseDirectory : licenseDirectory + File.separatorChar;
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toChars(String encoded) {
        // Only a one-character input is XORed, with the fifth-slot key.
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\177';
        }
        return chars;
    }

    // Second step: position-keyed XOR, result is interned.
    private static String toStrXor(char[] decodedChars) {
        // Per-position XOR keyed by index modulo 5. For example, index 5 uses '['.
        for (int i = 0, end = decodedChars.length; i < end; i++) {
            switch (i % 5) {
                case 0:
                    decodedChars[i] ^= '[';
                    break;
                case 1:
                    decodedChars[i] ^= '\177';
                    break;
                case 2:
                    decodedChars[i] ^= '=';
                    break;
                case 3:
                    decodedChars[i] ^= 'z';
                    break;
                default:
                    decodedChars[i] ^= '\177';
                    break;
            }
        }
        return new String(decodedChars).intern();
    }
}
