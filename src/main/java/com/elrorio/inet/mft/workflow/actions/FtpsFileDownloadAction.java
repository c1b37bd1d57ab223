/*
 * Downloads one remote file over FTPS to a local path, retrying the whole attempt on any failure.
 * Each attempt connects, sets the transfer mode and points the client at the parent directory of
 * localFile. It then downloads, resuming on retries, optionally verifies a checksum, sets
 * resultMessage and returns. A failed attempt disconnects, waits retryInterval seconds and tries
 * again, for retryLimit + 1 attempts in all; the last failure is rethrown. The socket is closed
 * once after the loop ends.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp2.FtpException;
import com.elrorio.inet.r.FtpsClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class FtpsFileDownloadAction
        extends AbstractFtpsAction {

    /**
     * Label returned by getDescription, decoded once when the class is initialized.
     */
    private static final String DESCRIPTION = decodeString(toXoredChars(""));
    /**
     * Editor schema for the settings. Each entry has a decoded label, a boolean flag and, for
     * most, a field type (integer, password, boolean, file, choice), with the shared
     * LOG_ACTION_DESCRIPTOR last. The same array instance is returned to every caller.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decodeString(toXoredChars("")), true),
            new PropertyDescriptor(decodeString(toXoredChars("")), true, new IntegerField(21, 1, 65535, 1)),
            new PropertyDescriptor(decodeString(toXoredChars("")), true),
            new PropertyDescriptor(decodeString(toXoredChars("")), true, new PasswordField()),
            new PropertyDescriptor(decodeString(toXoredChars("")), true, new BooleanField(true)),
            new PropertyDescriptor(decodeString(toXoredChars("")), true),
            new PropertyDescriptor(decodeString(toXoredChars("")), true, new FileField()),
            new PropertyDescriptor(decodeString(toXoredChars("")), true, new ChoiceField(new String[]{decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars(""))})),
            new PropertyDescriptor(decodeString(toXoredChars("")), false, new ChoiceField(new String[]{decodeString(toXoredChars("")), decodeString(toXoredChars("")), decodeString(toXoredChars(""))})),
            new PropertyDescriptor(decodeString(toXoredChars("")), true, new BooleanField(false)),
            new PropertyDescriptor(decodeString(toXoredChars("")), true, ChoiceField.createRangeChoice(0, 9)),
            new PropertyDescriptor(decodeString(toXoredChars("")), true, new IntegerField(60)),
            new PropertyDescriptor(decodeString(toXoredChars("")), false, new FileField()),
            LOG_ACTION_DESCRIPTOR
    };

    /**
     * Remote path passed as is to download, resumeDownload and verifyChecksum.
     */
    private String remoteFile;
    /**
     * Local target path; its parent becomes the client's local directory and its name the local
     * file name.
     */
    private String localFile;
    private boolean performChecksum;
    /**
     * Extra attempts after the first; 0 means a single attempt.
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

    public String getRemoteFile() {
        return remoteFile;
    }

    public void setRemoteFile(String remoteFile) {
        this.remoteFile = remoteFile;
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public boolean getPerformChecksum() {
        return performChecksum;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    @Override
    protected void execute()
            throws Exception {
        FtpsClient ftpsClient = createFtps();
        // The outer try closes the socket once, after the last attempt or the successful return.
        try {
            // n is the attempt index: retryLimit 2 gives attempts 0, 1 and 2, and downloadFile
            // treats any n > 0 as a retry.
            for (int n = 0; n <= retryLimit; ++n) {
                try {
                    ftpsClient.connect();
                    setTransferMode(ftpsClient);
                    File file = new File(localFile);
                    // download gets only the file name, so the parent set here decides where it is
                    // written; getParentFile returns null for a path with no parent part.
                    ftpsClient.setLocalDirectory(file.getParentFile());
                    downloadFile(ftpsClient, file, n);
                    // Runs after the transfer so the checksum covers the finished local file; an
                    // exception here also fails the attempt and triggers a retry.
                    checkIntegrity(ftpsClient, file);
                    resultMessage = strings[2] + remoteFile + strings[1];
                    return;
                } catch (Exception Ex) {
                    // On the final attempt the exception is rethrown, after the inner finally has
                    // disconnected.
                    if (n == retryLimit) {
                        throw Ex;
                    }
                    if (n < retryLimit) {
                        try {
                            // An interrupt during the wait is ignored, so the next attempt still
                            // runs.
                            Thread.sleep(retryInterval * 1000);
                        } catch (InterruptedException interruptedException) {
                            // empty catch block
                        }
                    }
                    continue;
                } finally {
                    // Runs after every attempt, including after the return on success, so each
                    // retry begins with a fresh connect.
                    ftpsClient.disconnect();
                }
            }
        } finally {
            IOTools.close(ftpsClient.getSocket());
        }
    }

    // On a retry, first tries to resume the partial download, falling back to a full download.
    private void downloadFile(FtpsClient ftpsClient, File file, int n)
            throws FtpException {
        // The labeled block lets a branch skip the plain download below with break transfer.
        transfer: {
            if (n > 0) {
                try {
                    // Resumes from the current local length, so bytes kept from a failed attempt
                    // are not fetched again: a 3,000-byte partial file resumes at offset 3000.
                    ftpsClient.resumeDownload(remoteFile, file.length());
                    break transfer;
                } catch (Exception rex) {
                    // If resuming throws, the whole file is downloaded; with branchFlag zero the
                    // block ends there, otherwise the plain download below runs as well.
                    ftpsClient.download(file.getName(), remoteFile);
                    if (AbstractRemoteAction.branchFlag == 0) break transfer;
                }
            }
            ftpsClient.download(file.getName(), remoteFile);
        }
        // Fired only when a transfer returns normally, using the local file length at that moment.
        fireExternalFileDownloaded(file.getAbsolutePath(), file.getName(), file.length());
    }

    private void checkIntegrity(FtpsClient ftpsClient, File file)
            throws FtpException {
        // Skipped when checksums are off or the server does not report the feature named by
        // strings[0].
        if (!performChecksum || !ftpsClient.isFeatureSupported(strings[0])) return;
        ftpsClient.verifyChecksum(file, remoteFile);
    }

    // First step of decoding a string literal: single-character input gets an extra XOR.
    private static char[] toXoredChars(String string){
        char[] cArray = string.toCharArray();
        if (cArray.length == 1){
            // A one-character string is XORed with 115 here and then again with 36 at index 0 in
            // decodeString.
            cArray[0] = (char)(cArray[0] ^ 115);
        }
        return cArray;
    }

    // Second step of decoding a string literal: XOR with a five-value repeating key.
    private static String decodeString(char[] cipher){
        for (int n=0, nArrSize=cipher.length; n<nArrSize; n++){
            // The key slot is n%5: character 3 uses slot 3 (110), and character 5 wraps to slot 0
            // (36).
            cipher[n] = (char)(cipher[n] ^ (n%5==0 ? 36 : n%5==1 ? 19 : n%5==2 ? 94 : n%5==3 ? 110 : 115));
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
        /* 2 */ decodeString(toXoredChars("")),
    };
}
