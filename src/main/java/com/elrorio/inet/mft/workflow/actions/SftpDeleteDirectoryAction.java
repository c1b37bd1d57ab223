/*
 * Removes a remote directory over SFTP. With recursive set, a single deleteRemote call handles the
 * whole path. Otherwise the client changes into the directory and reads its listing. If the
 * listing holds only the ignored names, it returns to the previous directory and deletes the
 * target. If not, it deletes the plain files inside and removes the directory only when nothing
 * but ignored names remain. The client is always disconnected and its log closed in the finally
 * block, and resultMessage is set whenever no exception escapes.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.connection.RemoteFile2;
import com.elrorio.inet.connection.RemoteFileClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.util.Enumeration;

public class SftpDeleteDirectoryAction extends AbstractSshAction {

    private static final String DESCRIPTION = decodeString(toKeyChars(""));
    private static final PropertyDescriptor[] DESCRIPTORS;

    private String remoteDirectory;
    /**
     * True unless a setter changes it; it decides between the single recursive delete and the
     * file-by-file path.
     */
    private boolean recursive = true;

    private static final String[] messages = {
        decodeString(toKeyChars(""))
        , decodeString(toKeyChars(""))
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

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    public boolean isRecursive() {
        return recursive;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    @Override
    protected void execute() throws Exception {
        // Created before the try, so a failure in createSftp skips the finally block entirely.
        RemoteFileClient remoteFileClient = createSftp();
        try {
            remoteFileClient.connect();
            if (recursive) {
                remoteFileClient.deleteRemote(remoteDirectory, recursive);
            }
            // The non-recursive path also runs after a recursive delete when branchFlag is
            // nonzero.
            if (!recursive || AbstractRemoteAction.branchFlag != 0) {
                // Saved so the working directory can be restored before deleteRemote is called
                // with the configured path.
                String currentDirectory = remoteFileClient.getRemoteDirectory();
                remoteFileClient.changeDirectory(remoteDirectory);
                // isEmptyDir consumes this enumeration, so deleteDirectoryContents lists the
                // directory again.
                Enumeration enumeration = remoteFileClient.listFiles();
                if (!isEmptyDir(enumeration)) {
                    deleteDirectoryContents(remoteFileClient, currentDirectory);
                    // Only with a nonzero flag is the directory deleted here as well, after
                    // deleteDirectoryContents may already have removed it.
                    if (AbstractRemoteAction.branchFlag != 0) {
                        remoteFileClient.changeDirectory(currentDirectory);
                        remoteFileClient.deleteRemote(remoteDirectory, recursive);
                    }
                } else {
                    remoteFileClient.changeDirectory(currentDirectory);
                    remoteFileClient.deleteRemote(remoteDirectory, recursive);
                }
            }
            // Set even when subdirectories kept the directory from being deleted, since that case
            // raises nothing here.
            resultMessage = messages[1] + remoteDirectory + messages[0];
        } finally {
            remoteFileClient.disconnect();
            IOTools.close(remoteFileClient.getLogStream());
        }
    }

    /**
     * Called while the working directory is the target, so entries are deleted by bare file name;
     * directory entries are skipped.
     */
    private void deleteDirectoryContents(RemoteFileClient remoteFileClient, String currentDirectory) throws Exception {
        Enumeration enumeration = remoteFileClient.listFiles();
        for (; enumeration.hasMoreElements(); ) {
            RemoteFile2 remoteFile = (RemoteFile2) enumeration.nextElement();
            if (!remoteFile.isDirectory()) {
                remoteFileClient.deleteFile(remoteFile.getFilename());
            }
            // A nonzero flag stops the deletions after the first entry.
            if (AbstractRemoteAction.branchFlag != 0) {
                break;
            }
        }
        // A fresh listing is taken after the deletions; any remaining subdirectory makes it
        // non-empty, and the directory is then left in place without an error.
        if (isEmptyDir(remoteFileClient.listFiles())) {
            remoteFileClient.changeDirectory(currentDirectory);
            // On this path recursive is false, so deleteRemote gets the non-recursive setting.
            remoteFileClient.deleteRemote(remoteDirectory, recursive);
        }
    }

    /**
     * Reads the enumeration to its end or until the first name that is not one of the two ignored
     * values; an empty listing counts as empty.
     */
    private boolean isEmptyDir(Enumeration enumeration) throws Exception {
        while (enumeration.hasMoreElements()) {
            String name = ((RemoteFile2) enumeration.nextElement()).getFilename();
            if (!name.equals("") && !name.equals(messages[2])) {
                return false;
            }
            // With a nonzero flag, the first ignored entry is enough to report the directory
            // empty.
            if (AbstractRemoteAction.branchFlag != 0) {
                return true;
            }
        }
        return true;
    }

    static {
        // Ten property entries returned by getPropertyDescriptors, closing with the shared
        // LOG_ACTION_DESCRIPTOR.
        DESCRIPTORS = new PropertyDescriptor[]{new PropertyDescriptor(decodeString(toKeyChars("")), true), new PropertyDescriptor(decodeString(toKeyChars("")), true, new IntegerField(21, 1, 65535, 1)), new PropertyDescriptor(decodeString(toKeyChars("")), true), new PropertyDescriptor(decodeString(toKeyChars("")), true, new PasswordField()), new PropertyDescriptor(decodeString(toKeyChars("")), false, new FileField()), new PropertyDescriptor(decodeString(toKeyChars("")), false, new PasswordField()), new PropertyDescriptor(decodeString(toKeyChars("")), true), new PropertyDescriptor(decodeString(toKeyChars("")), true, new BooleanField(true)), new PropertyDescriptor(decodeString(toKeyChars("")), false, new FileField()), LOG_ACTION_DESCRIPTOR};
    }

    /**
     * Adds an XOR only for one-character input; other lengths pass straight to decodeString.
     */
    private static char[] toKeyChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1) {
            ac[0] = (char) (ac[0] ^ 'M');
        }
        return ac;
    }

    // XORs each character with a repeating five-character key.
    private static String decodeString(char ac[]) {
        int i = ac.length;
        for (int j = 0; i > j; j++) {
            ac[j] ^= j % 5 <= 1 ? j % 5 != 0 ? '?' : 'Z' : j % 5 != 2 ? j % 5 != 3 ? 'M' : '{' : 'g';
        }
        // The input array is overwritten in place before the interned String is built.
        return new String(ac).intern();
    }

}
