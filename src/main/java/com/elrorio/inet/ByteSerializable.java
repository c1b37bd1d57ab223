package com.elrorio.inet;

/**
 * Packet that hands itself to the visitor's method for its kind.
 */
public interface ByteSerializable
{
    /**
     * Calls the visitor's method for this packet.
     *
     * @param visitor visitor
     * @return true if the visitor handled the packet
     */
    boolean accept(MessageVisitor visitor);
}
