/*
 * Uploads the local file localFile into remoteDirectory over SFTP as one workflow action. Each
 * attempt connects, sets the transfer mode, changes to the remote directory, uploads and
 * disconnects. Up to retryLimit further attempts follow, with retryInterval seconds between them.
 * On a retry the upload resumes from an offset the client returns for the file name, with a full
 * upload as fallback. The client's log stream is closed after the last attempt.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.connection.ClientException;
import com.elrorio.inet.connection.RemoteFileClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class SftpFileUploadAction extends AbstractSshAction {
    private static final String DESCRIPTION;
    /**
     * Built in the static block, which also sets DESCRIPTION afterwards; shared by every instance.
     */
    private static final PropertyDescriptor[] DESCRIPTORS;
    private String localFile;
    private String remoteDirectory;
    /**
     * Further attempts after the first; 0 gives one attempt and never resumes.
     */
    private int retryLimit;

    static {
        DESCRIPTORS = (new PropertyDescriptor[]{new PropertyDescriptor(decodeString(toXorChars(
                "")), true),
                new PropertyDescriptor(decodeString(toXorChars("")), true, new IntegerField(22, 1, 65535, 1)),
                new PropertyDescriptor(decodeString(toXorChars("")), true), 
                new PropertyDescriptor(decodeString(toXorChars("")), true,
                        new PasswordField()),
                new PropertyDescriptor(decodeString(toXorChars("")), false, new FileField()),
                new PropertyDescriptor(decodeString(toXorChars(
                        "")), false, new PasswordField()),
                new PropertyDescriptor(decodeString(toXorChars(
                        "")), true, new FileField()),
                new PropertyDescriptor(decodeString(toXorChars("")), true),
                new PropertyDescriptor(decodeString(toXorChars("")), false, new ChoiceField(
                        new String[]{decodeString(toXorChars("")), decodeString(toXorChars("")),
                                decodeString(toXorChars(""))})),
                new PropertyDescriptor(decodeString(toXorChars("")), true, ChoiceField.createRangeChoice(0, 9)),
                new PropertyDescriptor(decodeString(toXorChars("")), true, new IntegerField(60)),
                new PropertyDescriptor(decodeString(toXorChars("")), false, new FileField()),
                LOG_ACTION_DESCRIPTOR});
        DESCRIPTION = decodeString(toXorChars(
                ""));
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    @Override
    protected void execute() throws Exception {
        RemoteFileClient sftp = createSftp();
        try {
            File file = new File(localFile);
            // retryLimit 1 means two passes, i = 0 and 1; only the failure at i = 1 reaches the
            // caller.
            for (int i = 0; i <= retryLimit; ++i) {
                try {
                    sftp.connect();
                    initTransferMode(sftp);
                    // Repeated on each attempt, since the previous attempt ended with a
                    // disconnect.
                    sftp.changeDirectory(remoteDirectory);
                    uploadFile(sftp, file, i);
                    resultMessage = decodedStrings[1] + localFile + decodedStrings[0];
                    return;
                } catch (Exception e) {
                    if (i >= retryLimit) {
                        throw e;
                    }
                    try {
                        // Waits retryInterval seconds, so 3 gives 3000 ms; an interrupt skips the
                        // rest of the wait and the next attempt begins.
                        Thread.sleep(retryInterval * 1000);
                        continue;
                    } catch (InterruptedException ex) {
                        continue;
                    }
                } finally {
                    // Runs for failing and successful attempts alike, including before the return
                    // above.
                    sftp.disconnect();
                }
            }
        } finally {
            // Closed once, after success or after the final failure is thrown.
            IOTools.close(sftp.getLogStream());
        }
    }

    /**
     * retryCount is the loop index from execute, so the first attempt always sends the whole file.
     */
    private void uploadFile(RemoteFileClient sftp, File file, int retryCount)
            throws ClientException {
        if (retryCount > 0) {
            try {
                // The resume offset is the long that getLongProperty returns for the bare file
                // name, looked up on the connection just made.
                sftp.resumeUpload(file, sftp.getLongProperty(file.getName()));
            } catch (Exception ex) {
                // Any failure to resume, including the offset lookup, falls back to a full upload;
                // errors from that reach the retry loop.
                sftp.uploadFile(file);
            }
        } else {
            sftp.uploadFile(file);
        }
        // Reports the local file's size after a successful upload.
        fireExternalFileUploaded(file.getAbsolutePath(), file.getName(),
                file.length());
    }

    // Single-character strings get an extra XOR on their only character.
    private static char[] toXorChars(String s) {
        // toCharArray copies, so the in-place XOR later leaves the literal alone; a lone character
        // is XORed with 0x2a here and 101 there.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x2a);
        }
        return chars;
    }

    // Reverses the XOR with a repeating five-value key.
    private static String decodeString(char[] xored) {
        char[] normalised = xored;
        int currSym = xored.length;
        for (int i = 0; i < currSym; ++i) {
            int key;
            // Position i picks key i % 5: index 3 uses 46, and index 11 uses 93.
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 42;
                    break;
            }
            normalised[i] ^= key;
        }
        return new String(normalised).intern();
    }

    /**
     * Initialized at class loading, so execute can read both entries.
     */
    private static final String[] decodedStrings = {
            decodeString(toXorChars("")), decodeString(toXorChars(
                    ""))};
}
