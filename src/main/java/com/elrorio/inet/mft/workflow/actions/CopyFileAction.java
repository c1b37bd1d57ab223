/*
 * Copies one file into a destination directory as a workflow step. The setters store file and
 * destinationDirectory. execute wraps both in File objects, passes them to FileWatcherConfig.copy
 * and builds a result message around the absolute source path. Display strings and the descriptor
 * table are decoded once in the static block through toXorChars and decodeToString.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileWatcherConfig;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class CopyFileAction extends AbstractAction {

    private static final String[] strings;
    private static final String DESCRIPTION;
    private String file;

    private static final PropertyDescriptor[] DESCRIPTORS;
    private String destinationDirectory;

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

    public String getDestinationDirectory() {
        return destinationDirectory;
    }

    public void setDestinationDirectory(String destinationDirectory) {
        Assert.isValidString(destinationDirectory);
        this.destinationDirectory = destinationDirectory;
    }

    @Override
    protected void execute() throws Exception {
        File src = new File(file);
        File dest = new File(destinationDirectory);

        FileWatcherConfig config = new FileWatcherConfig();
        // A new FileWatcherConfig is built on each run, so no config state carries over between
        // executions.
        config.copy(src, dest);

        // The prefix is strings[0] and the suffix strings[1], with the absolute source path
        // between them.
        resultMessage = strings[0] + src.getAbsolutePath() + strings[1];
    }

    static {
        strings = new String[2];
        DESCRIPTION = decodeToString(toXorChars(""));
        strings[0] = decodeToString(toXorChars(""));
        strings[1] = decodeToString(toXorChars(""));
        // The order is a FileField, then a DirectoryField, then the inherited
        // LOG_ACTION_DESCRIPTOR. The same array instance is returned by every
        // getPropertyDescriptors call.
        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(decodeToString(toXorChars("")), true, new FileField()),
                new PropertyDescriptor(decodeToString(toXorChars("")), true, new DirectoryField()),
                LOG_ACTION_DESCRIPTOR};
    }

    // Undoes the XOR scrambling of the string constants.
    private static char[] toXorChars(String s) {
        char[] raw = s.toCharArray();
        // The XOR with 0x1A touches only single-character input.
        if (raw.length == 1) {
            raw[0] ^= 0x1A;
        }
        return raw;
    }

    /**
     * Masks cycle through 9, 38, 90, 22 and 26 by index mod 5. For example, index 7 gives 7 % 5 =
     * 2 and uses 90. The decoded result is interned.
     */
    private static String decodeToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 9;
                    break;

                case 1:
                    mask = 38;
                    break;

                case 2:
                    mask = 90;
                    break;

                case 3:
                    mask = 22;
                    break;

                default:
                    mask = 26;
                    break;
            }
            chars[i] ^= mask;
        }
        return new String(chars).intern();
    }
}
