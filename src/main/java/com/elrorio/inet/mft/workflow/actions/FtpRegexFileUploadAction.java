/*
 * Uploads each local file whose name passes a regular-expression filter into one remote FTP
 * directory, retrying the whole connection when a step fails. execute gets a connection from
 * createFtp and builds the file list once. On each attempt it connects, changes to
 * remoteDirectory, sets the transfer mode and hands the shared list to uploadFiles, which empties
 * it through uploadFile and checkIntegrity. A failure goes to processError, which rethrows on the
 * last attempt and otherwise pauses before the next one.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp2.Connection2;
import com.elrorio.inet.ftp2.FtpException;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;
import com.elrorio.util.regex.FileRegexFilter;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class FtpRegexFileUploadAction extends AbstractFtpAction {
    private static final String DESCRIPTION = unscrambleToString(scrambleToChars(""));
    /**
     * Property metadata returned by getPropertyDescriptors, in the order listed here and ending
     * with the inherited LOG_ACTION_DESCRIPTOR; every text is produced by the two private helpers
     * at the end of the class.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
        new PropertyDescriptor(unscrambleToString(scrambleToChars("")), true),
        new PropertyDescriptor(unscrambleToString(scrambleToChars("")),
                               true,
                               new IntegerField(21, 1, 65535, 1)
        ),
        new PropertyDescriptor(unscrambleToString(scrambleToChars("")), true),
        new PropertyDescriptor(unscrambleToString(scrambleToChars("")), true, new PasswordField()),
        new PropertyDescriptor(unscrambleToString(scrambleToChars("")), true, new BooleanField(true)),
        new PropertyDescriptor(unscrambleToString(scrambleToChars("")), true),
        new PropertyDescriptor(unscrambleToString(scrambleToChars("")), true, new DirectoryField()),
        new PropertyDescriptor(unscrambleToString(scrambleToChars("")), true),
        new PropertyDescriptor(unscrambleToString(scrambleToChars("")),
                               false,
                               new ChoiceField(new String[] {
                                   unscrambleToString(scrambleToChars("")),
                                   unscrambleToString(scrambleToChars("")),
                                   unscrambleToString(scrambleToChars(""))
                               })
        ),
        new PropertyDescriptor(unscrambleToString(scrambleToChars("")), true, new BooleanField(false)),
        new PropertyDescriptor(unscrambleToString(scrambleToChars("")),
                               true,
                               ChoiceField.createRangeChoice(0, 9)
        ),
        new PropertyDescriptor(unscrambleToString(scrambleToChars("")), true, new IntegerField(60)),
        new PropertyDescriptor(unscrambleToString(scrambleToChars("")), false, new FileField()),
        LOG_ACTION_DESCRIPTOR
    };

    /**
     * Fixed text looked up by index: [0] is the feature name given to isFeatureSupported, and [2]
     * and [1] go before and after the expression in the success message.
     */
    private static final String[] scrambledStrings;

    static {
        int i = 0;
        // The size matches the three assignments below, and their order fixes each index used
        // elsewhere.
        scrambledStrings = new String[3];
        scrambledStrings[i++] = unscrambleToString(scrambleToChars(""));
        scrambledStrings[i++] = unscrambleToString(scrambleToChars(""));
        scrambledStrings[i++] = unscrambleToString(scrambleToChars(""));
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        // Returns the static array itself, so every instance and caller shares the same array.
        return DESCRIPTORS;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    private String regularExpression;
    private String localDirectory;
    private String remoteDirectory;
    private boolean performChecksum;
    /**
     * Number of extra attempts after the first, so 0 means a single attempt.
     */
    private int retryLimit;

    public String getLocalDirectory() {
        return localDirectory;
    }

    public void setLocalDirectory(String localDirectory) {
        this.localDirectory = localDirectory;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    public boolean getPerformChecksum() {
        return performChecksum;
    }

    public void setRegularExpression(String regularExpression) {
        this.regularExpression = regularExpression;
    }

    public String getRegularExpression() {
        return regularExpression;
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
        Connection2 connection = createFtp();
        // The list is built once, before any attempt, so a later attempt works on whatever entries
        // uploadFiles has not yet removed.
        List files = listFiles();
        try {
            // The bound is inclusive: retryLimit 2 gives i = 0, 1 and 2, which is three attempts.
            for (int i = 0; i <= retryLimit; i++) {
                try {
                    connection.connect();
                    connection.setDir(remoteDirectory);
                    initTransferMode(connection);
                    uploadFiles(connection, files, i);
                    logSuccess();
                    // Leaves the loop after the first attempt in which every step succeeded; the
                    // finally block below still disconnects.
                    break;
                } catch (Exception e) {
                    // On the last attempt processError rethrows, and the exception leaves execute
                    // after the disconnect.
                    processError(e, i);
                } finally {
                    // Disconnects after every attempt, successful or not, so each retry starts
                    // with a fresh connect.
                    connection.disconnect();
                }
            }
        } finally {
            // The debug stream is closed once, after all attempts, not after each one.
            IOTools.close(connection.getDebugStream());
        }
    }

    /**
     * Each file is taken off the head of the list before it is sent, so a file whose upload or
     * checksum throws is already gone from the list when the next attempt starts.
     */
    private void uploadFiles(Connection2 connection, List files, int counter) throws FtpException {
        while (!files.isEmpty()) {
            File file = (File) files.remove(0);
            uploadFile(connection, file, counter);
            checkIntegrity(connection, file);
        }
    }

    private void logSuccess() {
        resultMessage = scrambledStrings[2] + regularExpression + scrambledStrings[1];
    }

    private void processError(Exception e, int counter) throws Exception {
        // counter equals retryLimit only on the last attempt; with retryLimit 0 the first failure
        // is rethrown at once.
        if (counter >= retryLimit) {
            throw e;
        }
        try {
            // Waits retryInterval * 1000 milliseconds, for example 5 gives 5000 ms; an interrupt
            // only ends the wait early, and the next attempt still runs.
            Thread.sleep(retryInterval * 1000);
        } catch (InterruptedException ignored) {
            ;
        }
    }

    private List listFiles() throws Exception {
        FileRegexFilter filter = new FileRegexFilter(createRegex(regularExpression));
        // File.listFiles returns null when the path is not a readable directory, and Arrays.asList
        // then throws NullPointerException before any connection is opened.
        File[] files = new File(localDirectory).listFiles(filter);
        // Copied into a LinkedList because the list from Arrays.asList is fixed-size and
        // uploadFiles removes from it; removing the head of a LinkedList is also constant time.
        return new LinkedList<>(Arrays.asList(files));
    }

    private void uploadFile(Connection2 connection, File file, int counter) throws FtpException {
        // On a retry, try to continue from the size already on the server
        if (counter > 0) {
            // If reading the remote size or resuming throws, the file is sent again in full.
            try {
                connection.resumeUpload(file, connection.getFilesize(file.getName()));
            } catch (Exception e) {
                connection.upload(file);
            }
        } else {
            connection.upload(file);
        }
        // Reports the local absolute path, name and local length once the upload returns, whether
        // it was resumed or full.
        fireExternalFileUploaded(file.getAbsolutePath(), file.getName(), file.length());
    }

    private void checkIntegrity(Connection2 connection, File file) throws FtpException {
        // The check runs only when it is enabled and the server reports the feature; otherwise it
        // is skipped without any message.
        if (performChecksum && connection.isFeatureSupported(scrambledStrings[0])) {
            connection.verifyChecksum(file, file.getName());
        }
    }

    private static char[] scrambleToChars(String input) {
        // Only a one-character input is changed, by an XOR with 71; an input of any other length
        // is returned as it is.
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 71;
        }
        return chars;
    }

    // XORs each char in place with a repeating five-value key
    private static String unscrambleToString(char[] input) {
        int i = 0;
        // The key is chosen by position modulo 5; for example, index 7 falls in case 2 and is
        // XORed with 67.
        for (int j = input.length; i < j; ++i) {
            switch (i % 5) {
                case 0:
                    input[i] ^= 73;
                    break;
                case 3:
                    input[i] ^= 44;
                    break;
                case 1:
                    input[i] ^= 112;
                    break;
                case 2:
                    input[i] ^= 67;
                    break;
                case 4:
                    input[i] ^= 71;
                    break;
            }
        }
        return (new String(input)).intern();
    }
}
