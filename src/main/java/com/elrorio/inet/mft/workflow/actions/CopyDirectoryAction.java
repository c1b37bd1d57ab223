/*
 * Copies a directory tree as a workflow step. The workflow sets directory, destinationDirectory
 * and copy through the setters. execute then wraps both paths in File objects, hands them to a new
 * FileWatcherConfig and writes the inherited resultMessage. The static block builds every display
 * string and the descriptor table once per class load, passing each through toXorChars and
 * decodeToString.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileWatcherConfig;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;

public class CopyDirectoryAction extends AbstractAction {

    private static final String[] strings;
    private static final String DESCRIPTION;
    private static final String DIRECTORY_AND_CONTENTS;
    private static final String CONTENTS;
    private String directory;

    /**
     * The same static array instance goes to every caller. It holds two DirectoryField entries, a
     * ChoiceField entry and the inherited LOG_ACTION_DESCRIPTOR, in that order.
     */
    private static final PropertyDescriptor[] DESCRIPTORS;
    private String destinationDirectory;
    private String copy;

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    public String getCopy() {
        return copy;
    }

    public void setCopy(String value) {
        copy = value;
    }

    public String getDestinationDirectory() {
        return destinationDirectory;
    }

    public void setDestinationDirectory(String destinationDirectory) {
        Assert.isValidString(destinationDirectory);
        this.destinationDirectory = destinationDirectory;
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
        File src = new File(directory);
        File dest = new File(destinationDirectory);

        FileWatcherConfig config = new FileWatcherConfig();
        // The constant is the receiver of equals, so a null copy yields false instead of throwing.
        // Every value other than DIRECTORY_AND_CONTENTS, CONTENTS included, passes false.
        config.copyDirectory(src, dest, DIRECTORY_AND_CONTENTS.equals(copy));

        // The message puts strings[1] before the absolute source path and strings[0] after it.
        resultMessage = strings[1] + src.getAbsolutePath() + strings[0];
    }


    static {
        strings = new String[2];
        DIRECTORY_AND_CONTENTS = decodeToString(toXorChars(""));
        CONTENTS = decodeToString(toXorChars(""));
        DESCRIPTION = decodeToString(toXorChars(""));
        strings[0] = decodeToString(toXorChars(""));
        strings[1] = decodeToString(toXorChars(""));
        // DIRECTORY_AND_CONTENTS and CONTENTS must be assigned above this line, because Java
        // rejects reading a blank final before its assignment. The ChoiceField holds the same
        // interned instances that execute compares against.
        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(decodeToString(toXorChars("")), true, new DirectoryField()),
                new PropertyDescriptor(decodeToString(toXorChars("")), true, new DirectoryField()),
                new PropertyDescriptor(decodeToString(toXorChars("")), true, new ChoiceField(new String[]{
                        DIRECTORY_AND_CONTENTS, CONTENTS})),
                LOG_ACTION_DESCRIPTOR};
    }

    // Undoes the XOR scrambling of the string constants.
    private static char[] toXorChars(String s) {
        char[] raw = s.toCharArray();
        // Only a one-character input gets this extra XOR with 0x69; longer input is returned
        // unchanged.
        if (raw.length == 1) {
            raw[0] ^= 0x69;
        }
        return raw;
    }

    /**
     * Each char is XORed in place with a mask chosen by its index mod 5. Indices 0 and 5 both use
     * 10, and index 9 uses 105. Interning makes equal decoded texts share one String.
     */
    private static String decodeToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 10;
                    break;

                case 1:
                    mask = 4;
                    break;

                case 2:
                    mask = 15;
                    break;

                case 3:
                    mask = 45;
                    break;

                default:
                    mask = 105;
                    break;
            }
            chars[i] ^= mask;
        }

        return new String(chars).intern();
    }

}
