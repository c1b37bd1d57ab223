/*
 * Checks how the data source made by PooledDataSourceFactory reuses connections, using a fake JDBC
 * driver registered with DriverManager. The driver records a closed flag for every connection it
 * really opens, so the test can count physical connections and mark one as dropped by the
 * database. Its connections are proxies that answer only close, isClosed, getAutoCommit and
 * identity calls.
 */
package com.elrorio.util.db;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.DataSource;

import static org.junit.jupiter.api.Assertions.*;

class PooledDataSourceFactoryTest {

    /** The connections that the driver really opened, and whether each is closed. */
    private final List<boolean[]> opened = new ArrayList<boolean[]>();

    private final Driver driver = new Driver() {
        public Connection connect(String url, Properties info) {
            // The driver claims only jdbc:pooltest: URLs and returns null for any other, which is
            // how a JDBC driver declines a URL it does not handle.
            if (!acceptsURL(url)) return null;
            final boolean[] closed = new boolean[1];
            opened.add(closed);
            return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Connection.class},
                    (proxy, method, args) -> {
                        // Every other Connection method returns null, so what this test checks
                        // rests on these answers: isClosed reflects the flag, getAutoCommit
                        // reports true, and hashCode and equals use identity so the proxy behaves
                        // in hashed collections.
                        switch (method.getName()) {
                            case "close": closed[0] = true; return null;
                            case "isClosed": return closed[0];
                            case "getAutoCommit": return true;
                            case "hashCode": return System.identityHashCode(proxy);
                            case "equals": return proxy == args[0];
                            default: return null;
                        }
                    });
        }
        public boolean acceptsURL(String url) { return url.startsWith("jdbc:pooltest:"); }
        public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) { return new DriverPropertyInfo[0]; }
        public int getMajorVersion() { return 1; }
        public int getMinorVersion() { return 0; }
        public boolean jdbcCompliant() { return false; }
        public Logger getParentLogger() { return null; }
    };

    @AfterEach
    void deregister() throws SQLException {
        // DriverManager's registry is static, so the driver is removed after each test; each test
        // that needs it registers it again.
        DriverManager.deregisterDriver(driver);
    }

    @Test
    void aClosedConnectionIsGivenOutAgainAndNoLongerUsableByItsFormerHolder() throws Exception {
        DriverManager.registerDriver(driver);
        DataSource source = new PooledDataSourceFactory("jdbc:pooltest:db", "u", "p").create();

        Connection first = source.getConnection();
        Connection second = source.getConnection();
        assertEquals(2, opened.size());
        // Closing the handle marks it closed for its holder and makes later calls on it fail,
        // while the physical connection behind it stays open in the pool.
        first.close();
        assertTrue(first.isClosed());
        assertThrows(SQLException.class, () -> first.createStatement());
        assertFalse(opened.get(0)[0], "a pooled connection stays open");

        // The next request is served by the returned physical connection, so no third one is
        // opened.
        Connection third = source.getConnection();
        assertEquals(2, opened.size(), "the closed connection is reused");
        assertFalse(third.isClosed());

        // Setting the flag makes this proxy report closed. third still holds the first physical
        // connection, so once second is returned, both later requests open new connections and the
        // count reaches four: the dead one is not handed out.
        opened.get(1)[0] = true; // the database dropped the second connection
        second.close();
        source.getConnection();
        source.getConnection();
        assertEquals(4, opened.size(), "a dead connection is not given out again");
    }
}
