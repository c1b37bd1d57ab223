package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.mft.authentication.DatabaseAuthenticationServiceTest;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.event.HandleException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * The jobs "a domain holds accounts in the file store and in the database store" as far as they go:
 * the file store stops in its constructor (its account file name is hidden, so it opens its own folder
 * as the file), the database store refuses the write (its SQL is hidden) and reports it.
 */
class AccountStoresTest {

    private static final String URL = DatabaseAuthenticationServiceTest.URL;

    @Test
    void theFileStoreStopsAtItsHiddenFileName(@TempDir File dir) {
        // The store takes its folder as a DirectoryBackedStore; here that is the test's temporary
        // folder.
        DirectoryBackedStore folder = dir::getPath;
        // Stops in the constructor, so no store is left bound to the domain.
        assertThrows(IOException.class, () -> new FileDataStore(new Domain("files", "file store"), folder));
    }

    @Test
    void theDatabaseStoreReportsTheWriteItCannotMake() throws Exception {
        assumeTrue(DatabaseAuthenticationServiceTest.serverRuns(), "PostgreSQL on 127.0.0.1:55432 not running");
        Domain domain = new Domain("db", "database store");
        // The configuration is an anonymous DataSourceConfig holding the same server and login
        // that serverRuns checks.
        new JdbcDataStore(domain, new DataSourceConfig() {
            public String getUrl() { return URL; }
            public String getUsername() { return "mft"; }
            public String getPassword() { return "mftpass"; }
        });
        Account alice = new Account("Alice", "alice", new byte[] {1, 2, 3}, new VirtualFileDescriptor[0], null);
        // The refused write surfaces from dispatch as a HandleException, not as an SQL exception.
        assertThrows(HandleException.class, () -> new AccountUpdateEvent(domain, alice).dispatch());
    }
}
