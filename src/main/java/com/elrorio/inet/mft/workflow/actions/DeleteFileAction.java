/*
 * Deletes one file as a workflow step. execute wraps the configured path in a File and removes it
 * with File.delete. If that returns false, it throws an IOException naming the absolute path;
 * otherwise it sets the inherited resultMessage. Its strings and the descriptor table, a FileField
 * plus the log descriptor, are decoded once in the static block.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;
import java.io.IOException;

public class DeleteFileAction extends AbstractAction {

    private static final String[] strings;
    private static final String DESCRIPTION;
    private String file;

    private static final PropertyDescriptor[] DESCRIPTORS;

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        Assert.isValidString(file);
        this.file = file;
    }

    @Override
    protected void execute() throws Exception {
        // The local variable shadows the field, so the configured path has to be read as
        // this.file.
        File file = new File(this.file);
        // File.delete returns false instead of throwing when the path is missing or cannot be
        // removed, so that result is turned into an exception here. It also removes an empty
        // directory.
        if (!file.delete()) {
            throw new IOException(strings[1] + file.getAbsolutePath());
        }
        // The message is strings[2], then the absolute path, then strings[0].
        resultMessage = strings[2] + file.getAbsolutePath() + strings[0];
    }

    static {
        strings = new String[3];
        DESCRIPTION = decodeToString(toXorChars(""));
        strings[0] = decodeToString(toXorChars(""));
        strings[1] = decodeToString(toXorChars(""));
        strings[2] = decodeToString(toXorChars(""));
        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(decodeToString(toXorChars("")), true, new FileField()),
                LOG_ACTION_DESCRIPTOR};
    }

    // Undoes the XOR scrambling of the string constants.
    private static char[] toXorChars(String s) {
        char[] raw = s.toCharArray();
        if (raw.length == 1) {
            // The XOR with 9 touches only single-character input.
            raw[0] ^= 9;
        }
        return raw;
    }

    /**
     * Masks 66, 34, 125, 102 and 9 cycle by index mod 5, and the decoded result is interned.
     */
    private static String decodeToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 66;
                    break;

                case 1:
                    mask = 34;
                    break;

                case 2:
                    mask = 125;
                    break;

                case 3:
                    mask = 102;
                    break;

                default:
                    mask = 9;
                    break;
            }
            chars[i] ^= mask;
        }

        return new String(chars).intern();
    }


}
