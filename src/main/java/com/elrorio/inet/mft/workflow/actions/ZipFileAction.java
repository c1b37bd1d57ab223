package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.zip.ZipUtility;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

/**
 * <p> This action allows a file to be compressed into a Zip file using a compression utility. </p>
 */
public class ZipFileAction extends AbstractAction {
    private static final String DESCRIPTION = decodeToString(toXorChars(""));
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decodeToString(toXorChars("")), true, new FileField()),
            new PropertyDescriptor(decodeToString(toXorChars("")), false, new FileField()),
            new PropertyDescriptor(decodeToString(toXorChars("")), false, new BooleanField(false)),
            LOG_ACTION_DESCRIPTOR
    };

    private String file;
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
     * Returns if the source file should be deleted upon successful compression.
     *
     * @return if should delete source
     */
    public boolean getDeleteSource() {
        return deleteSource;
    }

    /**
     * Accepts the flag indicating whether or not file should be deleted upon successful compression.
     *
     * @param b if should delete source
     */
    public void setDeleteSource(boolean b) {
        this.deleteSource = b;
    }

    /**
     * Returns the String representation of the file property that is to be zipped.
     *
     * @return file to be zipped
     */
    public String getFile() {
        return file;
    }

    /**
     * Accepts the file to be zipped.
     *
     * @param file the file to be zipped
     */
    public void setFile(String file) {
        Assert.isValidString(file);
        this.file = file;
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
        File f = new File(file);
        ZipUtility zc = new ZipUtility();
        if (StringTools.isValidString(destination)) {
            File df = new File(destination);
            zc.zip(f, df);
            if (AbstractRemoteAction.branchFlag != 0) {
                zc.zip(f);
            }
        } else {
            zc.zip(f);
        }
        if (deleteSource)
            f.delete();

        resultMessage = strings[0] + f.getAbsolutePath() + strings[1];
    }

    private static char[] toXorChars(String s) {
        char[] string = s.toCharArray();
        if (string.length == 1) {
            string[0] = (char) (string[0] ^ 71);
        }
        return string;
    }

    private static String decodeToString(char[] input) {
        for (int i = 0, inputLength = input.length; i < inputLength; i++) {
            char c = input[i];
            int mask;

            switch (i % 5) {
                case 0:
                    mask = 124;
                    break;
                case 1:
                    mask = 4;
                    break;
                case 2:
                    mask = 14;
                    break;
                case 3:
                    mask = 96;
                    break;
                default:
                    mask = 71;
                    break;
            }

            input[i] = (char) (c ^ mask);
        }

        return new String(input).intern();
    }
}
