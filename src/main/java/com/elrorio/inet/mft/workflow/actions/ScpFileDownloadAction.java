/*
 * Downloads one remote file over SCP into a local directory, retrying failed attempts. execute
 * gets a client from createScp and, on each attempt, connects, points the client at
 * localDirectory, downloads the file found by splitting remoteFile into a directory part and a
 * name part, fires a download event and sets resultMessage. A failed attempt sleeps retryInterval
 * seconds and tries again until retryLimit extra attempts are used, then rethrows. The client is
 * disconnected after every attempt, and its log stream is closed once at the end.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.transfer.ScpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class ScpFileDownloadAction extends AbstractScpAction {

    private static final String DESCRIPTION = decodeString(toKeyChars(""));
    /**
     * Assigned in the static block below; static initializers run in textual order, so DESCRIPTION
     * and messages are already built by then.
     */
    private static final PropertyDescriptor[] DESCRIPTORS;

    private String remoteFile;
    private String localDirectory;
    /**
     * Number of extra attempts: the loop runs retryLimit + 1 times, so 0 means a single try and 2
     * allows three; a negative value runs no attempt and returns without an exception.
     */
    private int retryLimit;

    /**
     * Index 1 is placed before and index 0 after the downloaded file's absolute path in
     * resultMessage.
     */
    private static final String[] messages = {decodeString(toKeyChars(""))
            , decodeString(toKeyChars(""))
            };

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    public String getLocalDirectory() {
        return localDirectory;
    }

    public void setLocalDirectory(String localDirectory) {
        this.localDirectory = localDirectory;
    }

    public String getRemoteFile() {
        return remoteFile;
    }

    public void setRemoteFile(String remoteFile) {
        this.remoteFile = remoteFile;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    @Override
    protected void execute() throws Exception {
        // One client serves all attempts; it is reconnected at the start of each and disconnected
        // in the inner finally.
        ScpClient remoteFileClient = createScp();
        try {
            for (int i = 0; i <= retryLimit; i++) {
                try {
                    remoteFileClient.connect();
                    // A null localDirectory makes the File constructor throw, which is handled by
                    // the retry logic like any other failure.
                    remoteFileClient.setLocalDir(new File(localDirectory));
                    File file = remoteFileClient.download(getRemoteDirectory(), getRemoteFileName());
                    fireExternalFileDownloaded(file.getAbsolutePath(), file.getName(), file.length());
                    resultMessage = messages[1] + file.getAbsolutePath() + messages[0];
                    // Returning here skips the branchFlag check, but the inner finally still
                    // disconnects and the outer one closes the log.
                    return;
                } catch (Exception e) {
                    // With retryLimit 2, failures at i = 0 and i = 1 sleep and retry, and a
                    // failure at i = 2 is rethrown.
                    if (i < retryLimit) {
                        try {
                            // Multiplying by 1000 turns seconds into the milliseconds sleep
                            // expects; an interrupt only cuts the wait short.
                            Thread.sleep(retryInterval * 1000);
                        } catch (InterruptedException e1) {}
                    } else {
                        throw e;
                    }
                } finally {
                    remoteFileClient.disconnect();
                }
                // A nonzero flag ends the loop after a failed attempt that was not the last, so
                // execute returns normally with resultMessage unset.
                if (AbstractRemoteAction.branchFlag != 0) {
                    break;
                }
            }
        } finally {
            IOTools.close(remoteFileClient.getLogStream());
        }
    }

    /**
     * Splits remoteFile at the last occurrence of the searched literal, giving the text before it,
     * or an empty directory when the literal is absent; a null remoteFile throws inside the retry
     * loop.
     */
    private String getRemoteDirectory() {
        if (remoteFile.indexOf("") != -1) {
            return remoteFile.substring(0, remoteFile.lastIndexOf(""));
        } else {
            return "";
        }
    }

    private String getRemoteFileName() {
        if (remoteFile.indexOf("") != -1) {
            // The part kept starts at that occurrence itself, so the literal stays at the front of
            // the name.
            return remoteFile.substring(remoteFile.lastIndexOf(""), remoteFile.length());
        } else {
            return remoteFile;
        }
    }

    static {
        // Twelve property entries, in the order getPropertyDescriptors hands them out, closing
        // with the inherited LOG_ACTION_DESCRIPTOR.
        DESCRIPTORS = new PropertyDescriptor[]{new PropertyDescriptor(decodeString(toKeyChars("")), true), new PropertyDescriptor(decodeString(toKeyChars("")), true, new IntegerField(22, 1, 65535, 1)), new PropertyDescriptor(decodeString(toKeyChars("")), true), new PropertyDescriptor(decodeString(toKeyChars("")), true, new PasswordField()), new PropertyDescriptor(decodeString(toKeyChars("")), false, new FileField()), new PropertyDescriptor(decodeString(toKeyChars("")), false, new PasswordField()), new PropertyDescriptor(decodeString(toKeyChars("")), true, new DirectoryField()), new PropertyDescriptor(decodeString(toKeyChars("")), true), new PropertyDescriptor(decodeString(toKeyChars("")), true, ChoiceField.createRangeChoice(0, 9)), new PropertyDescriptor(decodeString(toKeyChars("")), true, new IntegerField(60)), new PropertyDescriptor(decodeString(toKeyChars("")), false, new FileField()), LOG_ACTION_DESCRIPTOR};
    }

    /**
     * Only a one-character input is XORed here first; longer input goes to decodeString unchanged.
     */
    private static char[] toKeyChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1) {
            ac[0] = (char) (ac[0] ^ 'b');
        }
        return ac;
    }

    // XORs each character with a repeating five-character key.
    private static String decodeString(char ac[]) {
        int i = ac.length;
        for (int j = 0; i > j; j++) {
            ac[j] ^= j % 5 <= 1 ? j % 5 != 0 ? '=' : '5' : j % 5 != 2 ? j % 5 != 3 ? 'b' : '%' : 'R';
        }
        // The array is changed in place, and interning makes equal results share one String
        // instance.
        return new String(ac).intern();
    }

}
