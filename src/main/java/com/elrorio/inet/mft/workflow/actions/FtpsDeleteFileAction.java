/*
 * Deletes one remote file, or the files chosen by a pattern, over an FTPS connection made by
 * createFtps. execute connects and changes into remoteDirectory when one is given. The
 * regularExpression flag then decides whether fileName goes to deleteFilesMatching or to
 * deleteFile. Each case builds resultMessage from its own pair of fixed strings. The connection is
 * disconnected and its debug stream closed whether or not a step threw.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.r.FtpsClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

public class FtpsDeleteFileAction extends AbstractFtpsAction {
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
        new PropertyDescriptor(unscrambleToString(scrambleToChars("")), false),
        new PropertyDescriptor(unscrambleToString(scrambleToChars("")),
                               true,
                               new ChoiceField(new String[] {
                                   unscrambleToString(scrambleToChars("")),
                                   unscrambleToString(scrambleToChars("")),
                                   unscrambleToString(scrambleToChars(""))
                               })
        ),
        new PropertyDescriptor(unscrambleToString(scrambleToChars("")), true, new BooleanField(false)),
        new PropertyDescriptor(unscrambleToString(scrambleToChars("")), false, new FileField()),
        LOG_ACTION_DESCRIPTOR
    };

    /**
     * [1] and [0] wrap fileName in the pattern-delete message, and [3] and [2] wrap it in the
     * single-file message.
     */
    private static final String[] scrambledStrings;

    static {
        int i = 0;
        // The size matches the four assignments below, and their order fixes the indexes used in
        // execute.
        scrambledStrings = new String[4];
        scrambledStrings[i++] = unscrambleToString(scrambleToChars(""));
        scrambledStrings[i++] = unscrambleToString(scrambleToChars(""));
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

    private String fileName;
    private String remoteDirectory;
    private boolean regularExpression;

    {
        // Stays false unless setRegularExpression(true) is called, so fileName is by default
        // deleted as one exact name.
        regularExpression = false;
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
        FtpsClient connection = createFtps();
        try {
            connection.connect();
            // When isValidString rejects remoteDirectory, no directory change is made and fileName
            // is resolved in whatever directory the connection starts in.
            if (StringTools.isValidString(remoteDirectory)) {
                connection.setDir(remoteDirectory);
            }

            if (regularExpression) {
                // The whole of fileName is handed to the client as the pattern;
                // deleteFilesMatching decides which entries match.
                connection.deleteFilesMatching(fileName);
                // The message is set only after the deletion returns without throwing, so a failed
                // delete leaves resultMessage unchanged.
                resultMessage = scrambledStrings[1] + fileName + scrambledStrings[0];
            } else {
                connection.deleteFile(fileName);
                resultMessage = scrambledStrings[3] + fileName + scrambledStrings[2];
            }
        } finally {
            // Runs after success and after any exception from connect, setDir or a delete, and the
            // exception still propagates.
            connection.disconnect();
            IOTools.close(connection.getDebugStream());
        }
    }

    private static char[] scrambleToChars(String input) {
        // Only a one-character input is changed, by an XOR with 77; empty and longer inputs are
        // returned as they are.
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 77;
        }
        return chars;
    }

    // XORs each char in place with a repeating five-value key
    private static String unscrambleToString(char[] input) {
        int i = 0;
        // Each character is XORed in place with the key for its position modulo 5; for example,
        // index 3 is XORed with 76, and the result is interned.
        for (int j = input.length; i < j; ++i) {
            switch (i % 5) {
                case 0:
                    input[i] ^= 2;
                    break;
                case 3:
                    input[i] ^= 76;
                    break;
                case 1:
                    input[i] ^= 120;
                    break;
                case 2:
                    input[i] ^= 26;
                    break;
                case 4:
                    input[i] ^= 77;
                    break;
            }
        }
        return (new String(input)).intern();
    }
}
