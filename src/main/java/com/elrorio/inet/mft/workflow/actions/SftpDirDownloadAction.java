/*
 * Downloads the remote path held in remoteDirectory into localDirectory over SFTP as one workflow
 * action. execute retries only the connect step, up to retryLimit extra times with retryInterval
 * seconds between tries. It then sets the transfer mode, points the client at the local directory
 * and lets the client run the download with the same retry settings. The connection and the
 * client's log stream are closed whether the transfer succeeds or throws.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.connection.RemoteFileClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class SftpDirDownloadAction extends AbstractSshAction {
    private static final String DESCRIPTION;
    /**
     * One array shared by all instances and returned directly by getPropertyDescriptors, ending
     * with the parent's LOG_ACTION_DESCRIPTOR.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(decodeString(toXorChars("")), true), 
            new PropertyDescriptor(decodeString(toXorChars("")), true, new IntegerField(22, 1, 65535, 1)),
            new PropertyDescriptor(decodeString(toXorChars("")), true), 
            new PropertyDescriptor(decodeString(toXorChars("")), true, new PasswordField()),
            new PropertyDescriptor(decodeString(toXorChars("")), false, new FileField()),
            new PropertyDescriptor(decodeString(toXorChars(""))
                    , false, new PasswordField()),
            new PropertyDescriptor(decodeString(toXorChars("")), true, new DirectoryField()),
            new PropertyDescriptor(decodeString(toXorChars("")), true),
            new PropertyDescriptor(decodeString(toXorChars(""))
                    , false, new ChoiceField(new String[]{decodeString(toXorChars(""))
                    , decodeString(toXorChars("")), decodeString(toXorChars(""))})),
            new PropertyDescriptor(decodeString(toXorChars("")), true, ChoiceField.createRangeChoice(0, 9)),
            new PropertyDescriptor(decodeString(toXorChars("")), true, new IntegerField(60)),
            new PropertyDescriptor(decodeString(toXorChars("")), false, new FileField()),
            LOG_ACTION_DESCRIPTOR};
    private String localDirectory;
    private String remoteDirectory;
    /**
     * Retries after the first connect attempt, also passed to the client's download call; 0 gives
     * a single connect attempt.
     */
    private int retryLimit;

    static {
        DESCRIPTION = decodeString(toXorChars(""));
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        // The shared array itself is returned, not a copy, so writes by a caller reach every
        // instance.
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
    protected void execute() throws Exception {
        RemoteFileClient sftp = createSftp();
        int retryCnt = 0;
        // With retryLimit 2 the connect is tried at retryCnt 0, 1 and 2; a failure at 2
        // disconnects and rethrows that exception.
        while (retryCnt <= retryLimit) {
            try {
                sftp.connect();
            } catch (Exception e) {
                if (retryCnt >= retryLimit) {
                    // The finally block below is only reached after a successful connect, so the
                    // client is disconnected here before the rethrow.
                    sftp.disconnect();
                    throw e;
                }
                // retryInterval is read as seconds, so 5 waits 5000 ms. An interrupt during the
                // wait propagates out of execute.
                Thread.sleep(retryInterval * 1000);
                retryCnt++;
                continue;
            }
            break;
        }
        try {
            initTransferMode(sftp);
            sftp.setLocalDirectory(new File(localDirectory));
            // These retries belong to the client's transfer and are separate from the connect
            // retries above.
            sftp.downloadFileWithRetry(remoteDirectory, retryLimit, retryInterval);
            // Set only when the download returns normally, with the remote path between the two
            // decoded strings.
            resultMessage = decodedStrings[0] + remoteDirectory + decodedStrings[1];
        } finally {
            sftp.disconnect();
            IOTools.close(sftp.getLogStream());

        }
    }

    // Single-character strings get an extra XOR on their only character.
    private static char[] toXorChars(String s) {
        // toCharArray returns a fresh array, so decodeString may overwrite it without altering the
        // constant.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x3f);
        }
        return chars;
    }

    // Reverses the XOR with a repeating five-value key.
    private static String decodeString(char[] xored) {
        char[] normalised = xored;
        int currSym = xored.length;
        for (int i = 0; i < currSym; ++i) {
            int key;
            // Position i uses key slot i % 5: index 7 takes slot 2 (key 7), and index 10 wraps
            // back to key 127.
            switch (i % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 63;
                    break;
            }
            normalised[i] ^= key;
        }
        // Interned, so equal decoded texts share one String instance.
        return new String(normalised).intern();
    }

    private static final String[] decodedStrings = {
            decodeString(toXorChars("")), decodeString(toXorChars(""))};
}
