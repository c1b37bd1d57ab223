/*
 * Keeps challenges in memory by id, loaded once from the data file at construction and written
 * back only when store is called. Get, put and remove touch only the in-memory map.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.util.Assert;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The lost-password challenges that were sent, by their id, kept in a data file.
 */
class ChallengeRepository {
    private final DataFile dataFile;
    private final Map challenges = new HashMap();

    ChallengeRepository(DataFile dataFile) throws IOException {
        Assert.notNull(dataFile);
        this.dataFile = dataFile;
        // A missing file or a null read leaves the map empty; otherwise the stored entries are
        // copied in.
        if (dataFile.isAvailable()) {
            Map stored = (Map) dataFile.read();
            if (stored != null) {
                challenges.putAll(stored);
            }
        }
    }

    Challenge get(String id) {
        return (Challenge) challenges.get(id);
    }

    /**
     * A challenge whose id is already present replaces the earlier one.
     */
    void put(Challenge challenge) {
        challenges.put(challenge.getId(), challenge);
    }

    void remove(String id) {
        challenges.remove(id);
    }

    void store() throws IOException {
        // A copy of the map is written, not the live map itself.
        dataFile.write(new HashMap(challenges));
    }
}
