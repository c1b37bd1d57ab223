/*
 * Renames or moves one file with File.renameTo, using a source path and a target path set through
 * setters that assert each value before storing it. execute throws an IOException naming the
 * source when renameTo returns false, and otherwise stores a resultMessage built from the source
 * path. The static block derives the description, descriptor names and three message parts with
 * toChars and decode.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;
import java.io.IOException;

public class RenameFileAction extends AbstractAction {
    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    static {
        int key = 0;
        String[] keys = new String[3];
        keys[key++] = decode(toChars(""));
        keys[key++] = decode(toChars(""));
        keys[key++] = decode(toChars(""));
        DECODED_STRINGS = keys;
        DESCRIPTION = decode(toChars(""));
        // Two file-typed descriptors, for the source and the target, followed by the shared log
        // descriptor.
        DESCRIPTORS = new PropertyDescriptor[]{new PropertyDescriptor(decode(toChars("")), true, new FileField()), 
                new PropertyDescriptor(decode(toChars("")), true, 
                        new FileField()), LOG_ACTION_DESCRIPTOR };
    }
    private String file;
    private String destinationFile;
    private static final String[] DECODED_STRINGS;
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
        // The assertion runs before the field is written.
        Assert.isValidString(file);
        this.file = file;
    }
    
    public String getDestinationFile() {
        return destinationFile;
    }
    
    public void setDestinationFile(String destinationFile) {
        Assert.isValidString(destinationFile);
        this.destinationFile = destinationFile;
    }
    
    @Override
    protected void execute() throws Exception {
        File lFile = new File(file);
        // renameTo returns false instead of throwing, for example when the target cannot be
        // created. Turning that into an IOException lets the workflow see the failure.
        if (!lFile.renameTo(new File(destinationFile))) { 
            throw new IOException(DECODED_STRINGS[1] + lFile.getAbsolutePath()); }
        // lFile still holds the original path after a successful rename, so the message shows
        // where the file came from.
        resultMessage = (DECODED_STRINGS[2] + lFile.getAbsolutePath() + DECODED_STRINGS[0]);
    }
    
    // First step of decoding an obfuscated string literal
    private static char[] toChars(String tmp) {
        char[] chars = tmp.toCharArray();
        // One-character inputs are XOR-masked here, and all other lengths pass through unchanged.
        if (chars.length == 1) {
            chars[0] = ((char) (chars[0] ^ '\035'));
        }
        return chars;
    }
    
    // Second step: XORs the characters with a repeating five-value key
    private static String decode(char[] chars) {
        int i = 0;
        for (int j = chars.length; j > i; i++) {
            int key;
            // The key cycles with i % 5, so a character at index 9 uses the fifth key.
            switch (i % 5) {
                case 0: key = 53; break;
                case 1: key = 99; break;
                case 2: key = 31; break;
                case 3: key = 111; break;
                default: key = 29; break;
            }
            chars[i] = ((char) (key ^ chars[i]));
        }
        return new String(chars).intern();
    }

}
