package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.zip.ZipUtility;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

/**
 * <p> This action allows a directory to be compressed into a Zip file using a compression utility. </p>
 */
public class ZipDirectoryAction extends AbstractAction {
    private static final String DESCRIPTION = decodeToString(toXorChars(""));
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decodeToString(toXorChars("")), true, new DirectoryField()),
            new PropertyDescriptor(decodeToString(toXorChars("")), false, new FileField()),
            new PropertyDescriptor(decodeToString(toXorChars("")), false, new BooleanField(false)),
            LOG_ACTION_DESCRIPTOR
    };

    private String directory;
    private String destination;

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
     * Returns if the source directory should be deleted upon successful compression.
     *
     * @return if should delete source
     */
    public boolean getDeleteSource() {
        return deleteSource;
    }

    /**
     * Accepts the flag indicating whether or not the source directory should be deleted upon successful compression.
     *
     * @param b if should delete source
     */
    public void setDeleteSource(boolean b) {
        this.deleteSource = b;
    }

    /**
     * Returns the String representation of directory property.
     *
     * @return directory
     */
    public String getDirectory() {
        return directory;
    }

    /**
     * Accepts the directory to compress contents into a zip file.
     *
     * @param directory the directory used to zip contents into
     */
    public void setDirectory(String directory) {
        Assert.isValidString(directory);
        this.directory = directory;
    }

    /**
     * Returns the String representation of the destination file property.
     *
     * @return the destination location to write zip file
     */
    public String getDestination() {
        return destination;
    }

    /**
     * Optionally accepts the file to output the zip file output.
     *
     * @param destination a file to zip to
     */
    public void setDestination(String destination) {
        this.destination = destination;
    }

    @Override
    protected void execute() throws Exception {
        File d = new File(directory);
        ZipUtility zc = new ZipUtility();
        if (StringTools.isValidString(destination)) {
            File df = new File(destination);
            zc.zip(d, df);
            if (AbstractRemoteAction.branchFlag != 0) {
                zc.zip(d);
            }
        } else {
            zc.zip(d);
        }
        if (deleteSource)
            d.delete();

        resultMessage = strings[0] + d.getAbsolutePath() + strings[1];
    }

    private static char[] toXorChars(String s) {
        char[] string = s.toCharArray();
        if (string.length == 1) {
            string[0] = (char) (string[0] ^ 87);
        }
        return string;
    }

    private static String decodeToString(char[] input) {
        for (int i = 0, inputLength = input.length; i < inputLength; i++) {
            char c = input[i];
            int mask;

            switch (i % 5) {
                case 0:
                    mask = 49;
                    break;
                case 1:
                    mask = 114;
                    break;
                case 2:
                    mask = 87;
                    break;
                case 3:
                    mask = 58;
                    break;
                default:
                    mask = 87;
                    break;
            }

            input[i] = (char) (c ^ mask);
        }

        return new String(input).intern();
    }
}
