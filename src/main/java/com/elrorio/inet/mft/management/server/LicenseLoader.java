/*
 * Answers LicenseRequest events by reading and checking a license file. The constructor resolves
 * the file path, parses a public key string (the built-in one in the two-argument form) and binds
 * to LicenseRequest. Each request reads the file with that key and runs a LicensePermissionRequest
 * check. The license is set on the event only when both succeed; otherwise a warning is logged and
 * the event stays without a license.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.inet.mft.management.licensing.LicenseException;
import com.elrorio.inet.mft.management.licensing.LicenseFile;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.keystore.SshPublicKeyString;

import java.io.File;
import java.io.IOException;
import java.security.PublicKey;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LicenseLoader implements ConfigurationEventListener {

    /**
     * Key string used by the two-argument constructor.
     */
    private static final String defaultPublicKey = decodeString(toXorChars(""));
    private final EventContext eventContext;
    private final File licenseFile;
    private final PublicKey publicKey;
    private final Logger logger;

    private static final String[] messages = {
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
      decodeString(toXorChars("")),
    };

    public LicenseLoader(EventContext eventContext, String licenseFilePath, String publicKeyString) throws IOException {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        Assert.notNull(licenseFilePath);
        licenseFile = new File(licenseFilePath);
        // Parsed once here, so every request reuses the same PublicKey.
        SshPublicKeyString ks = new SshPublicKeyString(publicKeyString);
        publicKey = ks.getPublicKey().getKey();
        logger = Logger.getLogger(messages[0]);

        eventContext.bind(LicenseRequest.class, this);
    }

    public LicenseLoader(EventContext eventContext, String licenseFilePath) throws IOException {
        this(eventContext, licenseFilePath, defaultPublicKey);
    }

    public void onConfigurationEvent(LicenseRequest event) {
        try {
            // The file is read again on each request, so a replaced file is picked up on the next
            // request.
            License license = new LicenseFile(licenseFile.getAbsolutePath(), publicKey, null).read();
            new LicensePermissionRequest(eventContext, license).check();

            event.setLicense(license);
        }
        catch (LicenseException le) {
            // Read and verification failures, I/O errors and refused permission checks each log
            // their own text around the absolute file path.
            logger.log(Level.WARNING, messages[5] + licenseFile.getAbsoluteFile() + messages[4]);
        }
        catch (IOException ioe) { // there was a problem reading the license file
            logger.log(Level.WARNING, messages[2] + licenseFile.getAbsoluteFile() + messages[4]);
        }
        catch (PermissionException e) {
            logger.log(Level.WARNING, messages[1] + licenseFile.getAbsoluteFile() + messages[4]);
        }
        catch (Throwable t) {
            // Any other failure logs only a fixed text, without the path or the exception.
            logger.log(Level.WARNING, messages[3]);

        }
    }
    /**
     * Flips a one-character input with a fixed XOR constant; other inputs pass through unchanged.
     */
    private static char[] toXorChars(String input){
        char[] ret = input.toCharArray();
        if(ret.length == 1)
            ret[0] ^= 64;
        return ret;
    }
    /**
     * XORs each character with a five-entry key cycled by index modulo 5, then interns the result.
     */
    private static String decodeString(char[] input){
        final int[] keys = {0x11,0x65,0x5d,0x47,0x40};
        int i = input.length;
        int j=0;
        for( ; i>j; j++){
            input[j] = (char)(input[j] ^ keys[j%5]);
        }
        return (new String(input)).intern();
    }
}
