/*
 * Builds DataSource objects that share one URI and one set of credentials, each with its own list
 * of idle connections. getConnection takes the oldest idle connection that is still open, or opens
 * a new one through DriverManager, and returns it behind a proxy. Closing the proxy rolls back
 * uncommitted work, restores auto-commit and appends the real connection to the idle list.
 * Connections are therefore reused in first-in, first-out order.
 */
package com.elrorio.util.db;

import com.elrorio.util.Assert;

import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.LinkedList;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Creates data sources that connect through the JDBC driver manager and keep closed
 * connections for reuse.
 */
public class PooledDataSourceFactory {

    private final String uri;
    private final String username;
    private final String password;

    /**
     * Only the URI is checked. The username and password are passed on to DriverManager as they
     * are.
     */
    public PooledDataSourceFactory(String uri, String username, String password) {
        Assert.notNull(uri);
        this.uri = uri;
        this.username = username;
        this.password = password;
    }

    public String getUri() {
        return uri;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public DataSource create() {
        return new PooledDataSource();
    }

    private class PooledDataSource implements DataSource {

        /**
         * getConnection and release both use this list, possibly from different threads. Each
         * access holds the list's own monitor.
         */
        private final LinkedList<Connection> idle = new LinkedList<Connection>();
        private PrintWriter logWriter;
        private int loginTimeout;

        public Connection getConnection() throws SQLException {
            Connection connection = null;
            synchronized (idle) {
                while (connection == null && !idle.isEmpty()) {
                    Connection candidate = idle.removeFirst();
                    // An idle connection that has closed in the meantime is dropped, and the loop
                    // tries the next one.
                    if (candidate.isClosed()) continue;
                    connection = candidate;
                }
            }
            // The new connection is opened outside the lock, so a slow connect does not block
            // other threads that use the idle list.
            if (connection == null) {
                connection = DriverManager.getConnection(uri, username, password);
            }
            return pooled(connection);
        }

        /**
         * These connections bypass the pool. They are not proxied, so closing them really closes
         * them.
         */
        public Connection getConnection(String username, String password) throws SQLException {
            return DriverManager.getConnection(uri, username, password);
        }

        /**
         * Wraps the connection so that closing it gives it back to this pool.
         */
        private Connection pooled(final Connection connection) {
            return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
                    new Class[]{Connection.class}, new InvocationHandler() {
                        // Each handed-out proxy has its own flag. A second close is ignored, so
                        // the real connection is never appended to the idle list twice.
                        private boolean closed;

                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            String name = method.getName();
                            if (name.equals("close") && method.getParameterCount() == 0) {
                                if (!closed) {
                                    closed = true;
                                    release(connection);
                                }
                                return null;
                            }
                            if (name.equals("isClosed") && method.getParameterCount() == 0) {
                                // A proxy reports itself closed once it has been closed, or once
                                // the real connection has closed.
                                return closed || connection.isClosed();
                            }
                            // Once closed, every other call fails, so a stale proxy cannot reach a
                            // connection that has since been handed to someone else.
                            if (closed) {
                                throw new SQLException("Connection is closed");
                            }
                            try {
                                return method.invoke(connection, args);
                            } catch (InvocationTargetException e) {
                                // Reflection wraps what the driver threw. Unwrapping it lets
                                // callers see the driver's own SQLException.
                                throw e.getCause();
                            }
                        }
                    });
        }

        private void release(Connection connection) throws SQLException {
            if (connection.isClosed()) return;
            // Rolling back means the next user does not inherit an open transaction. If rollback
            // throws, the connection is not pooled and the exception comes out of close, while the
            // proxy stays marked closed.
            if (!connection.getAutoCommit()) {
                connection.rollback();
                connection.setAutoCommit(true);
            }
            synchronized (idle) {
                idle.addLast(connection);
            }
        }

        public PrintWriter getLogWriter() {
            return logWriter;
        }

        public void setLogWriter(PrintWriter out) {
            logWriter = out;
        }

        /**
         * The timeout is only stored and returned here.
         */
        public void setLoginTimeout(int seconds) {
            loginTimeout = seconds;
        }

        public int getLoginTimeout() {
            return loginTimeout;
        }

        public Logger getParentLogger() throws SQLFeatureNotSupportedException {
            throw new SQLFeatureNotSupportedException();
        }

        public <T> T unwrap(Class<T> iface) throws SQLException {
            throw new SQLException();
        }

        public boolean isWrapperFor(Class<?> iface) {
            return false;
        }
    }
}
