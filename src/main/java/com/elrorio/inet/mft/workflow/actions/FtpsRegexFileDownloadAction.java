/*
 * Downloads each remote file whose name matches a regular expression from one FTPS directory into
 * a local directory, and retries the whole session a configured number of times. execute connects
 * and lists the matching entries once. It then takes entries off the end of that list, skips any
 * name that would resolve outside the local directory, downloads the file and can verify a
 * checksum. The list survives a failed attempt, so a retry carries on with the entries not yet
 * taken. The description, property labels and message parts are built in the static block by
 * toKeyChars and decryptString.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp2.FtpException;
import com.elrorio.inet.ftp2.FtpListingEntry;
import com.elrorio.inet.r.FtpsClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class FtpsRegexFileDownloadAction extends AbstractFtpsAction {

    private static final String DESCRIPTION = decryptString(toKeyChars(""));

    private static final PropertyDescriptor[] DESCRIPTORS;
    private String localDirectory;
    private String regularExpression;
    private String remoteDirectory;
    private boolean performChecksum;
    /**
     * Counts retries after the first attempt: 0 gives one attempt, 2 gives three, and a negative
     * value makes execute return without ever connecting.
     */
    private int retryLimit;
    /**
     * Holds three texts: index 0 is the feature name checked before a checksum is verified, and
     * indexes 2 and 1 go before and after the expression in the result message.
     */
    private static final String[] strings;


    public FtpsRegexFileDownloadAction() {
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setLocalDirectory(String s) {
        localDirectory = s;
    }

    public String getLocalDirectory() {
        return localDirectory;
    }

    public void setPerformChecksum(boolean flag) {
        performChecksum = flag;
    }

    public boolean getPerformChecksum() {
        return performChecksum;
    }

    public void setRegularExpression(String s) {
        regularExpression = s;
    }

    public String getRegularExpression() {
        return regularExpression;
    }

    public void setRemoteDirectory(String s) {
        remoteDirectory = s;
    }

    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    public void setRetryLimit(int i) {
        retryLimit = i;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    protected void execute()
            throws Exception {
        // One client serves every attempt. Each attempt reconnects it and disconnects it in the
        // inner finally, and the outer finally closes its connection once at the very end.
        FtpsClient fc = createFtps();
        List fxList = null;
        try {
            for (int retryCount = 0; retryCount <= retryLimit; retryCount++) {
                try {
                    fc.connect();
                    fc.setDir(remoteDirectory);
                    fc.setLocalDir(new File(localDirectory));
                    setTransferMode(fc);
                    // The server is listed only on the first attempt that gets this far; later
                    // attempts reuse the shrinking list, so entries already taken are not fetched
                    // again.
                    fxList = initFileList(fc, fxList);
                    do {
                        if(fxList.isEmpty())
                            break;
                        // Taking from the end avoids shifting the list. An entry is removed before
                        // its download starts, so it is no longer in the list a retry works
                        // through.
                        FtpListingEntry entry = (FtpListingEntry)fxList.remove(fxList.size() - 1);
                        // Names such as ".." or "../x", which would land outside the local
                        // directory, are skipped without any error.
                        if(!isInLocalDirectory(entry.getName()))
                            continue;
                        File file = new File((new StringBuilder()).append(localDirectory).append("").append(entry.getName()).toString());
                        downloadFile(retryCount, fc, entry, file);
                        // The check runs after the download, so the checksum covers the finished
                        // local file.
                        checkIntegrity(fc, file, entry);
                    } while(AbstractRemoteAction.branchFlag == 0);
                    resultMessage = (new StringBuilder()).append(strings[2]).append(regularExpression).append(strings[1]).toString();
                    return;
                }
                catch(Exception e) {
                    // Only the last attempt rethrows. Earlier failures wait retryInterval seconds
                    // (60 gives a 60000 ms sleep), and an interrupt just ends that wait early.
                    if(retryCount == retryLimit)
                        throw e;
                    if(retryCount < retryLimit)
                        try {
                            Thread.sleep(retryInterval * 1000);
                        }
                        catch(InterruptedException ignore) {
                        }
                }
                finally {
                    // This also runs on success, because the return above still passes through
                    // this finally.
                    fc.disconnect();
                }
                if(AbstractRemoteAction.branchFlag != 0)
                    break;
            }
        }
        finally {
            IOTools.close(fc.getConnection());
        }
        return;
    }

    /**
     * Both paths are resolved canonically, so ".." segments and symbolic links are followed before
     * the comparison. With base /data/in, "a.txt" gives /data/in/a.txt and passes, "../x" gives
     * /data/x and fails, and "." gives the base itself and fails. Path.startsWith compares whole
     * name elements, so /data/inbox does not count as inside /data/in.
     */
    private boolean isInLocalDirectory(String name)
            throws IOException {
        if(name == null)
            return false;
        File base = new File(localDirectory).getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        return !target.equals(base) && target.toPath().startsWith(base.toPath());
    }

    /**
     * An existing list is returned untouched, and the server is asked only when there is none yet.
     * Collections.list copies the enumeration into an ArrayList, which gives execute a list it can
     * remove from.
     */
    private List initFileList(FtpsClient fc, List fxList)
            throws FtpException {
        if(fxList == null)
            fxList = Collections.list(fc.getDirListingRegex(regularExpression));
        return fxList;
    }

    private void downloadFile(int retryCount, FtpsClient fc, FtpListingEntry entry, File file)
            throws FtpException {
        // on a retry, try to resume from the local file's current length first
        if(retryCount > 0) {
            // A local file that already holds 4096 bytes asks for the rest from offset 4096.
            try {
                fc.resumeDownload(entry.getName(), file.length());
            }
            catch(Exception e) {
                // If resuming throws for any reason, the whole file is downloaded again.
                fc.download(entry.getName(), entry.getName());
                if(AbstractRemoteAction.branchFlag != 0)
                    fc.download(entry.getName(), entry.getName());
            }
        } else
            fc.download(entry.getName(), entry.getName());
        // The reported length is read from the local file after the transfer finishes.
        fireExternalFileDownloaded(file.getAbsolutePath(), file.getName(), file.length());
    }

    private void checkIntegrity(FtpsClient fc, File file, FtpListingEntry entry)
            throws FtpException {
        // Verification is skipped without error when performChecksum is off or when the server
        // does not report the feature named by strings[0].
        if(performChecksum && fc.isFeatureSupported(strings[0]))
            fc.verifyChecksum(file, entry.getName());
    }

    /**
     * Turns the literal into a mutable array for decryptString. A one-char array gets an extra XOR
     * with 90 here, on top of the 47 that decryptString applies at index 0.
     */
    private static char[] toKeyChars(String s) {
        char[] pwd = s.toCharArray();
        if(pwd.length == 1)
            pwd[0] ^= 90;
        return pwd;
    }

    // XOR-decodes an obfuscated string literal with a repeating 5-char key
    private static String decryptString(char[] s) {
        // Changes the passed array in place. The key is picked by index modulo 5, so index 7 uses
        // the case 2 value.
        for(int i = 0; i < s.length; i++)
            switch(i % 5) {
                case 0:
                    s[i] ^= 47;
                    break;

                case 1:
                    s[i] ^= 126;
                    break;

                case 2:
                    s[i] ^= 93;
                    break;

                case 3:
                    s[i] ^= 96;
                    break;

                case 4:
                    s[i] ^= 90;
                    break;
            }

        // Interning makes equal decoded texts share one String instance.
        return (new String(s)).intern();
    }

    static {
        // Builds fourteen descriptors here plus the shared LOG_ACTION_DESCRIPTOR. The boolean flag
        // is true for all but the tenth and fourteenth, and the directory field is the eighth
        // entry.
        DESCRIPTORS = (new PropertyDescriptor[] {
                new PropertyDescriptor(decryptString(toKeyChars("")), true), new PropertyDescriptor(decryptString(toKeyChars("")), true, new IntegerField(21, 1, 65535, 1)), new PropertyDescriptor(decryptString(toKeyChars("")), true), new PropertyDescriptor(decryptString(toKeyChars("")), true, new PasswordField()), new PropertyDescriptor(decryptString(toKeyChars("")), true, new BooleanField(true)), new PropertyDescriptor(decryptString(toKeyChars("")), true), new PropertyDescriptor(decryptString(toKeyChars("")), true), new PropertyDescriptor(decryptString(toKeyChars("")), true, new DirectoryField()), new PropertyDescriptor(decryptString(toKeyChars("")), true, new ChoiceField(new String[] {
                decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars(""))
        })), new PropertyDescriptor(decryptString(toKeyChars("")), false, new ChoiceField(new String[] {
                decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars(""))
        })), new PropertyDescriptor(decryptString(toKeyChars("")), true, new BooleanField(false)), new PropertyDescriptor(decryptString(toKeyChars("")), true, ChoiceField.createRangeChoice(0, 9)), new PropertyDescriptor(decryptString(toKeyChars("")), true, new IntegerField(60)), new PropertyDescriptor(decryptString(toKeyChars("")), false, new com.elrorio.util.reflection.types.FileField()), LOG_ACTION_DESCRIPTOR
        });
        // The texts are filled into a local array and assigned once, so the final field is set
        // only after all three are decoded.
        String as[] = new String[3];
        as[0] = decryptString(toKeyChars(""));
        as[1] = decryptString(toKeyChars(""));
        as[2] = decryptString(toKeyChars(""));
        strings = as;
    }
}
