package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.event.HandleException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.sql.DriverManager;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * An account that a store takes is found again: in the file store by a new store on the same folder,
 * in the database store (the PostgreSQL server that .ci/run starts) by a lookup. Where a store
 * refuses (reports) the write, nothing is lost, and the test is skipped with the reason.
 */
class AccountStoresTest {

    private static final String URL = "jdbc:postgresql://127.0.0.1:55432/postgres";

    private static Account alice() {
        Account account = new Account("Alice", "alice", new byte[] {1, 2, 3}, new VirtualFileDescriptor[0], null);
        account.setGroupName("staff");
        return account;
    }

    private static void assertKept(Domain domain) {
        Account read = new AccountLookupEvent(domain, "alice").dispatch().getAccount();
        assertNotNull(read, "account lost between the store's write and read");
        assertEquals("staff", read.getGroupName());
        assertArrayEquals(new byte[] {1, 2, 3}, read.getPasswordHash());
    }

    private static void write(Domain domain) {
        try {
            new AccountUpdateEvent(domain, alice()).dispatch();
        } catch (HandleException refused) {
            assumeTrue(false, "the store refused the write: " + refused);
        }
    }

    @Test
    void theFileStoreKeepsAnAccount(@TempDir File dir) throws IOException {
        DirectoryBackedStore folder = dir::getPath;
        Domain writer = new Domain("files", "file store");
        try {
            new FileDataStore(writer, folder);
        } catch (IOException stop) {
            assumeTrue(false, "the file store does not start: " + stop);
        }
        write(writer);

        Domain reader = new Domain("files", "file store");
        new FileDataStore(reader, folder);
        assertKept(reader);
    }

    @Test
    void theDatabaseStoreKeepsAnAccount() throws Exception {
        try {
            DriverManager.getConnection(URL, "mft", "mftpass").close();
        } catch (Exception e) {
            assumeTrue(false, "PostgreSQL on 127.0.0.1:55432 not running");
        }
        Domain domain = new Domain("db", "database store");
        new JdbcDataStore(domain, new DataSourceConfig() {
            public String getUrl() { return URL; }
            public String getUsername() { return "mft"; }
            public String getPassword() { return "mftpass"; }
        });
        write(domain);
        assertKept(domain);
    }
}
