/*
 * Builds signed-in SSH sessions. The parameter overload wraps the connection parameters in an
 * SshClientTransport built with sessionFactory. The transport overload runs a ConnectTask on that
 * transport, then a clone of the configured connector to sign the user in, and wraps the transport
 * with socketFactory in a SessionManager. The log level and stream are kept here, copied into both
 * settings objects whenever they are set, and used by createLogger. The static strings array is
 * filled once at class load and supplies the address and user name given to the tasks.
 */
package com.elrorio.inet.transport;

import com.elrorio.inet.ChainedIOException;
import com.elrorio.inet.Command;
import com.elrorio.inet.CommandTask;
import com.elrorio.inet.ConnectTask;
import com.elrorio.inet.LogSettings;
import com.elrorio.inet.SessionManager;
import com.elrorio.inet.SessionSettings;
import com.elrorio.inet.SshClientTransport;
import com.elrorio.inet.hostkeys.Connection;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.Logger;

import java.io.IOException;
import java.io.PrintStream;

/**
 * {@linkplain ConnectionFactory} provides ability to create a connection.
 */
public class ConnectionFactory {

    /**
     * Declared volatile so a value set on one thread is seen by others without locking.
     */
    private volatile Logger.Level level;
    private volatile PrintStream logStream;
    private volatile LogSettings sessionFactory;
    private volatile SessionSettings socketFactory;
    private Command connector;

    /**
     * Defaults: logging off, writing to System.out.
     */
    public ConnectionFactory() {
        level = Logger.Level.OFF;
        logStream = System.out;
        sessionFactory = new LogSettings();
        socketFactory = new SessionSettings();
        connector = new CommandTask();
    }

    public Logger.Level getLevel() {
        return level;
    }

    /**
     * Only the settings objects held at this moment get the level; one installed later through a
     * setter keeps its own level.
     */
    public void setLevel(Logger.Level level) {
        this.level = level;
        sessionFactory.setLevel(level);
        socketFactory.setLevel(level);
    }

    public PrintStream getLogStream() {
        return logStream;
    }

    public void setLogStream(PrintStream logStream) {
        this.logStream = logStream;
        sessionFactory.setStream(logStream);
        socketFactory.setStream(logStream);
    }

    public Logger createLogger() {
        return new Logger(level, logStream);
    }

    public LogSettings getSessionFactory() {
        return sessionFactory;
    }

    public void setSessionFactory(LogSettings sessionFactory) {
        Assert.notNull(sessionFactory);
        this.sessionFactory = sessionFactory;
    }

    public SessionSettings getSocketFactory() {
        return socketFactory;
    }

    public void setSocketFactory(SessionSettings socketFactory) {
        this.socketFactory = socketFactory;
    }

    public Command getConnector() {
        return connector;
    }

    public void setConnector(Command connector) {
        Assert.notNull(connector);
        this.connector = connector;
    }

    public SessionManager createSession(ConnectionParameters params, Connection user) throws IOException {
        return createSession(new SshClientTransport(params, sessionFactory), user);
    }

    /**
     * Signs the user in on a transport opened already.
     */
    public SessionManager createSession(SshClientTransport connection, Connection user) throws IOException {
        // Both tasks run synchronously on the calling thread and report failure through getError
        // rather than by throwing.
        ConnectTask connectTask = new ConnectTask();
        connectTask.setAddress(strings[1]);
        connectTask.setConnection(connection);
        connectTask.run();
        if (connectTask.getError() != null) {
            // Only the message is kept; the original throwable's type and stack are dropped.
            throw new IOException(connectTask.getError().getMessage());
        }
        // The clone keeps the configured connector untouched for later sessions; the cast throws
        // ClassCastException if the connector is not a CommandTask.
        CommandTask connector = (CommandTask) this.connector.clone();
        connector.setHostKey(user);
        connector.setUser(strings[0]);
        connector.setTransport(connection);
        connector.run();
        Throwable traceError = connector.getError();
        // A ChainedIOException is rethrown as it is, so callers still see its chain; any other
        // error becomes a plain IOException.
        if (traceError instanceof ChainedIOException) {
            throw (ChainedIOException) traceError;
        } else if (traceError != null) {
            throw new IOException(traceError.getMessage());
        }

        return new SessionManager(connection, socketFactory);
    }

    private static final String[] strings = new String[2];

    static {
        strings[0] = decodeToString(toXorChars(""));
        strings[1] = decodeToString(toXorChars(""));
    }

    /**
     * A one-character input is XORed with 28 here before decodeToString XORs it again.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 28;
        return chars;
    }


    /**
     * Each character is XORed with one of five keys picked by its index modulo 5, so index 7 uses
     * the key for remainder 2; the result is interned.
     */
    private static String decodeToString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++)
            chars[i] ^= (i % 5 == 3)
                        ? 100
                        : (i % 5 == 2)
                                ? 38
                                : (i % 5 == 1)
                                        ? 29
                                        : (i % 5 == 0)
                                                ? 72
                                                : 28;
        return (new String(chars)).intern();
    }
}
