/*
 * Turns the public string constants into the integer codes that TransferEngine and
 * ConnectionProfile setters take, and attaches a debug stream to an engine. Each setter compares
 * its argument with its constants in a fixed order, applies the first match and returns. A null or
 * unmatched argument leaves the target unchanged, because equals is called on the constant. The
 * class has only static members and cannot be instantiated.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.ConnectionProfile;
import com.elrorio.TransferEngine;

import java.io.PrintStream;

public class FtpSyncTools {
    /**
     * Callers are compared with equals, so any equal string selects a mode, not only these
     * interned instances.
     */
    public static final String SYNC_TIMESTAMP = unscrambleToString(scrambleToChars(""));
    public static final String SYNC_FILESIZE = unscrambleToString(scrambleToChars(""));
    public static final String SYNC_CHECKSUM = unscrambleToString(scrambleToChars(""));
    public static final String AUTO = unscrambleToString(scrambleToChars(""));
    public static final String ASCII = unscrambleToString(scrambleToChars(""));
    public static final String BINARY = unscrambleToString(scrambleToChars(""));
    public static final String FTP_REGULAR = unscrambleToString(scrambleToChars(""));
    public static final String SFTP_SSH = unscrambleToString(scrambleToChars(""));
    public static final String FTP_SSL = unscrambleToString(scrambleToChars(""));
    public static final String FTP_IMPLICIT = unscrambleToString(scrambleToChars(""));

    public static void setSynchronizationMode(TransferEngine engine, String synchronization) {
        // For example, SYNC_CHECKSUM fails the first two tests and calls setConnectionMode(2).
        if (SYNC_FILESIZE.equals(synchronization)) {
            engine.setConnectionMode(1);
            return;
        }
        if (SYNC_TIMESTAMP.equals(synchronization)) {
            engine.setConnectionMode(0);
            return;
        }
        if (SYNC_CHECKSUM.equals(synchronization)) {
            engine.setConnectionMode(2);
        }
    }

    public static void setTransferMode(TransferEngine engine, String transferMode) {
        // The codes do not follow the order of the tests: AUTO is tested second but gives 0, and
        // BINARY gives 2.
        if (ASCII.equals(transferMode)) {
            engine.setTransferMode(1);
            return;
        }
        if (AUTO.equals(transferMode)) {
            engine.setTransferMode(0);
            return;
        }
        if (BINARY.equals(transferMode)) {
            engine.setTransferMode(2);
        }
    }

    public static void setConnectionType(ConnectionProfile connectionProfile, String connectionType) {
        // FTP_IMPLICIT is tested last but maps to protocol 1, and SFTP_SSH maps to 3.
        if (FTP_REGULAR.equals(connectionType)) {
            connectionProfile.setProtocol(0);
            return;
        }
        if (SFTP_SSH.equals(connectionType)) {
            connectionProfile.setProtocol(3);
            return;
        }
        if (FTP_SSL.equals(connectionType)) {
            connectionProfile.setProtocol(2);
            return;
        }
        if (FTP_IMPLICIT.equals(connectionType)) {
            connectionProfile.setProtocol(1);
        }
    }

    public static void setDebugStream(TransferEngine engine, PrintStream debugPrintStream) {
        // A null stream leaves the engine's debug flag and log stream as they were; it does not
        // switch debugging off.
        if (debugPrintStream != null) {
            engine.setDebug(true);
            engine.setLogStream(debugPrintStream);
        }
    }

    private FtpSyncTools() {
    }

    private static char[] scrambleToChars(String input) {
        // Only a one-character input is changed, by an XOR with 8; longer input passes through
        // unchanged.
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 8;
        }
        return chars;
    }

    // XORs each char in place with a repeating five-value key
    private static String unscrambleToString(char[] input) {
        int i = 0;
        // Each character is XORed with the key for its position modulo 5; the interned result lets
        // equal constants share one instance.
        for (int j = input.length; i < j; ++i) {
            switch (i % 5) {
                case 3:
                    input[i] ^= 88;
                    break;
                case 1:
                    input[i] ^= 17;
                    break;
                case 2:
                    input[i] ^= 36;
                    break;
                case 0:
                    input[i] ^= 79;
                    break;
                case 4:
                    input[i] ^= 8;
                    break;
            }
        }
        return (new String(input)).intern();
    }
}
