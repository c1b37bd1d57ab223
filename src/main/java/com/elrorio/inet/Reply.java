package com.elrorio.inet;

/**
 * The peer's answer to a request of a {@link Transport}: its data.
 */
public interface Reply {

    /**
     * The bytes the peer sent as its answer.
     */
    byte[] getData();
}
