/*
 * Converts the line endings of one file and writes the result to a destination path. The source
 * and target terminators are each picked by name from three choices, and an optional character
 * encoding is passed to the converter. After converting, the source may be deleted, and a result
 * message naming the source is set. Setters for file, destination and both terminator names reject
 * invalid strings through Assert; the encoding setter accepts anything.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.LineEndingConverter;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class ConvertFileAction extends AbstractAction {

    private static final String MSDOS = decodeToString(toXorChars(""));
    private static final String MAC =  decodeToString(toXorChars(""));
    private static final String UNIX = decodeToString(toXorChars(""));

    private static final String DESCRIPTION = decodeToString(toXorChars(""));

    /**
     * Each entry describes one configurable property and its editor; both terminator properties
     * offer the same three choices.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(decodeToString(toXorChars("")), true, new FileField()),
            new PropertyDescriptor(decodeToString(toXorChars("")), true, new DirectoryField()),
            new PropertyDescriptor(decodeToString(toXorChars("")), false),
            new PropertyDescriptor(decodeToString(toXorChars("")), true, new ChoiceField(new String[] { MSDOS, UNIX, MAC })),
            new PropertyDescriptor(decodeToString(toXorChars("")), true, new ChoiceField(new String[] { MSDOS, UNIX, MAC })),
            new PropertyDescriptor(decodeToString(toXorChars("")), false, new BooleanField(false)),
            LOG_ACTION_DESCRIPTOR
    };

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    private boolean deleteSource;

    public boolean getDeleteSource() {
        return deleteSource;
    }

    public void setDeleteSource(boolean deleteSource) {
        this.deleteSource = deleteSource;
    }

    private String file;

    public String getFile() {
        return file;
    }

    public void setFile(final String file) {
        Assert.isValidString(file);
        this.file = file;
    }

    private String destination;

    public String getDestination() {
        return destination;
    }

    public void setDestination(final String destination) {
        Assert.isValidString(destination);
        this.destination = destination;
    }

    private String sourceEol;

    public String getSourceEol() {
        return sourceEol;
    }

    public void setSourceEol(final String sourceEol) {
        Assert.isValidString(sourceEol);
        this.sourceEol = sourceEol;
    }

    private String destinationEol;

    public String getDestinationEol() {
        return destinationEol;
    }

    public void setDestinationEol(final String destinationEol) {
        Assert.isValidString(destinationEol);
        this.destinationEol = destinationEol;
    }

    private String encoding;

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(final String encoding) {
        this.encoding = encoding;
    }

    /**
     * The encoding is handed to the converter only when it is not null. The boolean from delete is
     * ignored, so a source that cannot be removed does not fail the action. resultMessage is
     * inherited and reports the source's absolute path between two fixed text pieces.
     */
    @Override
    protected void execute() throws Exception {
        File source = new File(file);
        File dest = new File(destination);
        LineEndingConverter converter = new LineEndingConverter();
        if (encoding != null)
            converter.setName(encoding);
        converter.convertLineEndings(source, getLineTerminator(sourceEol), dest, getLineTerminator(destinationEol));
        if (deleteSource) source.delete();

        resultMessage = strings[1] + source.getAbsolutePath() + strings[0];
    }

    /**
     * The name is lower-cased before comparison, so choice names match regardless of case. An
     * unknown name throws IllegalArgumentException. If the property was never set, the name is
     * null and toLowerCase throws NullPointerException.
     */
    private String getLineTerminator(final String terminatorName) {
        String lcTerminatorName = terminatorName.toLowerCase();
        if (lcTerminatorName.equals(MSDOS)) return strings[2];
        if (lcTerminatorName.equals(MAC)) return "\r";
        if (lcTerminatorName.equals(UNIX)) return "\n";
        throw new IllegalArgumentException(strings[3]);
    }

    // Decodes an obfuscated string constant.
    private static char[] toXorChars(final String original) {
        // Only single-character input is altered; longer input passes through unchanged.
        char[] chars = original.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 0x4B);
        return chars;
    }

    /**
     * Each character is XORed in place with one of five key values, chosen by its position modulo
     * 5, and the result is interned.
     */
    private static String decodeToString(final char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            final char chr = chars[i];
            final char cipher;
            switch (i % 5) {
                case 0:
                    cipher = 20;
                    break;
                case 1:
                    cipher = 34;
                    break;
                case 2:
                    cipher = 105;
                    break;
                case 3:
                    cipher = 84;
                    break;
                default:
                    cipher = 75;
                    break;
            }
            chars[i] = (char) (chr ^ cipher);
        }
        return new String(chars).intern();
    }
    
    /**
     * Filled by the static block below. It is read only in execute and getLineTerminator, so it is
     * populated before use.
     */
    private static final String[] strings = new String[4];

    static {
        strings[0] = decodeToString(toXorChars(""));
        strings[1] = decodeToString(toXorChars(""));
        strings[2] = decodeToString(toXorChars(""));
        strings[3] = decodeToString(toXorChars(""));
    }
}
