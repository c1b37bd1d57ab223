/*
 * Workflow action that moves a configured directory into a destination directory by calling move
 * on a newly created FileWatcherConfig, then builds resultMessage from two decoded pieces placed
 * around the source's absolute path. Both paths are stored as strings by setters that first pass
 * them to Assert.isValidString, and they become File objects only inside execute, so relative
 * paths resolve against the process working directory at that moment. Every constant is decoded
 * once when the class loads.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileWatcherConfig;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;

public class MoveDirectoryAction extends AbstractAction {

    private static final String DESCRIPTION = decodeToString(toXorChars(""));
    /**
     * Order matters to callers: source directory, then destination directory, then the shared log
     * descriptor.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(decodeToString(toXorChars("")), true, new DirectoryField()),
            new PropertyDescriptor(decodeToString(toXorChars("")), true, new DirectoryField()),
            LOG_ACTION_DESCRIPTOR
    };

    /**
     * Entry 1 goes before the source path in resultMessage and entry 0 after it.
     */
    private static final String[] decodedStrings = {
            decodeToString(toXorChars("")),
            decodeToString(toXorChars(""))
    };

    private String directory;
    private String destinationDirectory;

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

    public void setDirectory(String d) {
        Assert.isValidString(d);
        this.directory = d;
    }

    public String getDestinationDirectory() {
        return destinationDirectory;
    }

    public void setDestinationDirectory(String dd) {
        Assert.isValidString(dd);
        this.destinationDirectory = dd;
    }

    @Override
    protected void execute() throws Exception {
        File dir = new File(directory);
        File destDir = new File(destinationDirectory);
        // If move throws, resultMessage is never assigned for this run.
        new FileWatcherConfig().move(dir, destDir);
        // getAbsolutePath only resolves the given path string; it does not check whether the
        // directory still exists at its old location.
        resultMessage = decodedStrings[1] + dir.getAbsolutePath() + decodedStrings[0];
    }

    // Single-character constants get an extra XOR before decoding.
    private static char[] toXorChars(String s) {
        // toCharArray returns a new array, so decodeToString can change it in place without
        // touching the literal.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1f;
        }
        return chars;
    }

    // Reverses the rotating XOR encoding of string constants.
    private static String decodeToString(char[] chars) {
        // The array passed in is overwritten in place, and the interned result lets equal
        // constants share one String.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
