package com.elrorio.inet;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.util.Assert;

import java.io.IOException;

/**
 * The data channel that a session's client asked for: the server listens for it (passive) or
 * connects to the client (active) on the given port.
 */
public class DataConnectionInfo
{
    private final Connector connector;

    /**
     * Only describes the channel: openConnection goes through the connector alone.
     */
    private final int port;

    private final boolean passive;

    public DataConnectionInfo(Connector connector, int port, boolean passive)
    {
        Assert.notNull(connector);
        this.connector = connector;
        this.port = port;
        this.passive = passive;
    }

    public boolean isPassive()
    {
        return passive;
    }

    public int getPort()
    {
        return port;
    }

    /**
     * Opens the data connection; the channel serves this one connection.
     *
     * @return the data connection
     * @throws IOException if it can't be opened
     */
    public Connection openConnection() throws IOException
    {
        try
        {
            // The connector is closed whether the open succeeds or throws, so each info serves one
            // connection.
            return connector.openConnection();
        }
        finally
        {
            connector.close();
        }
    }
}
