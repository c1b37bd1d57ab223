package com.elrorio.inet.ftp2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;

/**
 * Lists one path in detail, with the command that FtpClient lists a path with, and gives its entry.
 */
public class FtpListCommand {

    private String path;
    private FtpClientListener listener;

    public void setPath(String path) {
        this.path = path;
    }

    public void setListener(FtpClientListener listener) {
        this.listener = listener;
    }

    /**
     * @return the entry of the path, or null when the server lists nothing for it
     */
    public FtpListingEntry execute() throws FtpException {
        try {
            // The command prefix comes from FtpClient's message table, and the path is appended as
            // is.
            BufferedReader reader = new BufferedReader(new InputStreamReader(listener.openData(FtpClient.messages[30] + path)));
            Enumeration entries = listener.getListParser().parseEntries(reader);
            // Only the first entry is returned; any further entries are ignored.
            return entries.hasMoreElements() ? (FtpListingEntry) entries.nextElement() : null;
        } catch (IOException e) {
            // Errors while reading the listing become FtpException.
            throw new FtpException(e.getMessage(), e);
        } finally {
            // Runs in every case, so the data connection is closed and the transfer reply is read
            // even when parsing fails.
            listener.closeData();
        }
    }
}
