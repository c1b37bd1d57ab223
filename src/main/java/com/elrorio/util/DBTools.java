package com.elrorio.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Database resource helper.
 *
 */
public final class DBTools
{
    private static final String[] messages;

    static {
        messages = new String[]{
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars(""))
        };
    }

    /**
     * Loads the named database driver class specified by name. Once loaded,
     * the driver is ready to be allocated connections.
     *
     * @param className the name of the driver class to load
     * @throws IllegalArgumentException if a class with the specified name could not be found
     */
    public static void initDriver(String className)
    {
        try {
            Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Uses the specified database parameters to create a new database connection. Once obtained
     * the connection should be closed using the {@link #close(Connection)} within a finally
     * clause.
     *
     * @param url the uri identifying the database to connect to
     * @param user the database user name
     * @param password the user password
     * @return a new database connection
     * @throws SQLException if a database access error occurs
     */
    public static Connection getConnection(String url, String user, String password) throws SQLException
    {
        return(DriverManager.getConnection(url, user, password));
    }

    /**
     * Ensures the specified connection is closed, catching and logging any {@link Exception}
     * which is thrown. The <code>connection</code> parameter may be <code>null</code> but this
     * method will do nothing in this case.
     *
     * @param connection the connection to close
     */
    public static void close(Connection connection)
    {
        if (connection == null) return;
        try {
            connection.close();
        } catch (Exception e) {
            Logger.getLogger(messages[0]).log(Level.WARNING, messages[4], e);
        }
    }

    /**
     * Ensures the specified statement is closed, catching and logging any {@link Exception}
     * which is thrown. The <code>statement</code> parameter may be <code>null</code> but this
     * method will do nothing in this case.
     *
     * @param statement the statement to close
     */
    public static void close(Statement statement)
    {
        if (statement == null) return;
        try {
            statement.close();
        } catch (Exception e) {
            Logger.getLogger(messages[0]).log(Level.WARNING, messages[3], e);
        }
    }

    /**
     * Ensures the specified result set is closed, catching and logging any {@link Exception}
     * which is thrown. The <code>resultSet</code> parameter may be <code>null</code> but this
     * method will do nothing in this case.
     *
     * @param resultSet the result set to close
     */
    public static void close(ResultSet resultSet)
    {
        if (resultSet == null) return;
        try {
            resultSet.close();
        } catch (Exception e) {
            Logger.getLogger(messages[0]).log(Level.WARNING, messages[1], e);
        }
    }

    /**
     * Rolls back the specified connection to its previous state, catching and logging any
     * {@link Throwable} which is thrown.
     *
     * @param connection the connection to roll back
     */
    public static void rollback(Connection connection)
    {
        if (connection == null) return;
        try {
            connection.rollback();
        } catch (Throwable throwable) {
            Logger.getLogger(messages[0]).log(Level.WARNING, messages[2], throwable);
        }
    }

    /**
     * Not instantiable.
     */
    private DBTools()
    {
    }

    /**
     * Utility method to close multiple resources suppressing any exceptions which
     * may occur.
     *
     * @param resultSet the result set to close
     * @param statement the statement to close
     * @param connection the data connection to close
     *
     * @see #rollback(Connection)
     * @see #close(Connection)
     * @see #close(Statement)
     * @see #close(ResultSet)
     */
    public static void close(ResultSet resultSet, Statement statement, Connection connection)
    {
        close(resultSet);
        close(statement);
        close(connection);
    }

    private static char[] toXorChars(String string)
    {
        char[] temp = string.toCharArray();
        if (temp.length == 1) temp[0] ^= 0x18;

        return temp;
    }

    /**
     * Reverses the XOR masking applied to the stored text.
     */
    private static String decode(char[] chars)
    {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 6; break;
                case 1: key = 75; break;
                case 2: key = 127; break;
                case 3: key = 99; break;
                default: key = 24; break;
            }
            chars[i] ^= key;
        }

        return new String(chars).intern();
    }
}
