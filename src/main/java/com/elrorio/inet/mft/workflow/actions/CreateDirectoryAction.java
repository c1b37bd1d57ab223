/*
 * Makes sure a directory exists as a workflow step. execute creates the configured path together
 * with any missing parents. It throws an IOException if creation fails or a regular file already
 * sits at the path. Otherwise it reports success through the inherited resultMessage. Strings and
 * descriptors are decoded once in the static block.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;
import java.io.IOException;

public class CreateDirectoryAction extends AbstractAction {
    
    private static final String[] strings;
    private static final String DESCRIPTION;
    private String directory;

    private static final PropertyDescriptor[] DESCRIPTORS;

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        Assert.isValidString(directory);
        this.directory = directory;
    }

    @Override
    protected void execute() throws Exception {
        File file = new File(directory);
        // A directory that already exists skips creation and still gets the success message, so
        // running the step twice succeeds both times.
        if (!file.exists()) {
            // mkdirs also creates missing parents. For a/b/c where only a exists, it creates b and
            // c. It returns false if any level cannot be made.
            if (file.mkdirs() == false) {
                throw new IOException(strings[1] + file.getAbsolutePath());
            }
        }
        else if (file.isFile()) {
            // A regular file at the path gets the same strings[1] message as a failed mkdirs.
            throw new IOException(strings[1] + file.getAbsolutePath());
        }

        // The message is strings[0], then the absolute path, then strings[2].
        resultMessage = strings[0] + file.getAbsolutePath() + strings[2];
    }

    static {
        strings = new String[3];
        DESCRIPTION = decodeToString(toXorChars(""));
        strings[0] = decodeToString(toXorChars(""));
        strings[1] = decodeToString(toXorChars(""));
        strings[2] = decodeToString(toXorChars(""));
        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(decodeToString(toXorChars("")), true, new DirectoryField()),
                LOG_ACTION_DESCRIPTOR};
    }

    // Undoes the XOR scrambling of the string constants.
    private static char[] toXorChars(String s) {
        char[] raw = s.toCharArray();
        if (raw.length == 1) {
            // Only single-character input is XORed with 0x61 here.
            raw[0] ^= 0x61;
        }
        return raw;
    }

    /**
     * Each char is XORed with 26, 79, 86, 66 or 97, picked by its index mod 5, and the result is
     * interned.
     */
    private static String decodeToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 26;
                    break;

                case 1:
                    mask = 79;
                    break;

                case 2:
                    mask = 86;
                    break;

                case 3:
                    mask = 66;
                    break;

                default:
                    mask = 97;
                    break;
            }
            chars[i] ^= mask;
        }
        return new String(chars).intern();
    }
}
