/*
 * Workflow action that moves one configured file into a destination directory by calling move on a
 * newly created FileWatcherConfig, then records a resultMessage naming the source's absolute path
 * between two decoded pieces. Both paths are held as strings, passed to Assert.isValidString in
 * their setters, and turned into File objects only when execute runs, so relative paths resolve
 * against the working directory at that time. Constants are decoded once at class load.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileWatcherConfig;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class MoveFileAction extends AbstractAction {

    private static final String DESCRIPTION = decodeToString(toXorChars(""));
    /**
     * Order is source file (FileField), then destination (DirectoryField), then the shared log
     * descriptor.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(decodeToString(toXorChars("")), true, new FileField()),
            new PropertyDescriptor(decodeToString(toXorChars("")), true, new DirectoryField()),
            LOG_ACTION_DESCRIPTOR
    };

    /**
     * Entry 0 goes before the path and entry 1 after it, the reverse of MoveDirectoryAction's
     * layout.
     */
    private static final String[] decodedStrings = {
            decodeToString(toXorChars("")),
            decodeToString(toXorChars("")),
    };

    private String file;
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

    public void setFile(String f) {
        Assert.isValidString(f);
        this.file = f;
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
        File f = new File(file);
        File d = new File(destinationDirectory);
        // resultMessage is assigned only if move returns without throwing.
        new FileWatcherConfig().move(f, d);
        resultMessage = decodedStrings[0] + f.getAbsolutePath() + decodedStrings[1];
    }

    // Single-character constants get an extra XOR before decoding.
    private static char[] toXorChars(String s) {
        // toCharArray returns a new array, so decodeToString can change it in place without
        // touching the literal.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2e;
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
                    key = 91;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 46;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
