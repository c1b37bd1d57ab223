package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * A network endpoint as a command carries it: the bytes of an address and a
 * port.
 */
public class SerializedObject {

    private final byte[] address;
    private final int port;

    /**
     * Creates the endpoint.
     * @param address the bytes of the address
     * @param port the port
     */
    public SerializedObject(byte[] address, int port) {
        // The address must not be null. The array is stored as given, not copied, and the port's
        // range is not checked.
        Assert.notNull(address);
        this.address = address;
        this.port = port;
    }

    /**
     * Returns the bytes of the address.
     * @return the address
     */
    public byte[] getAddress() {
        // Returns the stored array itself, so a caller's changes show in this endpoint.
        return address;
    }

    /**
     * Returns the port.
     * @return the port
     */
    public int getPort() {
        return port;
    }
}
