/*
 * Uploads each file in a local directory whose name matches a regular expression to one FTPS
 * directory, and retries the whole session a configured number of times. execute lists the local
 * files once, before connecting. On each attempt it connects, changes to the remote directory, and
 * takes files off the end of that list to upload and optionally checksum. Files taken in an
 * earlier attempt are not uploaded again by a retry. The description, property labels and message
 * parts are decoded in the static block by toKeyChars and decryptString.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp2.FtpException;
import com.elrorio.inet.r.FtpsClient;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FtpsRegexFileUploadAction extends AbstractFtpsAction {

    private static final String DESCRIPTION = decryptString(toKeyChars(""));
    private static final PropertyDescriptor[] DESCRIPTORS;
    private String localDirectory;
    private String regularExpression;
    private String remoteDirectory;
    private boolean performChecksum;
    /**
     * Counts retries after the first attempt: 0 gives one attempt, and a negative value skips the
     * loop so nothing is uploaded.
     */
    private int retryLimit;
    /**
     * Holds three texts: indexes 0 and 1 go before and after the expression in the result message,
     * and index 2 is the feature name checked before a checksum is verified.
     */
    private static final String[] strings;

    public FtpsRegexFileUploadAction() {
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setLocalDirectory(String s) {
        localDirectory = s;
    }

    public String getLocalDirectory() {
        return localDirectory;
    }

    public void setPerformChecksum(boolean flag) {
        performChecksum = flag;
    }

    public boolean getPerformChecksum() {
        return performChecksum;
    }

    public void setRegularExpression(String s) {
        regularExpression = s;
    }

    public String getRegularExpression() {
        return regularExpression;
    }

    public void setRemoteDirectory(String s) {
        remoteDirectory = s;
    }

    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    public void setRetryLimit(int i) {
        retryLimit = i;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    protected void execute()
            throws Exception {
        // One client serves every attempt; each attempt disconnects it in the inner finally, and
        // its connection is closed once in the outer finally.
        FtpsClient fc = createFtps();
        // The local listing is taken once, outside the retry loop, so files added to the directory
        // during a retry are not picked up.
        List fileList = listFiles();
        try {
            for (int retryCount = 0; retryCount <= retryLimit; retryCount++) {
                try {
                    fc.connect();
                    fc.setDir(remoteDirectory);
                    setTransferMode(fc);
                    do {
                        if(fileList.isEmpty())
                            break;
                        // The file is removed before its upload starts, so a file whose upload
                        // fails is no longer in the list a retry works through.
                        File file = (File)fileList.remove(fileList.size() - 1);
                        uploadFile(retryCount, fc, file);
                        // The check runs after the upload, so the remote copy is complete when it
                        // is compared.
                        checkIntegrity(fc, file);
                    } while(AbstractRemoteAction.branchFlag == 0);
                    resultMessage = (new StringBuilder()).append(strings[0]).append(regularExpression).append(strings[1]).toString();
                    return;
                }
                catch(Exception e) {
                    // Only the last attempt rethrows. Earlier failures sleep retryInterval
                    // seconds, and an interrupt only cuts that sleep short.
                    if(retryCount == retryLimit)
                        throw e;
                    if(retryCount < retryLimit)
                        try {
                            Thread.sleep(retryInterval * 1000);
                        }
                        catch(InterruptedException ignore) {
                        }
                }
                finally {
                    // This also runs after the successful return above.
                    fc.disconnect();
                }
                if(AbstractRemoteAction.branchFlag != 0)
                    break;
            }
        }
        finally {
            IOTools.close(fc.getConnection());
        }
        return;
    }

    /**
     * Makes a mutable copy because Arrays.asList is fixed-size and execute removes from the list.
     * If localDirectory is missing or not a directory, File.listFiles returns null and
     * Arrays.asList throws NullPointerException.
     */
    private List listFiles()
            throws Exception {
        FileRegexFilter filter = new FileRegexFilter(createRegex(regularExpression));
        File files[] = (new File(localDirectory)).listFiles(filter);
        return new ArrayList(Arrays.asList(files));
    }

    private void uploadFile(int retryCount, FtpsClient fc, File file)
            throws FtpException {
        // on a retry, try to resume from the remote file's current size first
        if(retryCount > 0) {
            try {
                // The offset is the remote file's current size, so 4096 bytes already on the
                // server resumes from 4096. If asking for the size or resuming throws, the whole
                // file is sent again.
                fc.resumeUpload(file, fc.getFilesize(file.getName()));
            }
            catch(Exception e) {
                fc.upload(file);
                if(AbstractRemoteAction.branchFlag != 0)
                    fc.upload(file);
            }
        } else
            fc.upload(file);
        // The event reports the local file's length, not the remote one.
        fireExternalFileUploaded(file.getAbsolutePath(), file.getName(), file.length());
    }

    private void checkIntegrity(FtpsClient fc, File file)
            throws FtpException {
        // Verification is skipped without error when performChecksum is off or when the server
        // does not report the feature named by strings[2].
        if(performChecksum && fc.isFeatureSupported(strings[2]))
            fc.verifyChecksum(file, file.getName());
    }

    /**
     * Turns the literal into a mutable array; a one-char array gets an extra XOR with 34 here, on
     * top of the 49 that decryptString applies at index 0.
     */
    private static char[] toKeyChars(String s) {
        char[] pwd = s.toCharArray();
        if(pwd.length == 1)
            pwd[0] ^= 34;
        return pwd;
    }

    // XOR-decodes an obfuscated string literal with a repeating 5-char key
    private static String decryptString(char[] s) {
        // Changes the passed array in place. The key is picked by index modulo 5, so index 9 uses
        // the case 4 value.
        for(int i = 0; i < s.length; i++)
            switch(i % 5) {
                case 0:
                    s[i] ^= 49;
                    break;

                case 1:
                    s[i] ^= 101;
                    break;

                case 2:
                    s[i] ^= 83;
                    break;

                case 3:
                    s[i] ^= 111;
                    break;

                case 4:
                    s[i] ^= 34;
                    break;
            }

        return (new String(s)).intern();
    }

    static {
        // Builds fourteen descriptors plus LOG_ACTION_DESCRIPTOR, with the same flags as the
        // download action. Here the directory field is the seventh entry.
        DESCRIPTORS = (new PropertyDescriptor[] {
                new PropertyDescriptor(decryptString(toKeyChars("")), true), new PropertyDescriptor(decryptString(toKeyChars("")), true, new IntegerField(21, 1, 65535, 1)), new PropertyDescriptor(decryptString(toKeyChars("")), true), new PropertyDescriptor(decryptString(toKeyChars("")), true, new PasswordField()), new PropertyDescriptor(decryptString(toKeyChars("")), true, new BooleanField(true)), new PropertyDescriptor(decryptString(toKeyChars("")), true), new PropertyDescriptor(decryptString(toKeyChars("")), true, new DirectoryField()), new PropertyDescriptor(decryptString(toKeyChars("")), true), new PropertyDescriptor(decryptString(toKeyChars("")), true, new ChoiceField(new String[] {
                decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars(""))
        })), new PropertyDescriptor(decryptString(toKeyChars("")), false, new ChoiceField(new String[] {
                decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars(""))
        })), new PropertyDescriptor(decryptString(toKeyChars("")), true, new BooleanField(false)), new PropertyDescriptor(decryptString(toKeyChars("")), true, ChoiceField.createRangeChoice(0, 9)), new PropertyDescriptor(decryptString(toKeyChars("")), true, new IntegerField(60)), new PropertyDescriptor(decryptString(toKeyChars("")), false, new com.elrorio.util.reflection.types.FileField()), LOG_ACTION_DESCRIPTOR
        });
        // The texts are filled into a local array and assigned once, so the final field is set
        // only after all three are decoded.
        String as[] = new String[3];
        as[0] = decryptString(toKeyChars(""));
        as[1] = decryptString(toKeyChars(""));
        as[2] = decryptString(toKeyChars(""));
        strings = as;
    }


}
