/*
 * Connects to an FTP server using a bounded retry loop, then downloads a remote directory into a
 * local one and records the result in resultMessage. retryLimit and the inherited retryInterval
 * control the connect retries here and are also passed to downloadDir along with performChecksum.
 * initTransferMode runs before the local target is set and the download starts. After the retry
 * loop, a finally block disconnects and closes the connection's log stream whether the download
 * succeeds or throws.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp2.Connection2;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class FtpDirDownloadAction extends AbstractFtpAction {

    private static final String DESCRIPTION = decode(xorToCharArray(""));

    /**
     * Suffix and prefix placed around remoteDirectory in resultMessage, with index 1 first.
     */
    private static final String[] strings = new String[]{decode(xorToCharArray("")), decode(xorToCharArray(""))};

    /**
     * Published in this order by getPropertyDescriptors, with the inherited LOG_ACTION_DESCRIPTOR
     * last; every instance shares the array.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decode(xorToCharArray("")), true),
            new PropertyDescriptor(decode(xorToCharArray("")), true, new IntegerField(21, 1, 65535, 1)),
            new PropertyDescriptor(decode(xorToCharArray("")), true),
            new PropertyDescriptor(decode(xorToCharArray("")), true, new PasswordField()),
            new PropertyDescriptor(decode(xorToCharArray("")), true, new BooleanField(true)),
            new PropertyDescriptor(decode(xorToCharArray("")), true, new DirectoryField()),
            new PropertyDescriptor(decode(xorToCharArray("")), true),
            new PropertyDescriptor(decode(xorToCharArray("")), false, new ChoiceField(new String[]{
                    decode(xorToCharArray("")),
                    decode(xorToCharArray("")),
                    decode(xorToCharArray(""))
            })),
            new PropertyDescriptor(decode(xorToCharArray("")), true, new BooleanField(false)),
            new PropertyDescriptor(decode(xorToCharArray("")), true, ChoiceField.createRangeChoice(0, 9)),
            new PropertyDescriptor(decode(xorToCharArray("")), true, new IntegerField(60)),
            new PropertyDescriptor(decode(xorToCharArray("")), false, new FileField()),
            LOG_ACTION_DESCRIPTOR
    };
    /**
     * Defaults to false and is only passed on to downloadDir.
     */
    private boolean performChecksum;
    /**
     * Defaults to 0, which allows exactly one connect attempt; a negative value skips the loop, so
     * connect is never called here.
     */
    private int retryLimit;
    private String remoteDirectory;
    private String localDirectory;

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    public void setLocalDirectory(String localDirectory) {
        this.localDirectory = localDirectory;
    }

    public String getLocalDirectory() {
        return localDirectory;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    public boolean getPerformChecksum() {
        return performChecksum;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    @Override
    protected void execute() throws Exception {
        Connection2 connection2 = createFtp();
        int counter = 0;
        // counter counts failed attempts. With retryLimit 2, attempts happen at counter 0, 1 and 2
        // with two sleeps between them, and a failure at counter 2 is rethrown.
        while (counter <= retryLimit) {
            try {
                connection2.connect();
            } catch (Exception e) {
                // The last allowed attempt disconnects before rethrowing because the finally block
                // below is not active yet.
                if (counter >= retryLimit) {
                    connection2.disconnect();
                    throw e;
                }
                // retryInterval is taken as seconds and multiplied by 1000 for Thread.sleep; an
                // interrupt during the wait ends execute with InterruptedException.
                Thread.sleep(retryInterval * 1000);
                counter++;
                // The loop retries only while branchFlag is zero; otherwise a failed attempt falls
                // through to the break and execution continues below.
                if (AbstractRemoteAction.branchFlag == 0) {
                    continue;
                }
            }
            // Reached after a successful connect, leaving the loop without changing counter.
            break;
        }
        try {
            initTransferMode(connection2);
            // A null localDirectory makes new File throw NullPointerException; that happens inside
            // the try, so the finally block still disconnects.
            connection2.setLocalDir(new File(localDirectory));
            connection2.downloadDir(remoteDirectory, retryLimit, retryInterval, performChecksum);
            // Set only if downloadDir returns without throwing.
            resultMessage = strings[1] + remoteDirectory + strings[0];
        } finally {
            connection2.disconnect();
            IOTools.close(connection2.getLogStream());
        }
    }

    /**
     * Copies the string and XORs it only when it is a single character; with decode's index-0 key
     * 100, that character is XORed by 0x15 ^ 100 = 113 overall.
     */
    static private char[] xorToCharArray(String str) {
        char[] c = str.toCharArray();
        if (c.length == 1) {
            c[0] = (char) (c[0] ^ 0x15);
        }
        return c;
    }

    // Decodes an encoded string constant.
    static private String decode(char[] chars) {
        // XORs each char in place with a key chosen by index % 5; index 6 gives 6 % 5 = 1 and key
        // 89.
        final int n = chars.length;
        int i = 0;
        while (n > i) {
            final char c = chars[i];
            int b;
            switch (i % 5) {
                case 0:
                    b = 100;
                    break;
                case 1:
                    b = 89;
                    break;
                case 2:
                    b = 94;
                    break;
                case 3:
                    b = 110;
                    break;
                default:
                    b = 21;
                    break;
            }
            chars[i] = (char) (c ^ b);
            ++i;
        }
        return new String(chars).intern();
    }
}
