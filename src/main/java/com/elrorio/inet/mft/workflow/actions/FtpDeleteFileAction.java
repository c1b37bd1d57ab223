/*
 * Connects over FTP, optionally changes to a configured remote directory, and deletes either a
 * single named file or the files matched by a pattern, then sets resultMessage. The
 * regularExpression flag chooses deleteMatchingFiles or deleteFile, and the static branchFlag
 * decides whether the pattern path returns early. Disconnecting and closing the log stream happen
 * in a finally block, so they also run when a deletion throws.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp2.Connection2;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

public class FtpDeleteFileAction extends AbstractFtpAction {

    private static final String DESCRIPTION = decode(xorToCharArray(""));

    /**
     * Four message fragments: indexes 3 and 0 frame fileName after a pattern delete, and indexes 2
     * and 1 frame it after a single-file delete.
     */
    private static final String[] strings = new String[]{decode(xorToCharArray("")), decode(xorToCharArray("")), decode(xorToCharArray("")), decode(xorToCharArray(""))};

    /**
     * getPropertyDescriptors returns this array itself, so all instances share it.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decode(xorToCharArray("")), true),
            new PropertyDescriptor(decode(xorToCharArray("")), true, new IntegerField(21, 1, 65535, 1)),
            new PropertyDescriptor(decode(xorToCharArray("")), true),
            new PropertyDescriptor(decode(xorToCharArray("")), true, new PasswordField()),
            new PropertyDescriptor(decode(xorToCharArray("")), true, new BooleanField(true)),
            new PropertyDescriptor(decode(xorToCharArray("")), true),
            new PropertyDescriptor(decode(xorToCharArray("")), false),
            new PropertyDescriptor(decode(xorToCharArray("")), true, new BooleanField(false)),
            new PropertyDescriptor(decode(xorToCharArray("")), false, new FileField()),
            LOG_ACTION_DESCRIPTOR
    };
    private String fileName;
    private String remoteDirectory;
    /**
     * Defaults to false, so execute goes straight to deleteFile unless setRegularExpression(true)
     * is called.
     */
    private boolean regularExpression;

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setRegularExpression(boolean value) {
        regularExpression = value;
    }

    public boolean isRegularExpression() {
        return regularExpression;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    @Override
    protected void execute() throws Exception {
        Connection2 connection2 = createFtp();
        try {
            connection2.connect();
            // When isValidString rejects remoteDirectory, no setDir is issued and the deletion
            // runs in whatever directory connect left current.
            if (StringTools.isValidString(remoteDirectory)) {
                connection2.setDir(remoteDirectory);
            }
            // fileName serves as the pattern; with branchFlag zero execute returns here, otherwise
            // it goes on to deleteFile with the same text and replaces resultMessage.
            if (regularExpression) {
                connection2.deleteMatchingFiles(fileName);
                resultMessage = strings[3] + fileName + strings[0];
                if (AbstractRemoteAction.branchFlag == 0) {
                    return;
                }
            }
            connection2.deleteFile(fileName);
            // Set only after deleteFile returns; if deleteFile throws, the exception propagates
            // once the finally block has run.
            resultMessage = strings[2] + fileName + strings[1];
        } finally {
            connection2.disconnect();
            IOTools.close(connection2.getLogStream());
        }
    }


    /**
     * Copies the string and XORs it only when it is a single character; together with decode's
     * index-0 key 82, that character is XORed with 0x66 ^ 82 = 52 overall.
     */
    static private char[] xorToCharArray(String str) {
        char[] c = str.toCharArray();
        if (c.length == 1) {
            c[0] = (char) (c[0] ^ 0x66);
        }
        return c;
    }

    // Decodes an encoded string constant.
    static private String decode(char[] chars) {
        // Each char is XORed in place with a key chosen by index % 5; index 9 gives 9 % 5 = 4 and
        // key 102.
        final int n = chars.length;
        int i = 0;
        while (n > i) {
            final char c = chars[i];
            int b;
            switch (i % 5) {
                case 0:
                    b = 82;
                    break;
                case 1:
                    b = 17;
                    break;
                case 2:
                    b = 73;
                    break;
                case 3:
                    b = 105;
                    break;
                default:
                    b = 102;
                    break;
            }
            chars[i] = (char) (c ^ b);
            ++i;
        }
        return new String(chars).intern();
    }

}
