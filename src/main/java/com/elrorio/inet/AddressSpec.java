package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * Address and port of a data connection, with the protocol version of the address.
 */
public final class AddressSpec
{
    private final byte[] address;
    private final int port;
    private final ProtocolVersion version;

    /**
     * The array is kept as given, not copied, so later changes by the caller show through
     * getAddress.
     */
    public AddressSpec(byte[] address, int port, ProtocolVersion version)
    {
        Assert.notNull(address);
        Assert.notNull(version);
        this.address = address;
        this.port = port;
        this.version = version;
    }

    public byte[] getAddress()
    {
        return address;
    }

    public int getPort()
    {
        return port;
    }

    public ProtocolVersion getVersion()
    {
        return version;
    }
}
