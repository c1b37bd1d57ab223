/*
 * Deletes a directory, or only what it contains, as a workflow step. execute configures a new
 * FileWatcherConfig, optionally with an age filter. It then calls delete or deleteContents
 * depending on the delete choice and sets a result message with the absolute path. The delete
 * field is expected to hold one of the two interned ChoiceField options built in the static block,
 * which decodes all display strings once per class load.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileWatcherConfig;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.IntegerField;

import java.io.File;

public class DeleteDirectoryAction extends AbstractAction {

    private static final String[] strings;
    private static final String DESCRIPTION;
    private static final String DIRECTORY_AND_CONTENTS;
    private static final String CONTENTS;
    private String directory;

    private static final PropertyDescriptor[] DESCRIPTORS;
    private String delete;
    /**
     * Defaults to 0, which leaves the age filter off.
     */
    private int deleteFilesOlderThan;

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    public String getDelete() {
        return delete;
    }

    public void setDelete(String delete) {
        this.delete = delete;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        Assert.isValidString(directory);
        this.directory = directory;
    }

    public int getDeleteFilesOlderThan() {
        return deleteFilesOlderThan;
    }

    public void setDeleteFilesOlderThan(int deleteFilesOlderThan) {
        this.deleteFilesOlderThan = deleteFilesOlderThan;
    }

    @Override
    protected void execute() throws Exception {
        File file = new File(directory);
        FileWatcherConfig config = new FileWatcherConfig();

        // Only positive values turn on the age filter. For 30, the code calls setFilterByAge(true)
        // and setMaxAgeDays(30). Zero or a negative value leaves the config's own defaults in
        // place.
        if (deleteFilesOlderThan > 0) {
            config.setFilterByAge(true);
            config.setMaxAgeDays(deleteFilesOlderThan);
        }
        // Only an exact match with DIRECTORY_AND_CONTENTS calls delete; CONTENTS and every other
        // value go to deleteContents. delete is the receiver of equals, so it has to be set before
        // execute runs.
        if (delete.equals(DIRECTORY_AND_CONTENTS)) {
            config.delete(file);
        } else {
            config.deleteContents(file);
        }

        // strings[1] comes before the absolute path and strings[0] after it.
        resultMessage = strings[1] + file.getAbsolutePath() + strings[0];
    }

    static {
        strings = new String[2];
        DESCRIPTION = decodeToString(toXorChars(""));
        DIRECTORY_AND_CONTENTS = decodeToString(toXorChars(""));
        CONTENTS = decodeToString(toXorChars(""));
        strings[0] = decodeToString(toXorChars(""));
        strings[1] = decodeToString(toXorChars(""));
        // DIRECTORY_AND_CONTENTS and CONTENTS are assigned above so the ChoiceField can capture
        // them. The order is a DirectoryField, the ChoiceField, an IntegerField, then the
        // inherited log descriptor.
        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(decodeToString(toXorChars("")), true, new DirectoryField()),
                new PropertyDescriptor(decodeToString(toXorChars("")), true, new ChoiceField(new String[]{
                        DIRECTORY_AND_CONTENTS, CONTENTS})),
                new PropertyDescriptor(decodeToString(toXorChars("")), false, new IntegerField(0, 0, 0xffff, 1)),
                LOG_ACTION_DESCRIPTOR};
    }

    // Undoes the XOR scrambling of the string constants.
    private static char[] toXorChars(String s) {
        char[] raw = s.toCharArray();
        if (raw.length == 1) {
            // Single-character input alone is XORed with 0x54.
            raw[0] ^= 0x54;
        }
        return raw;
    }

    /**
     * Each char is XORed with 59, 23, 75, 9 or 84, chosen by index mod 5. For example, index 4
     * uses 84. The decoded text is interned.
     */
    private static String decodeToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 59;
                    break;

                case 1:
                    mask = 23;
                    break;

                case 2:
                    mask = 75;
                    break;

                case 3:
                    mask = 9;
                    break;

                default:
                    mask = 84;
                    break;
            }
            chars[i] ^= mask;
        }

        return new String(chars).intern();
    }
}
