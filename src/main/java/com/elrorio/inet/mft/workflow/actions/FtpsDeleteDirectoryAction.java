/*
 * Deletes one remote directory over an FTPS connection made by createFtps. When recursive is set,
 * the whole removal is left to the client's deleteDir. Otherwise execute changes into the
 * directory and tests its listing with hasContent. It then either hands over to
 * deleteDirectoryContents or returns to the starting directory and calls deleteDir
 * non-recursively. deleteDirectoryContents relies on execute having changed into remoteDirectory
 * and passing in the directory to return to. Cleanup always runs, and resultMessage is set only
 * when no step threw.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp2.FtpListingEntry;
import com.elrorio.inet.r.FtpsClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.util.Enumeration;

public class FtpsDeleteDirectoryAction extends AbstractFtpsAction {
    private static final String DESCRIPTION = unscrambleToString(scrambleToChars(""));
    /**
     * Property metadata returned by getPropertyDescriptors in this order, ending with the
     * inherited LOG_ACTION_DESCRIPTOR.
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
        new PropertyDescriptor(unscrambleToString(scrambleToChars("")),
                               true,
                               new ChoiceField(new String[] {
                                   unscrambleToString(scrambleToChars("")),
                                   unscrambleToString(scrambleToChars("")),
                                   unscrambleToString(scrambleToChars(""))
                               })
        ),
        new PropertyDescriptor(unscrambleToString(scrambleToChars("")), true, new BooleanField(true)),
        new PropertyDescriptor(unscrambleToString(scrambleToChars("")), false, new FileField()),
        LOG_ACTION_DESCRIPTOR
    };

    /**
     * [1] and [0] go before and after the directory name in the success message.
     */
    private static final String[] scrambledStrings;

    static {
        int i = 0;
        scrambledStrings = new String[2];
        scrambledStrings[i++] = unscrambleToString(scrambleToChars(""));
        scrambledStrings[i++] = unscrambleToString(scrambleToChars(""));
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    private String remoteDirectory;
    private boolean recursive;

    {
        // New instances default to recursive deletion, unlike the plain boolean default of false.
        recursive = true;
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
        FtpsClient connection = createFtps();
        try {
            connection.connect();
            if (recursive) {
                // recursive is true on this branch, so the client is asked for a recursive delete.
                connection.deleteDir(remoteDirectory, recursive);
            } else {
                // The starting directory is kept so that deleteDir can always be called from it
                // with remoteDirectory exactly as configured.
                String previousDirectory = connection.getDir();
                connection.setDir(remoteDirectory);
                // Branch taken when hasContent reports false for the directory's first listing.
                if (!hasContent(connection.getDirListing())) {
                    deleteDirectoryContents(connection, previousDirectory);
                } else {
                    connection.setDir(previousDirectory);
                    // recursive is false here, so the call is the non-recursive form.
                    connection.deleteDir(remoteDirectory, recursive);
                }
            }
            // Reached only when none of the calls above threw.
            resultMessage = scrambledStrings[1] + remoteDirectory + scrambledStrings[0];
        } finally {
            // Runs even when connect or a deletion throws; that exception still propagates after
            // the disconnect and the closing of the debug stream.
            connection.disconnect();
            IOTools.close(connection.getDebugStream());
        }
    }

    private void deleteDirectoryContents(FtpsClient c, String previousDirectory) throws Exception {
        // Lists the current directory, which is remoteDirectory because execute changed into it
        // before calling this method.
        Enumeration traverse = c.getDirListing();
        while (traverse.hasMoreElements()) {
            FtpListingEntry entry = (FtpListingEntry) traverse.nextElement();
            // Subdirectories are skipped; only non-directory entries are deleted, by bare name
            // within the current directory.
            if (!entry.isDirectory()) {
                c.deleteFile(entry.getName());
            }
        }
        // A fresh listing is taken after the deletions. deleteDir is attempted only when
        // hasContent reports true; otherwise the connection stays in remoteDirectory and execute
        // still sets its success message.
        if (hasContent(c.getDirListing())) {
            c.setDir(previousDirectory);
            // recursive is false on this path, so this is a non-recursive delete issued from the
            // starting directory.
            c.deleteDir(remoteDirectory, recursive);
        }
    }

    private static char[] scrambleToChars(String input) {
        // Only a one-character input is changed, by an XOR with 66; any other length is returned
        // unchanged.
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 66;
        }
        return chars;
    }

    // XORs each char in place with a repeating five-value key
    private static String unscrambleToString(char[] input) {
        int i = 0;
        // The key is picked by position modulo 5; for example, index 5 falls in case 0 and is
        // XORed with 80.
        for (int j = input.length; i < j; ++i) {
            switch (i % 5) {
                case 0:
                    input[i] ^= 80;
                    break;
                case 3:
                    input[i] ^= 52;
                    break;
                case 1:
                    input[i] ^= 30;
                    break;
                case 2:
                    input[i] ^= 107;
                    break;
                case 4:
                    input[i] ^= 66;
                    break;
            }
        }
        return (new String(input)).intern();
    }
}
