/*
 * Renames or moves one directory with File.renameTo, using a source path and a target path that
 * are set through setters which assert each value first. execute turns a false result from
 * renameTo into an IOException naming the source, and on success it stores a resultMessage. The
 * class-load block builds the description, descriptor names and message parts with toChars
 * followed by decode.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;
import java.io.IOException;

public class RenameDirectoryAction extends AbstractAction {
    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    static {
        int key = 0;
        String[] keys = new String[3];
        keys[key++] = decode(toChars(""));
        keys[key++] = decode(toChars(""));
        keys[key++] = decode(toChars(""));
        DECODED_STRINGS =keys;
        DESCRIPTION = decode(toChars(""));
        // Two directory-typed descriptors, for the source and the target, followed by the shared
        // log descriptor.
        DESCRIPTORS = new PropertyDescriptor[]{new PropertyDescriptor(decode(toChars(
                "")), 
                        true, new DirectoryField()),
                                        new PropertyDescriptor(decode(toChars("")),
                                        true, new DirectoryField()), LOG_ACTION_DESCRIPTOR };
    }
    private String directory;
    private String destination;
    private static final String[] DECODED_STRINGS;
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
        // The assertion runs before the assignment, so the field is written only after the check
        // returns.
        Assert.isValidString(directory);
        this.directory = directory;
    }
    
    public String getDestination() {
        return destination;
    }
    
    public void setDestination(String destination) {
        Assert.isValidString(destination);
        this.destination = destination;
    }
    
    @Override
    protected void execute() throws Exception {
        File dir = new File(directory);
        // renameTo reports failure by returning false rather than throwing. Its behavior, for
        // example across file systems or onto an existing target, depends on the platform, so the
        // false result is converted to an exception here.
        if (!dir.renameTo(new File(destination))) { throw new IOException(DECODED_STRINGS[1] + dir.getAbsolutePath()); }
        // dir still denotes the old path because File objects are immutable, so the message names
        // the source location.
        resultMessage = (DECODED_STRINGS[0] + dir.getAbsolutePath() + DECODED_STRINGS[2]);
    }
    
    // Second step of decoding an obfuscated string literal: XOR with a repeating five-value key
    private static String decode(char[] chars) {
        int m = chars.length;
        int i = 0;
        for (; m > i; i++) {
            int key;
            // Index i selects one of five keys by i % 5, for example i = 6 uses the second. The
            // keys differ from those of the other actions, so each class decodes only its own
            // literals.
            switch (i % 5) {
                case 0: key = 109; break;
                case 1: key = 121; break;
                case 2: key = 96; break;
                case 3: key = 24; break;
                default: key = 70; break;
            }
            chars[i] = ((char) (key ^ chars[i]));
        }
        return new String(chars).intern();
    }
    
    // First step of decoding an obfuscated string literal
    private static char[] toChars(String tmp) {
        char[] chars = tmp.toCharArray();
        // Only a single-character input is masked here, and every other length is left for decode.
        if (chars.length == 1) {
            chars[0] = ((char) (chars[0] ^ 0x46));
        }
        return chars;
    }
}
