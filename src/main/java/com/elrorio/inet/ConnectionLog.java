package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps and logs what the two sides of a session told each other before the key exchange: the
 * version lines and the key exchange init packets. The local side's are the first, the peer's the
 * second.
 */
public class ConnectionLog
{
    /**
     * The class name prefix keeps these keys apart from the session's other options.
     */
    private static final String localVersionKey = ConnectionLog.class.getName() + ".localVersion";
    private static final String remoteVersionKey = ConnectionLog.class.getName() + ".remoteVersion";
    private static final Logger logger = Logger.getLogger(ConnectionLog.class.getName());

    protected ConnectionLog()
    {
    }

    /**
     * Keeps the version that this side sent.
     *
     * @param session session
     * @param version version
     */
    public static void logSent(Session session, VersionInfo version)
    {
        session.setOption(localVersionKey, version);
        logger.log(Level.FINE, "> {0}", version);
    }

    /**
     * Keeps the version that the peer sent.
     *
     * @param session session
     * @param version version
     */
    public static void logReceived(Session session, VersionInfo version)
    {
        session.setOption(remoteVersionKey, version);
        logger.log(Level.FINE, "< {0}", version);
    }

    /**
     * Records the peer's version, the same as logReceived.
     */
    public static void logVersion(Session session, VersionInfo version)
    {
        logReceived(session, version);
    }

    /**
     * Logs the lines that the peer sent before its version.
     *
     * @param session session
     * @param lines   lines
     */
    public static void logLines(Session session, String lines)
    {
        // lines must not be null; an empty string logs nothing.
        if (lines.length() > 0)
        {
            logger.log(Level.FINE, lines);
        }
    }

    /**
     * Returns the version that the peer sent.
     *
     * @param session session
     * @return version
     * @throws HandleException if the peer sent none yet
     */
    public static VersionInfo getVersion(Session session)
    {
        VersionInfo version = (VersionInfo) session.getOption(remoteVersionKey);
        if (version == null)
        {
            // The peer's version must be received before anything asks for it.
            throw new HandleException(remoteVersionKey, null);
        }
        return version;
    }

    /**
     * This side's version, or null if none was sent yet; unlike getVersion it doesn't throw.
     */
    public static VersionInfo getFirstVersion(Session session)
    {
        return (VersionInfo) session.getOption(localVersionKey);
    }

    /**
     * The peer's version; throws like getVersion if none arrived yet.
     */
    public static VersionInfo getSecondVersion(Session session)
    {
        return getVersion(session);
    }

    /**
     * Keeps this side's key exchange init packet.
     *
     * @param session session
     * @param data    the packet's payload
     */
    public static void setLocalExchangeData(Session session, byte[] data)
    {
        // Goes in the session's first byte slot; the peer's packet goes in the second and the
        // exchange hash in the third.
        SessionOptions.setFirstBytes(session, data);
    }

    /**
     * Keeps the peer's key exchange init packet.
     *
     * @param session session
     * @param data    the packet's payload
     */
    public static void setRemoteExchangeData(Session session, byte[] data)
    {
        SessionOptions.setSecondBytes(session, data);
    }

    /**
     * Keeps the exchange hash of the first key exchange: the session's id.
     *
     * @param session session
     * @param hash    exchange hash
     */
    public static void setFirstExchangeHash(Session session, byte[] hash)
    {
        SessionOptions.setThirdBytes(session, hash);
    }
}
