/*
 * Compresses one file with GzipCompressor and can delete the source afterwards. When a destination
 * file is given it writes there; otherwise it calls GzipCompressor.compress on the source alone.
 * Setters hold the options, execute does the work and writes resultMessage, and the static block
 * decodes the description, labels and message parts.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.compression.GzipCompressor;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class GzipFileAction extends AbstractAction {

    private static final String DESCRIPTION = decodeToString(toXorChars(""));

    private static final PropertyDescriptor[] DESCRIPTORS;
    private String file;
    /**
     * This value is optional: null or a blank value makes execute fall back to
     * compress(sourceFile).
     */
    private String destinationFile;
    private boolean deleteSource;
    private static final String[] strings;

    public GzipFileAction() {
        deleteSource = false;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public boolean getDeleteSource() {
        return deleteSource;
    }

    public void setDeleteSource(boolean flag) {
        deleteSource = flag;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String s) {
        Assert.isValidString(s);
        file = s;
    }

    public String getDestinationFile() {
        return destinationFile;
    }

    public void setDestinationFile(String destinationFile) {
        // Unlike setFile, this setter accepts null or blank values, which execute treats as no
        // destination.
        this.destinationFile = destinationFile;
    }

    protected void execute()
            throws Exception {
        File sourceFile = new File(file);
        GzipCompressor gzipper = new GzipCompressor();
        // Blank means whitespace only: "  " trims to length 0 and takes the else branch.
        if(destinationFile != null && destinationFile.trim().length() > 0) {
            File destFile = new File(destinationFile);
            gzipper.compressTo(sourceFile, destFile);
            if(AbstractRemoteAction.branchFlag != 0)
                gzipper.compress(sourceFile);
        } else {
            gzipper.compress(sourceFile);
        }
        // Runs only after compression returns without throwing. The boolean from File.delete is
        // not checked, so a failed delete still ends in the success message.
        if(deleteSource)
            sourceFile.delete();
        resultMessage = (new StringBuilder()).append(strings[1]).append(sourceFile.getAbsolutePath()).append(strings[0]).toString(); 
    }

    /**
     * Turns the literal into a mutable array; a one-char array gets an extra XOR with 16 here, on
     * top of the 104 that decodeToString applies at index 0.
     */
    private static char[] toXorChars(String s) {
        char[] xor = s.toCharArray();
        if(xor.length == 1)
            xor[0] ^= 16;
        return xor;
    }

    // XOR-decodes an obfuscated string literal with a repeating 5-char key
    private static String decodeToString(char[] s) {
        // Changes the passed array in place, picking the key by index modulo 5. The result is
        // interned, so equal texts share one instance.
        for(int i = 0; i < s.length; i++)
            switch(i % 5) {
                case 0:
                    s[i] ^= 104;
                    break;

                case 1:
                    s[i] ^= 39;
                    break;

                case 2:
                    s[i] ^= 124;
                    break;

                case 3:
                    s[i] ^= 69;
                    break;

                case 4:
                    s[i] ^= 16;
                    break;
            }

        return (new String(s)).intern();
    }


    static {
        // Builds three descriptors plus LOG_ACTION_DESCRIPTOR. Only the first is flagged true, and
        // the two file fields differ only in that flag.
        DESCRIPTORS = (new PropertyDescriptor[] {
                new PropertyDescriptor(decodeToString(toXorChars("")), true, new FileField()), new PropertyDescriptor(decodeToString(toXorChars("")), false, new FileField()), new PropertyDescriptor(decodeToString(toXorChars("")), false, new BooleanField(false)), LOG_ACTION_DESCRIPTOR
        });
        // Both parts are decoded into a local array before the final field is assigned.
        String as[] = new String[2];
        as[0] = decodeToString(toXorChars(""));
        as[1] = decodeToString(toXorChars(""));
        strings = as;
    }
}
