package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.zip.ZipUtility;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

/**
 * <p> This action allows a file to be decompressed a directory using a Zip file and decompression utility. </p>
 */
public class UnzipFileAction extends AbstractAction {
    private static final String DESCRIPTION = decodeToString(toXorChars(""));
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decodeToString(toXorChars("")), true, new FileField()),
            new PropertyDescriptor(decodeToString(toXorChars("")), true, new DirectoryField()),
            new PropertyDescriptor(decodeToString(toXorChars("")), false, new BooleanField(false)),
            LOG_ACTION_DESCRIPTOR
    };

    private String file;
    private String destinationDirectory;

    private boolean deleteSource = false;

    private static final String[] strings;

    static {
        strings = new String[]{decodeToString(toXorChars("")), decodeToString(toXorChars(""))};
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    /**
     * Returns if the source zip file is should be deleted upon successful decompression.
     *
     * @return if should delete source
     */
    public boolean getDeleteSource() {
        return deleteSource;
    }

    /**
     * Accepts the flag indicating whether or not the source zip file is should be deleted upon successful decompression.
     *
     * @param b if should delete source
     */
    public void setDeleteSource(boolean b) {
        this.deleteSource = b;
    }

    /**
     * Returns the String representation of file property.
     *
     * @return file
     */
    public String getFile() {
        return file;
    }

    /**
     * Accepts the file containing a Zip file that the decompression should take place.
     *
     * @param file the file to be decompressed
     */
    public void setFile(String file) {
        Assert.isValidString(file);
        this.file = file;
    }

    /**
     * Returns the String representation of directory property.
     *
     * @return directory
     */
    public String getDestinationDirectory() {
        return destinationDirectory;
    }

    /**
     * Accepts the directory used to unzip the contents of a zipped file.
     *
     * @param destinationDirectory the directory to unzip
     */
    public void setDestinationDirectory(String destinationDirectory) {
        Assert.isValidString(destinationDirectory);
        this.destinationDirectory = destinationDirectory;
    }

    @Override
    protected void execute() throws Exception {
        File f = new File(file);
        File d = new File(destinationDirectory);
        ZipUtility zc = new ZipUtility();
        zc.unzip(f, d);

        if (deleteSource)
            f.delete();

        resultMessage = strings[1] + f.getAbsolutePath() + strings[0];
    }

    private static char[] toXorChars(String s) {
        char[] string = s.toCharArray();
        if (string.length == 1) {
            string[0] = (char) (string[0] ^ 12);
        }
        return string;
    }

    private static String decodeToString(char[] input) {
        for (int i = 0, inputLength = input.length; i < inputLength; i++) {
            char c = input[i];
            int mask;

            switch (i % 5) {
                case 0:
                    mask = 26;
                    break;
                case 1:
                    mask = 94;
                    break;
                case 2:
                    mask = 42;
                    break;
                case 3:
                    mask = 19;
                    break;
                default:
                    mask = 12;
                    break;
            }

            input[i] = (char) (c ^ mask);
        }

        return new String(input).intern();
    }
}
