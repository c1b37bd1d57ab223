/*
 * Deletes remote files over SFTP, either one file by name or every match of a pattern. execute
 * connects the client from createSftp and changes into remoteDirectory when
 * StringTools.isValidString accepts it. It then calls clearDirectory with fileName when
 * regularExpression is set, or deleteFile otherwise, and builds resultMessage from a message pair
 * placed around fileName. The client is disconnected and its log stream closed in the finally
 * block, even when a delete throws.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.connection.RemoteFileClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

public class SftpDeleteFileAction extends AbstractSshAction {

    private static final String DESCRIPTION = decodeString(toKeyChars(""));
    private static final PropertyDescriptor[] DESCRIPTORS;

    private String fileName;
    private String remoteDirectory;
    /**
     * Off by default; when true, fileName is passed to clearDirectory as a pattern instead of
     * being deleted as one file.
     */
    private boolean regularExpression = false;

    private static final String[] messages = {
            decodeString(toKeyChars(""))
            , decodeString(toKeyChars(""))
            , decodeString(toKeyChars(""))
            , decodeString(toKeyChars(""))};

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setRegularExpression(boolean regularExpression) {
        this.regularExpression = regularExpression;
    }

    public boolean isRegularExpression() {
        return regularExpression;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    @Override
    protected void execute() throws Exception {
        // Created outside the try, so if createSftp throws, there is nothing to disconnect.
        RemoteFileClient remoteFileClient = createSftp();
        try {
            remoteFileClient.connect();
            // When the check fails, the client stays in whatever directory it starts in after
            // connecting.
            if (StringTools.isValidString(remoteDirectory))
                remoteFileClient.changeDirectory(remoteDirectory);
            if (regularExpression) {
                remoteFileClient.clearDirectory(fileName);
                // Messages 3 and 2 wrap the pattern for this branch; messages 1 and 0 are used for
                // a single deletion.
                resultMessage = messages[3] + fileName + messages[2];
                // With a nonzero flag, execution falls through, deleteFile is also tried with the
                // same fileName, and resultMessage is overwritten.
                if (AbstractRemoteAction.branchFlag == 0) {
                    return;
                }
            }
            // Any exception from the delete reaches the caller after the finally block, leaving
            // resultMessage unchanged.
            remoteFileClient.deleteFile(fileName);
            resultMessage = messages[1] + fileName + messages[0];
        } finally {
            remoteFileClient.disconnect();
            IOTools.close(remoteFileClient.getLogStream());
        }
    }

    static {
        // Eleven property entries returned by getPropertyDescriptors, closing with the shared
        // LOG_ACTION_DESCRIPTOR.
        DESCRIPTORS = new PropertyDescriptor[]{new PropertyDescriptor(decodeString(toKeyChars("")), true), new PropertyDescriptor(decodeString(toKeyChars("")), true, new IntegerField(21, 1, 65535, 1)), new PropertyDescriptor(decodeString(toKeyChars("")), true), new PropertyDescriptor(decodeString(toKeyChars("")), true, new PasswordField()), new PropertyDescriptor(decodeString(toKeyChars("")), false, new FileField()), new PropertyDescriptor(decodeString(toKeyChars("")), false, new PasswordField()), new PropertyDescriptor(decodeString(toKeyChars("")), true), new PropertyDescriptor(decodeString(toKeyChars("")), false), new PropertyDescriptor(decodeString(toKeyChars("")), true, new BooleanField(false)), new PropertyDescriptor(decodeString(toKeyChars("")), false, new FileField()), LOG_ACTION_DESCRIPTOR};
    }

    /**
     * Only a one-character input is XORed first; strings of any other length go to decodeString
     * unchanged.
     */
    private static char[] toKeyChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1) {
            ac[0] = (char) (ac[0] ^ 'f');
        }
        return ac;
    }

    // XORs each character with a repeating five-character key.
    private static String decodeString(char ac[]) {
        int i = ac.length;
        for (int j = 0; i > j; j++) {
            ac[j] ^= j % 5 <= 1 ? j % 5 != 0 ? '_' : 'm' : j % 5 != 2 ? j % 5 != 3 ? 'f' : '\004' : '\006';
        }
        // The caller's array is modified in place; interning lets equal results share one
        // instance.
        return new String(ac).intern();
    }

}
