package com.elrorio.inet.ftp2;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Asks the server for its extensions (FEAT, RFC 2389): the lines between the first and the last
 * line of the reply, one feature each.
 */
public class FtpFeatureCommand {

    private FtpClientListener listener;

    public void setListener(FtpClientListener listener) {
        this.listener = listener;
    }

    public String[] execute() throws FtpException {
        String reply = listener.sendLine("FEAT");
        Vector features = new Vector();
        // Splitting on CR and LF drops blank lines. For example, 211-Features, " MDTM", " SIZE",
        // 211 End yields MDTM and SIZE.
        StringTokenizer lines = new StringTokenizer(reply, "\r\n");
        while (lines.hasMoreTokens()) {
            String line = lines.nextToken();
            // feature lines start with a space; the first and last lines with the reply code
            if (line.startsWith(" ")) {
                features.addElement(line.trim());
            }
        }
        // An empty array when the server lists no features.
        return (String[]) features.toArray(new String[features.size()]);
    }
}
