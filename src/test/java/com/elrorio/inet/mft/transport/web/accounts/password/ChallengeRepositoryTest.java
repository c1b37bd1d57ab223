/*
 * Checks that a challenge repository keeps its state through a DataFile. A repository puts two
 * challenges, removes one and stores; a second repository built on the same MemoryFile then reads
 * back only the kept challenge. The two repositories share nothing except the object that
 * MemoryFile holds in its field.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.elrorio.util.serialization.DataFile;

import java.util.Date;

import org.junit.jupiter.api.Test;

public class ChallengeRepositoryTest {

    /** A data file kept in memory. */
    public static class MemoryFile implements DataFile<Object> {
        /**
         * Null until the first write, so isAvailable is false on a fresh file and true once a
         * non-null object has been written.
         */
        Object data;

        public boolean isAvailable() {
            return data != null;
        }

        public void write(Object data) {
            this.data = data;
        }

        public Object read() {
            return data;
        }
    }

    @Test
    void storedChallengeOutlivesARestartAndRemovedOneDoesNot() throws Exception {
        MemoryFile file = new MemoryFile();
        ChallengeRepository repository = new ChallengeRepository(file);
        Challenge kept = new Challenge("a1");
        kept.setDomain("dom");
        kept.setLogin("joe");
        kept.setExpirationDate(new Date(0));
        repository.put(kept);
        repository.put(new Challenge("b2"));
        // Removing b2 before store leaves only a1 in what is written, which the null check on the
        // reloaded repository depends on.
        repository.remove("b2");
        repository.store();

        // Nothing but the stored object links this repository to the first one, as after a
        // restart.
        ChallengeRepository reloaded = new ChallengeRepository(file);

        assertEquals("joe", reloaded.get("a1").getLogin());
        assertNull(reloaded.get("b2"));
    }
}
