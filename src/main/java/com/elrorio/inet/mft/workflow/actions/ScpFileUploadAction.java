/*
 * Uploads one local file over SCP into a remote directory, retrying failed attempts. Each attempt
 * connects the client from createScp, sets its local directory to the file's parent, uploads the
 * file by name, fires an upload event and sets resultMessage. On failure it sleeps retryInterval
 * seconds and retries, until retryLimit extra attempts are spent, then rethrows. Every attempt
 * ends with a disconnect, and the client's log stream is closed once after the loop.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.transfer.ScpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class ScpFileUploadAction extends AbstractScpAction {

    private static final String DESCRIPTION = decodeString(toKeyChars(""));
    private static final PropertyDescriptor[] DESCRIPTORS;

    private String localFile;
    private String remoteDirectory;
    /**
     * Extra attempts after the first: 1 allows two tries, and a negative value makes execute do
     * nothing and return normally.
     */
    private int retryLimit;

    /**
     * Index 0 precedes and index 1 follows the local file path in resultMessage.
     */
    private static final String[] messages = {
        decodeString(toKeyChars(""))
        , decodeString(toKeyChars(""))};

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
        ScpClient remoteFileClient = createScp();
        try {
            for (int i = 0; i <= retryLimit; i++) {
                try {
                    remoteFileClient.connect();
                    File file = new File(localFile);
                    // For a bare file name, getParentFile returns null, and that null is passed to
                    // the client as is.
                    remoteFileClient.setLocalDir(file.getParentFile());
                    remoteFileClient.upload(remoteDirectory, file.getName());
                    fireExternalFileUploaded(file.getAbsolutePath(), file.getName(), file.length());
                    // The message uses localFile as configured, not the absolute path sent to the
                    // event.
                    resultMessage = messages[0] + localFile + messages[1];
                    return;
                } catch (Exception e) {
                    // Example with retryLimit 1: a failure at i = 0 waits and retries, and a
                    // failure at i = 1 is rethrown to the caller.
                    if (i < retryLimit) {
                        try {
                            // Seconds times 1000 gives milliseconds; an interrupt ends the wait
                            // early and the next attempt begins.
                            Thread.sleep(retryInterval * 1000);
                        } catch (InterruptedException e1) {}
                    } else {
                        throw e;
                    }
                } finally {
                    // Runs after success, after a retry wait and before a rethrow alike.
                    remoteFileClient.disconnect();
                }
                // A nonzero flag stops retrying after the first handled failure, leaving
                // resultMessage unset and throwing nothing.
                if (AbstractRemoteAction.branchFlag != 0) {
                    break;
                }
            }
        } finally {
            // Also runs when the final failure is rethrown.
            IOTools.close(remoteFileClient.getLogStream());
        }
    }

    static {
        // Twelve property entries, returned as is by getPropertyDescriptors, closing with the
        // shared LOG_ACTION_DESCRIPTOR.
        DESCRIPTORS = new PropertyDescriptor[]{new PropertyDescriptor(decodeString(toKeyChars("")), true), new PropertyDescriptor(decodeString(toKeyChars("")), true, new IntegerField(22, 1, 65535, 1)), new PropertyDescriptor(decodeString(toKeyChars("")), true), new PropertyDescriptor(decodeString(toKeyChars("")), true, new PasswordField()), new PropertyDescriptor(decodeString(toKeyChars("")), false, new FileField()), new PropertyDescriptor(decodeString(toKeyChars("")), false, new PasswordField()), new PropertyDescriptor(decodeString(toKeyChars("")), true, new FileField()), new PropertyDescriptor(decodeString(toKeyChars("")), true), new PropertyDescriptor(decodeString(toKeyChars("")), true, ChoiceField.createRangeChoice(0, 9)), new PropertyDescriptor(decodeString(toKeyChars("")), true, new IntegerField(60)), new PropertyDescriptor(decodeString(toKeyChars("")), false, new FileField()), LOG_ACTION_DESCRIPTOR};
    }

    /**
     * A single-character input gets an extra XOR here; any other length passes through untouched.
     */
    private static char[] toKeyChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1) {
            ac[0] = (char) (ac[0] ^ ';');
        }
        return ac;
    }

    // XORs each character with a repeating five-character key.
    private static String decodeString(char ac[]) {
        int i = ac.length;
        for (int j = 0; i > j; j++) {
            ac[j] ^= j % 5 <= 1 ? j % 5 != 0 ? 'I' : ')' : j % 5 != 2 ? j % 5 != 3 ? ';' : 'e' : '7';
        }
        // Works on the caller's array in place; interning lets equal results share one instance.
        return new String(ac).intern();
    }

}
