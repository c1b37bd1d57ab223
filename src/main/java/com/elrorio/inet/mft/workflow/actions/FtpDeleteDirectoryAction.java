/*
 * Connects to an FTP server through the Connection2 from createFtp, removes the configured remote
 * directory and records the outcome in resultMessage. Settings arrive through the setters, and
 * getPropertyDescriptors publishes the static descriptor table for them. execute chooses among
 * several deleteDir paths using the recursive flag, the static branchFlag and what hasContent
 * reports for a listing of the directory. Some of these paths call deleteDirectoryContents, which
 * works on the directory while it is current and may itself call deleteDir. Once createFtp has
 * returned, a finally block disconnects and closes the connection's log stream whether execute
 * succeeds or throws.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp2.Connection2;
import com.elrorio.inet.ftp2.FtpListingEntry;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.util.Enumeration;

public class FtpDeleteDirectoryAction extends AbstractFtpAction {

    /**
     * Built once at class initialisation by passing the literal through xorToCharArray and then
     * decode.
     */
    private static final String DESCRIPTION = decode(xorToCharArray(""));

    /**
     * Prefix and suffix placed around remoteDirectory when execute builds resultMessage.
     */
    private static final String[] strings = new String[]{decode(xorToCharArray("")), decode(xorToCharArray(""))};

    /**
     * getPropertyDescriptors returns this array itself, so every instance hands out the same one;
     * the inherited LOG_ACTION_DESCRIPTOR is the last entry.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decode(xorToCharArray("")), true),
            new PropertyDescriptor(decode(xorToCharArray("")), true, new IntegerField(21, 1, 65535, 1)),
            new PropertyDescriptor(decode(xorToCharArray("")), true),
            new PropertyDescriptor(decode(xorToCharArray("")), true, new PasswordField()),
            new PropertyDescriptor(decode(xorToCharArray("")), true, new BooleanField(true)),
            new PropertyDescriptor(decode(xorToCharArray("")), true),
            new PropertyDescriptor(decode(xorToCharArray("")), true, new BooleanField(true)),
            new PropertyDescriptor(decode(xorToCharArray("")), false, new FileField()),
            LOG_ACTION_DESCRIPTOR
    };
    private String remoteDirectory;
    /**
     * Defaults to true, so unless setRecursive(false) is called, execute starts with the recursive
     * deleteDir call.
     */
    private boolean recursive = true;

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    public void setRecursive(boolean value) {
        recursive = value;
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
        // branchFlag is static and is read once here, so a change to it during this run does not
        // alter the branches this run takes.
        int flowFlag = AbstractRemoteAction.branchFlag;
        Connection2 connection2 = createFtp();
        try {
            connection2.connect();
            // The labelled block lets the recursive path leave with break deletion, skipping the
            // listing steps but still reaching the resultMessage assignment.
            deletion:
            {
                if (recursive) {
                    connection2.deleteDir(remoteDirectory, recursive);
                    if (flowFlag == 0) {
                        break deletion;
                    }
                }
                // backup
                String currentDirectory = connection2.getDir();
                connection2.setDir(remoteDirectory);
                // Taken after setDir, so the listing describes remoteDirectory itself.
                Enumeration enumeration = connection2.getDirListing();
                // When hasContent reports false, deleteDirectoryContents runs while
                // remoteDirectory is still current, and the directory is removed here only when
                // flowFlag is nonzero.
                if (!hasContent(enumeration)) {
                    deleteDirectoryContents(connection2, currentDirectory);
                    if (flowFlag != 0) {
                        connection2.setDir(currentDirectory);
                        connection2.deleteDir(remoteDirectory, recursive);
                    }
                } else {
                    // restore
                    connection2.setDir(currentDirectory);
                    connection2.deleteDir(remoteDirectory, recursive);
                }
            }
            // Reached only if no step above threw; an exception propagates after the finally block
            // without setting resultMessage.
            resultMessage = strings[0] + remoteDirectory + strings[1];
        } finally {
            connection2.disconnect();
            IOTools.close(connection2.getLogStream());
        }
    }

    /**
     * Deletes the plain files listed for the current directory and skips directory entries, then
     * re-lists; if hasContent reports true, it returns to previousDir and calls deleteDir on
     * remoteDirectory.
     */
    private void deleteDirectoryContents(Connection2 connection2, String previousDir) throws Exception {
        int flowFlag = AbstractRemoteAction.branchFlag;
        Enumeration enumeration = connection2.getDirListing();
        while (enumeration.hasMoreElements()) {
            FtpListingEntry ftpListingEntry = (FtpListingEntry) enumeration.nextElement();
            if (!ftpListingEntry.isDirectory()) {
                // deleteFile gets the bare entry name, so it depends on remoteDirectory being the
                // current directory, as execute leaves it.
                connection2.deleteFile(ftpListingEntry.getName());
            }
            // A nonzero flowFlag ends the loop after the first entry, whether or not that entry
            // was a file.
            if (flowFlag != 0) {
                break;
            }
        }
        // A fresh listing is needed because the enumeration above is consumed and files may have
        // been removed since it was taken.
        enumeration = connection2.getDirListing();
        if (hasContent(enumeration)) {
            // restore
            connection2.setDir(previousDir);
            connection2.deleteDir(remoteDirectory, recursive);
        }
    }

    /**
     * Copies the string into a new array and XORs it only when it has exactly one character; with
     * decode applied afterwards, such a character is XORed with 0x11 and 47, a net 62.
     */
    static private char[] xorToCharArray(String str) {
        char[] c = str.toCharArray();
        if (c.length == 1) {
            c[0] = (char) (c[0] ^ 0x11);
        }
        return c;
    }

    // Decodes an encoded string constant.
    static private String decode(char[] chars) {
        // Each char is XORed in place with a key picked by its index modulo 5; index 7 gives 7 % 5
        // = 2 and key 100. The passed array is overwritten, which is harmless here because
        // toCharArray always returns a new array.
        final int n = chars.length;
        int i = 0;
        while (n > i) {
            final char c = chars[i];
            int b;
            switch (i % 5) {
                case 0:
                    b = 47;
                    break;
                case 1:
                    b = 16;
                    break;
                case 2:
                    b = 100;
                    break;
                case 3:
                    b = 21;
                    break;
                default:
                    b = 17;
                    break;
            }
            chars[i] = (char) (c ^ b);
            ++i;
        }
        // intern() makes constants with equal text share one String instance.
        return new String(chars).intern();
    }

}
