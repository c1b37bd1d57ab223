/*
 * Downloads a remote directory tree over FTPS into a local directory. The workflow reads settings
 * through getPropertyDescriptors and the getter/setter pairs, then calls execute. execute builds a
 * client with the inherited createFtps and points it at localDirectory. It retries connect with
 * retryInterval seconds between tries, then hands remoteDirectory, the retry settings and the
 * checksum flag to downloadDir. On success resultMessage is built from decoded strings around the
 * remote path; the client is disconnected and its socket closed whether or not the transfer fails.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.r.FtpsClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class FtpsDirDownloadAction
        extends AbstractFtpsAction {

    /**
     * Label returned by getDescription, decoded once when the class is initialized.
     */
    private static final String DESCRIPTION = decodeString(toXoredChars(""));
    /**
     * Editor schema for the settings. Each entry has a decoded label, a boolean flag and, for
     * most, a field type (integer, password, boolean, directory, choice or file), with the shared
     * LOG_ACTION_DESCRIPTOR last. The same array instance is returned to every caller.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decodeString(toXoredChars("")), true),
            new PropertyDescriptor(decodeString(toXoredChars("")), true, new IntegerField(21, 1, 65535, 1)),
            new PropertyDescriptor(decodeString(toXoredChars("")), true),
            new PropertyDescriptor(decodeString(toXoredChars("")), true, new PasswordField()),
            new PropertyDescriptor(decodeString(toXoredChars("")), true, new BooleanField(true)),
            new PropertyDescriptor(decodeString(toXoredChars("")), true, new DirectoryField()),
            new PropertyDescriptor(decodeString(toXoredChars("")), true),
            new PropertyDescriptor(decodeString(toXoredChars("")), true, new ChoiceField(new String[]{decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars(""))})),
            new PropertyDescriptor(decodeString(toXoredChars("")), false, new ChoiceField(new String[]{decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars(""))})),
            new PropertyDescriptor(decodeString(toXoredChars("")), true, new BooleanField(false)),
            new PropertyDescriptor(decodeString(toXoredChars("")), true, ChoiceField.createRangeChoice(0, 9)),
            new PropertyDescriptor(decodeString(toXoredChars("")), true, new IntegerField(60)),
            new PropertyDescriptor(decodeString(toXoredChars("")), false, new FileField()),
            LOG_ACTION_DESCRIPTOR
    };

    /**
     * Wrapped in a File at the start of execute, so it must be set before execute runs.
     */
    private String localDirectory;
    private String remoteDirectory;
    private boolean performChecksum;
    /**
     * Extra attempts after the first: 2 allows up to 3 connect tries, and the same value is passed
     * on to downloadDir.
     */
    private int retryLimit;


    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    public void setLocalDirectory(String localDirectory) {
        this.localDirectory = localDirectory;
    }

    public String getLocalDirectory() {
        return localDirectory;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    public boolean getPerformChecksum() {
        return performChecksum;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public String getRemoteDirectory() {
        return remoteDirectory;
    }


    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    @Override
    protected void execute()
            throws Exception {
        FtpsClient ftpsClient = createFtps();
        // downloadDir takes no local path, so the target comes from this client setting, which
        // must be made before the transfer.
        ftpsClient.setLocalDirectory(new File(localDirectory));
        // n counts failed connects. With retryLimit 1, the first failure has n=0 < 1, so it sleeps
        // and retries; the second has n=1 >= 1, so the client is disconnected and the exception
        // rethrown.
        int n = 0;
        while (n <= retryLimit) {
            try {
                ftpsClient.connect();
                break;
            } catch (Exception Ex) {
                if (n >= retryLimit) {
                    // This path never reaches the later finally block, so the disconnect is done
                    // here before rethrowing.
                    ftpsClient.disconnect();
                    throw Ex;
                }
                // retryInterval is in seconds and is converted to milliseconds; an
                // InterruptedException from the sleep leaves execute.
                Thread.sleep(retryInterval * 1000);
                ++n;
                // Retrying continues only while AbstractRemoteAction.branchFlag is zero; for any
                // other value control falls to the break below and leaves the loop.
                if (AbstractRemoteAction.branchFlag == 0) continue;
            }
            break;
        }
        // The finally disconnects and then closes the raw socket even when downloadDir throws.
        try {
            ftpsClient.downloadDir(remoteDirectory, retryLimit, retryInterval, performChecksum);
            // The remote path sits between strings[1] and strings[0].
            resultMessage = strings[1] + remoteDirectory + strings[0];
        } finally {
            ftpsClient.disconnect();
            IOTools.close(ftpsClient.getSocket());
        }
    }

    // First step of decoding a string literal: single-character input gets an extra XOR.
    private static char[] toXoredChars(String string){
        char[] cArray = string.toCharArray();
        if (cArray.length == 1){
            // A one-character string is XORed with 15 here and then again with 58 at index 0 in
            // decodeString.
            cArray[0] = (char)(cArray[0] ^ 15);
        }
        return cArray;
    }

    // Second step of decoding a string literal: XOR with a five-value repeating key.
    private static String decodeString(char[] cipher){
        for (int n=0, nArrSize=cipher.length; n<nArrSize; n++){
            // The key slot is n%5: character 7 uses slot 2 (4), and character 10 wraps back to
            // slot 0 (58).
            cipher[n] = (char)(cipher[n] ^ (n%5==0 ? 58 : n%5==1 ? 23 : n%5==2 ? 4 : n%5==3 ? 45 : 15));
        }
        String value = new String(cipher);
        // Interned so equal decoded strings share one instance.
        return value.intern();
    }
    /**
     * Declared after the other static fields, so it is filled last during class initialization;
     * the static initializers above must not read it.
     */
    private static final String[] strings = new String[]{

        /* 0 */ decodeString(toXoredChars("")),
        /* 1 */ decodeString(toXoredChars("")),
    };
}
