package com.elrorio.inet.mft.management.client;

import java.io.IOException;

/**
 * Where the administration client keeps its own appearance settings between runs.
 */
public interface ClientConfigurationStore {

    /**
     * A failure to read is reported as an IOException.
     */
    ClientConfiguration load() throws IOException;

    /**
     * A failure to write is reported as an IOException.
     */
    void save(ClientConfiguration configuration) throws IOException;
}
